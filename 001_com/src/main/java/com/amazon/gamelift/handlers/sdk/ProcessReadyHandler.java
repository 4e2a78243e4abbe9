/*
 * Handles a game process's ProcessReady call by reporting the process id and the port from the
 * message to HostProcessManager.onProcessReady, and returns no body. A body that fails to decode
 * stops the request before the manager is called.
 */
package com.amazon.gamelift.handlers.sdk;

import com.amazon.gamelift.managers.HostProcessManager;
import com.amazon.whitewater.auxproxy.pbuffer.Sdk;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import javax.inject.Inject;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ProcessReadyHandler implements SdkApiHandler {
    private final HostProcessManager hostProcessManager;

    @Override
    public Optional<String> handle(final InputStream requestBody, final String pId) {
        log.info("Received API call for processReady from {}", pId);
        try {
            final Sdk.ProcessReady processReady = Sdk.ProcessReady.parseFrom(requestBody);
            log.info("onProcessReady data: {}", processReady);
            // An unset port field reads as 0, the protobuf default, and is passed on as is; this
            // handler does no range check.
            hostProcessManager.onProcessReady(pId, processReady.getPort());
        } catch (IOException e) {
            String errorMessage = String.format("Exception caught for processReady request %s", requestBody);
            log.error(errorMessage, e);
            throw new RuntimeException(errorMessage);
        }

        return Optional.empty();
    }

    @ConstructorProperties("hostProcessManager")
    @Inject
    public ProcessReadyHandler(final HostProcessManager hostProcessManager) {
        this.hostProcessManager = hostProcessManager;
    }
}
