/*
 * Decodes a GameSessionTerminate message and forwards its game session id to
 * GameTerminationManager.handleGameSessionTerminate, returning no response body.
 * ProcessEndingHandler uses the same manager but keys its call on the process id instead.
 */
package com.amazon.gamelift.handlers.sdk;

import com.amazon.gamelift.managers.GameTerminationManager;
import com.amazon.whitewater.auxproxy.pbuffer.Sdk;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import javax.inject.Inject;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class GameSessionTerminateHandler implements SdkApiHandler {
    private final GameTerminationManager gameTerminationManager;

    @Override
    public Optional<String> handle(final InputStream requestBody, final String pId) {
        log.info("Received API call for GameSessionTerminate from {}", pId);
        try {
            final Sdk.GameSessionTerminate gameSessionTerminate = Sdk.GameSessionTerminate.parseFrom(requestBody);
            log.info("GameSessionTerminate data: {}", gameSessionTerminate);
            // The id comes from the message body, not from pId. An unset field reaches the manager
            // as an empty string.
            gameTerminationManager.handleGameSessionTerminate(gameSessionTerminate.getGameSessionId());
        } catch (IOException e) {
            // Decode failures, including malformed protobuf bytes, end here and surface as an
            // unchecked exception with no cause attached.
            String errorMessage = String.format("Exception caught for GameSessionTerminate request %s", requestBody);
            log.error(errorMessage, e);
            throw new RuntimeException(errorMessage);
        }
        return Optional.empty();
    }

    @ConstructorProperties("gameTerminationManager")
    @Inject
    public GameSessionTerminateHandler(final GameTerminationManager gameTerminationManager) {
        this.gameTerminationManager = gameTerminationManager;
    }
}
