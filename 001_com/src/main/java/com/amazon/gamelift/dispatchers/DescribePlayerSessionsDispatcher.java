/*
 * Answers DescribePlayerSessions from two sources, a service JSON body or an SDK protobuf request.
 * Both are turned into the same DescribePlayerSessionsInput and go through one private path that
 * validates the input, asks PlayerSessionManager for matching sessions and writes them as
 * {"PlayerSessions": ...}.
 */
package com.amazon.gamelift.dispatchers;

import com.amazon.gamelift.managers.PlayerSessionManager;
import com.amazon.gamelift.pojos.DescribePlayerSessionsInput;
import com.amazon.gamelift.validators.BusinessValidator;
import com.amazon.whitewater.auxproxy.pbuffer.Sdk;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import lombok.extern.slf4j.Slf4j;

/**
 * Serves DescribePlayerSessions: parses the request, validates it, and
 * answers {"PlayerSessions": ...}.
 */
@Slf4j
public class DescribePlayerSessionsDispatcher implements Dispatcher {
    private final PlayerSessionManager playerSessionManager;
    private final ObjectMapper jsonMapper;
    private final BusinessValidator<DescribePlayerSessionsInput> validator;

    public DescribePlayerSessionsDispatcher(final PlayerSessionManager playerSessionManager,
            final ObjectMapper jsonMapper,
            final BusinessValidator<DescribePlayerSessionsInput> validator) {
        this.playerSessionManager = playerSessionManager;
        this.jsonMapper = jsonMapper;
        this.validator = validator;
    }

    @Override
    public String enact(final String json) {
        try {
            // Parsing is the only step done here; the shared private path does everything else, so
            // both entry points validate alike.
            return enact(jsonMapper.readValue(json, DescribePlayerSessionsInput.class));
        } catch (JsonProcessingException e) {
            log.error("Failed to read JSON for DescribePlayerSessions", e);
            throw new RuntimeException(e.getOriginalMessage());
        }
    }

    /**
     * Serves the SDK's DescribePlayerSessionsRequest the same way. An unset protobuf field is "" or
     * 0 there, and is taken as not given.
     */
    public String enactWithSdkInput(final Sdk.DescribePlayerSessionsRequest request) {
        // For example, a request with only gameSessionId set and limit 0 becomes an input with
        // just gameSessionId, and limit null instead of 0.
        return enact(DescribePlayerSessionsInput.builder()
                .playerSessionId(Strings.emptyToNull(request.getPlayerSessionId()))
                .playerId(Strings.emptyToNull(request.getPlayerId()))
                .gameSessionId(Strings.emptyToNull(request.getGameSessionId()))
                .nextToken(Strings.emptyToNull(request.getNextToken()))
                .limit(request.getLimit() == 0 ? null : request.getLimit())
                .build());
    }

    private String enact(final DescribePlayerSessionsInput input) {
        // Validation sits outside the try because it raises its own runtime errors; the catch
        // below covers only writing the reply.
        validator.validate(input);
        try {
            // The manager matches on one id, taking the player session id first, then the player
            // id, then the game session id.
            return jsonMapper.writeValueAsString(ImmutableMap.of("PlayerSessions", playerSessionManager.describePlayerSessions(input)));
        } catch (JsonProcessingException e) {
            log.error("Failed to write JSON for DescribePlayerSessions", e);
            throw new RuntimeException(e.getOriginalMessage());
        }
    }
}
