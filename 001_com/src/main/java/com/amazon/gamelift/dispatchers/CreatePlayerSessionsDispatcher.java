/*
 * Turns a CreatePlayerSessions JSON body into its input, checks it with the injected validator,
 * and has PlayerSessionManager reserve places for every listed player at once.
 */
package com.amazon.gamelift.dispatchers;

import com.amazon.gamelift.managers.PlayerSessionManager;
import com.amazon.gamelift.pojos.CreatePlayerSessionsInput;
import com.amazon.gamelift.validators.BusinessValidator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;

import lombok.extern.slf4j.Slf4j;

/**
 * Serves CreatePlayerSessions: parses the request, validates it, and
 * answers {"PlayerSessions": ...}.
 */
@Slf4j
public class CreatePlayerSessionsDispatcher implements Dispatcher {
    private final PlayerSessionManager playerSessionManager;
    private final ObjectMapper jsonMapper;
    private final BusinessValidator<CreatePlayerSessionsInput> validator;

    public CreatePlayerSessionsDispatcher(final PlayerSessionManager playerSessionManager,
            final ObjectMapper jsonMapper,
            final BusinessValidator<CreatePlayerSessionsInput> validator) {
        this.playerSessionManager = playerSessionManager;
        this.jsonMapper = jsonMapper;
        this.validator = validator;
    }

    @Override
    public String enact(final String json) {
        try {
            final CreatePlayerSessionsInput input = jsonMapper.readValue(json, CreatePlayerSessionsInput.class);
            // Validation runs first, so a rejected request reserves nothing.
            validator.validate(input);
            // The manager creates all the sessions or none, and gives them in the order of the
            // input's player ids; its status, full and not found errors pass through uncaught.
            return jsonMapper.writeValueAsString(ImmutableMap.of("PlayerSessions", playerSessionManager.createPlayerSessions(input)));
        } catch (JsonProcessingException e) {
            log.error("Failed to read or write JSON for CreatePlayerSessions", e);
            // Only a JSON read or write failure is caught, and only its message goes on to the
            // caller.
            throw new RuntimeException(e.getOriginalMessage());
        }
    }
}
