/*
 * Checks a game session request in a fixed order and throws on the first broken rule: no alias,
 * not both idempotency token and session id, a fleet id present, and a maximum player count
 * present.
 */
package com.amazon.gamelift.validators;

import com.amazon.gamelift.pojos.GameSession;
import com.amazonaws.services.gamelift.model.InvalidRequestException;

import org.apache.commons.lang3.StringUtils;

/**
 * Validates {@link GameSession} for further processing
 */
public class CreateGameSessionBusinessValidator implements BusinessValidator<GameSession> {
    @Override
    public void validate(final GameSession gameSession) {
        // isNotEmpty means an empty alias passes, but a whitespace-only alias is rejected.
        if (StringUtils.isNotEmpty(gameSession.getAliasId())) {
            throw new UnsupportedOperationException("GameLift Local does not support Aliases. Please use FleetId instead.");
        }

        // isNoneBlank is true only when both are non-blank, so either one alone passes.
        if (StringUtils.isNoneBlank(gameSession.getIdempotencyToken(), gameSession.getGameSessionId())) {
            throw new InvalidRequestException("Field GameSessionId is deprecated for field IdempotencyToken. You only need to specify IdempotencyToken and leave GameSessionId empty.");
        }

        if (StringUtils.isEmpty(gameSession.getFleetId())) {
            throw new InvalidRequestException("FleetId is required for CreateGameSession. For GameLiftLocal any FleetId can be used.");
        }

        // Only null is checked; zero or negative counts pass here.
        if (gameSession.getMaximumPlayerSessionCount() == null) {
            throw new InvalidRequestException("MaximumPlayerSessionCount is required for CreateGameSession.");
        }
    }
}
