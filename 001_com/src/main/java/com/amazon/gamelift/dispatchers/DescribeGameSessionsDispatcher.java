/*
 * Turns a DescribeGameSessions JSON body into its input, checks it with the injected validator,
 * and answers with the game sessions GameSessionManager finds.
 */
package com.amazon.gamelift.dispatchers;

import com.amazon.gamelift.managers.GameSessionManager;
import com.amazon.gamelift.pojos.DescribeGameSessionsInput;
import com.amazon.gamelift.validators.BusinessValidator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;

import lombok.extern.slf4j.Slf4j;

/**
 * Serves DescribeGameSessions: parses the request, validates it, and answers {"GameSessions": ...}.
 */
@Slf4j
public class DescribeGameSessionsDispatcher implements Dispatcher {
    private final GameSessionManager gameSessionManager;
    private final ObjectMapper jsonMapper;
    private final BusinessValidator<DescribeGameSessionsInput> validator;

    public DescribeGameSessionsDispatcher(final GameSessionManager gameSessionManager,
            final ObjectMapper jsonMapper,
            final BusinessValidator<DescribeGameSessionsInput> validator) {
        this.gameSessionManager = gameSessionManager;
        this.jsonMapper = jsonMapper;
        this.validator = validator;
    }

    @Override
    public String enact(final String json) {
        try {
            final DescribeGameSessionsInput input = jsonMapper.readValue(json, DescribeGameSessionsInput.class);
            // Validation runs before the lookup, so a rejected request never reaches the manager.
            validator.validate(input);
            // The manager filters by fleet id when one is given and otherwise by game session id;
            // no match gives {"GameSessions": []} rather than an error.
            return jsonMapper.writeValueAsString(ImmutableMap.of("GameSessions", gameSessionManager.describeGameSessions(input)));
        } catch (JsonProcessingException e) {
            log.error("Failed to read or write JSON for DescribeGameSessions", e);
            // Only a JSON read or write failure is caught, and only its message goes on to the
            // caller.
            throw new RuntimeException(e.getOriginalMessage());
        }
    }
}
