/*
 * Handles a game process's ProcessEnding call by telling GameTerminationManager that the process
 * identified by pId is disconnecting. The message body is decoded and logged, but none of its
 * fields are read, so an empty well-formed message has the same effect as a populated one.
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
public class ProcessEndingHandler implements SdkApiHandler {
    private final GameTerminationManager gameTerminationManager;

    @Override
    public Optional<String> handle(final InputStream requestBody, final String pId) {
        log.info("Received API call for processEnding from {}", pId);
        try {
            final Sdk.ProcessEnding processEnding = Sdk.ProcessEnding.parseFrom(requestBody);
            log.info("onProcessEnding data: {}", processEnding);
            // The caller's process id, not any value in the message, selects what is torn down. A
            // malformed body throws before this call, so no disconnect is recorded for it.
            gameTerminationManager.handleProcessDisconnect(pId);
        } catch (IOException e) {
            String errorMessage = String.format("Exception caught for processEnding request %s", requestBody);
            log.error(errorMessage, e);
            throw new RuntimeException(errorMessage);
        }

        return Optional.empty();
    }

    @ConstructorProperties("gameTerminationManager")
    @Inject
    public ProcessEndingHandler(final GameTerminationManager gameTerminationManager) {
        this.gameTerminationManager = gameTerminationManager;
    }
}
