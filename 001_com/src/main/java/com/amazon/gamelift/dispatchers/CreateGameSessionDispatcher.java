/*
 * Turns a CreateGameSession JSON body into a GameSession, checks it with the injected validator,
 * has GameSessionManager create or reuse the session, and writes the result back as JSON.
 */
package com.amazon.gamelift.dispatchers;

import com.amazon.gamelift.managers.GameSessionManager;
import com.amazon.gamelift.pojos.GameSession;
import com.amazon.gamelift.validators.BusinessValidator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;

import lombok.extern.slf4j.Slf4j;

/**
 * Serves CreateGameSession: parses the request, validates it, and answers {"GameSession": ...}.
 */
@Slf4j
public class CreateGameSessionDispatcher implements Dispatcher {
    private final GameSessionManager gameSessionManager;
    private final ObjectMapper jsonMapper;
    private final BusinessValidator<GameSession> validator;

    public CreateGameSessionDispatcher(final GameSessionManager gameSessionManager,
            final ObjectMapper jsonMapper,
            final BusinessValidator<GameSession> validator) {
        this.gameSessionManager = gameSessionManager;
        this.jsonMapper = jsonMapper;
        this.validator = validator;
    }

    @Override
    public String enact(final String json) {
        try {
            final GameSession input = jsonMapper.readValue(json, GameSession.class);
            // Validation runs before the manager is called, so a rejected request creates no
            // session.
            validator.validate(input);
            // For a repeated idempotency token the manager hands back the earlier session, so the
            // reply looks the same as on first creation.
            return jsonMapper.writeValueAsString(ImmutableMap.of("GameSession", gameSessionManager.createGameSession(input)));
        } catch (JsonProcessingException e) {
            log.error("Failed to read or write JSON for CreateGameSession", e);
            // Only the parser's message reaches the caller, for example for a body that is not
            // JSON; the full exception is only in the log.
            throw new RuntimeException(e.getOriginalMessage());
        }
    }
}
