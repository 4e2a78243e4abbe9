/*
 * Turns a CreatePlayerSession JSON body into a PlayerSession, checks it with the injected
 * validator, and has PlayerSessionManager reserve one place for that player.
 */
package com.amazon.gamelift.dispatchers;

import com.amazon.gamelift.managers.PlayerSessionManager;
import com.amazon.gamelift.pojos.PlayerSession;
import com.amazon.gamelift.validators.BusinessValidator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;

import lombok.extern.slf4j.Slf4j;

/**
 * Serves CreatePlayerSession: parses the request, validates it, and answers {"PlayerSession": ...}.
 */
@Slf4j
public class CreatePlayerSessionDispatcher implements Dispatcher {
    private final PlayerSessionManager playerSessionManager;
    private final ObjectMapper jsonMapper;
    private final BusinessValidator<PlayerSession> validator;

    public CreatePlayerSessionDispatcher(final PlayerSessionManager playerSessionManager,
            final ObjectMapper jsonMapper,
            final BusinessValidator<PlayerSession> validator) {
        this.playerSessionManager = playerSessionManager;
        this.jsonMapper = jsonMapper;
        this.validator = validator;
    }

    @Override
    public String enact(final String json) {
        try {
            final PlayerSession input = jsonMapper.readValue(json, PlayerSession.class);
            // Validation runs first, so a rejected request reserves nothing.
            validator.validate(input);
            // Errors from the manager, such as a game session that is missing, not ACTIVE or full,
            // are runtime exceptions and pass through uncaught.
            return jsonMapper.writeValueAsString(ImmutableMap.of("PlayerSession", playerSessionManager.createPlayerSession(input)));
        } catch (JsonProcessingException e) {
            log.error("Failed to read or write JSON for CreatePlayerSession", e);
            // Only a JSON read or write failure is caught, and only its message goes on to the
            // caller.
            throw new RuntimeException(e.getOriginalMessage());
        }
    }
}
