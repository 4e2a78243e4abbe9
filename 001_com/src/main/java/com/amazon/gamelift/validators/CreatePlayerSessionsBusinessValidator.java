/*
 * Requires a bulk player session request to have at least one player id and a game session id,
 * throwing on the first one missing.
 */
package com.amazon.gamelift.validators;

import com.amazon.gamelift.pojos.CreatePlayerSessionsInput;
import com.amazonaws.services.gamelift.model.InvalidRequestException;

import org.apache.commons.lang3.StringUtils;

public class CreatePlayerSessionsBusinessValidator implements BusinessValidator<CreatePlayerSessionsInput> {
    @Override
    public void validate(final CreatePlayerSessionsInput createPlayerSessionsInput) {

        // Null is tested first so isEmpty is never called on a null list; the ids inside the list
        // are not checked, so a list holding only null or blank ids passes.
        if (createPlayerSessionsInput.getPlayerIds() == null || createPlayerSessionsInput.getPlayerIds().isEmpty()) {
            throw new InvalidRequestException("At least one PlayerId is required for CreatePlayerSessions.");
        }

        // Null and "" both count as missing here.
        if (StringUtils.isEmpty(createPlayerSessionsInput.getGameSessionId())) {
            throw new InvalidRequestException("GameSessionId is required for CreatePlayerSessions.");
        }
    }
}
