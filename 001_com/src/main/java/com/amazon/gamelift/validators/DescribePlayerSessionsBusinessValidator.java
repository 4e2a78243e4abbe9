/*
 * Rejects a limit or next token with UnsupportedOperationException, then requires exactly one of
 * player session id, player id and game session id, else InvalidRequestException.
 */
package com.amazon.gamelift.validators;

import com.amazon.gamelift.pojos.DescribePlayerSessionsInput;
import com.amazonaws.services.gamelift.model.InvalidRequestException;

/**
 * Validates {@link DescribePlayerSessionsInput} for further processing
 */
public class DescribePlayerSessionsBusinessValidator implements BusinessValidator<DescribePlayerSessionsInput> {
    @Override
    public void validate(final DescribePlayerSessionsInput describePlayerSessionsInput) {
        // Only null means absent, so a limit or token that is set to any value is refused.
        if (null != describePlayerSessionsInput.getLimit()) {
            throw new UnsupportedOperationException("GameLift Local does not support Limits.");
        }

        if (null != describePlayerSessionsInput.getNextToken()) {
            throw new UnsupportedOperationException("GameLift Local does not support next tokens.");
        }

        // The first clause catches none set and the other three catch each pair, so all three set
        // also fails. Example: playerId "p" with playerSessionId "ps" trips the last clause; an
        // empty string counts as set.
        if ((null == describePlayerSessionsInput.getPlayerSessionId() && null == describePlayerSessionsInput.getGameSessionId() && null == describePlayerSessionsInput.getPlayerId())
                || (null != describePlayerSessionsInput.getGameSessionId() && null != describePlayerSessionsInput.getPlayerId())
                || (null != describePlayerSessionsInput.getGameSessionId() && null != describePlayerSessionsInput.getPlayerSessionId())
                || (null != describePlayerSessionsInput.getPlayerId() && null != describePlayerSessionsInput.getPlayerSessionId())) {
            throw new InvalidRequestException("Request must contain one and only one of PlayerSessionId, PlayerId or GameSessionId.");
        }
    }
}
