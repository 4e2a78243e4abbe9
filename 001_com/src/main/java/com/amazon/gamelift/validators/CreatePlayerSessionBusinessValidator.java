/*
 * Requires a player session request to carry a player id and a game session id, throwing
 * InvalidRequestException for the first one missing.
 */
package com.amazon.gamelift.validators;

import com.amazon.gamelift.pojos.PlayerSession;
import com.amazonaws.services.gamelift.model.InvalidRequestException;

import org.apache.commons.lang3.StringUtils;

/**
 * Validates {@link PlayerSession} for further processing
 */
public class CreatePlayerSessionBusinessValidator implements BusinessValidator<PlayerSession> {
    @Override
    public void validate(final PlayerSession playerSession) {
        // isEmpty treats null and "" as missing, while a whitespace-only id passes.
        if (StringUtils.isEmpty(playerSession.getPlayerId())) {
            throw new InvalidRequestException("PlayerId is required for CreatePlayerSession.");
        }

        if (StringUtils.isEmpty(playerSession.getGameSessionId())) {
            throw new InvalidRequestException("GameSessionId is required for CreatePlayerSession.");
        }
    }

}
