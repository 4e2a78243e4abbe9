/*
 * Decodes an AcceptPlayerSession protobuf message from a game process's request stream and passes
 * its player session id to PlayerSessionManager for activation. The caller gets no response body,
 * and a decode failure is logged and rethrown as an unchecked exception.
 */
package com.amazon.gamelift.handlers.sdk;

import com.amazon.gamelift.managers.PlayerSessionManager;
import com.amazon.whitewater.auxproxy.pbuffer.Sdk;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import javax.inject.Inject;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AcceptPlayerSessionHandler implements SdkApiHandler {
    private final PlayerSessionManager playerSessionManager;


    @Override
    public Optional<String> handle(final InputStream requestBody, final String pId) {
        log.info("Received API call for AcceptPlayerSession from {}", pId);
        try {
            final Sdk.AcceptPlayerSession acceptPlayerSession = Sdk.AcceptPlayerSession.parseFrom(requestBody);
            log.info("AcceptPlayerSession data: {}", acceptPlayerSession);
            playerSessionManager.activatePlayerSession(acceptPlayerSession.getPlayerSessionId());
        } catch (IOException e) {
            // Malformed bytes raise InvalidProtocolBufferException, which is an IOException, so
            // they also end here. The RuntimeException carries only the message, so the parse
            // cause appears only in the log.
            String errorMessage = String.format("Exception caught for AcceptPlayerSession request %s", requestBody);
            log.error(errorMessage, e);
            throw new RuntimeException(errorMessage);
        }

        return Optional.empty();
    }

    @ConstructorProperties("playerSessionManager")
    @Inject
    public AcceptPlayerSessionHandler(PlayerSessionManager playerSessionManager) {
        this.playerSessionManager = playerSessionManager;
    }
}
