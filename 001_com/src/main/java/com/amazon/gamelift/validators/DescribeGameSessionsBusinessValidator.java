/*
 * Rejects an alias, a limit or a next token with UnsupportedOperationException, then requires
 * exactly one of game session id and fleet id, else InvalidRequestException.
 */
package com.amazon.gamelift.validators;

import com.amazon.gamelift.pojos.DescribeGameSessionsInput;
import com.amazonaws.services.gamelift.model.InvalidRequestException;

/**
 * Validates {@link DescribeGameSessionsInput} for further processing
 */
public class DescribeGameSessionsBusinessValidator implements BusinessValidator<DescribeGameSessionsInput> {
    @Override
    public void validate(final DescribeGameSessionsInput describeGameSessionsInput) {
        // Plain null checks, so even an empty-string alias, limit or token counts as present and
        // is rejected.
        if (null != describeGameSessionsInput.getAliasId()) {
            throw new UnsupportedOperationException("GameLift Local does not support Aliases. Please use FleetId instead.");
        }

        if (null != describeGameSessionsInput.getLimit()) {
            throw new UnsupportedOperationException("GameLift Local does not support Limits.");
        }

        if (null != describeGameSessionsInput.getNextToken()) {
            throw new UnsupportedOperationException("GameLift Local does not support next tokens.");
        }

        // Acts as an exclusive or: fleetId "f" with a null gameSessionId passes, while both null
        // or both set throw.
        if ((null == describeGameSessionsInput.getFleetId() && null == describeGameSessionsInput.getGameSessionId()) ||
                (null != describeGameSessionsInput.getGameSessionId() && null != describeGameSessionsInput.getFleetId())) {
            throw new InvalidRequestException("Request must contain either GameSessionId or FleetId, but not both.");
        }
    }
}
