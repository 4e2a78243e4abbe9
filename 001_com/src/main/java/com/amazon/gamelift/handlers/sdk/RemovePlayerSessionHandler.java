/*
 * Decodes a RemovePlayerSession message and asks PlayerSessionManager to complete the player
 * session it names. This is the counterpart of AcceptPlayerSessionHandler, which activates a
 * session through the same manager. No response body is returned.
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
public class RemovePlayerSessionHandler implements SdkApiHandler {
    private final PlayerSessionManager playerSessionManager;

    @Override
    public Optional<String> handle(final InputStream requestBody, final String pId) {
        log.info("Received API call for RemovePlayerSession from {}", pId);
        try {
            final Sdk.RemovePlayerSession removePlayerSession = Sdk.RemovePlayerSession.parseFrom(requestBody);
            log.info("RemovePlayerSession data: {}", removePlayerSession);
            // Only the player session id is taken from the message. pId is logged but not passed
            // on, so the manager is not told which process sent the removal.
            playerSessionManager.completePlayerSession(removePlayerSession.getPlayerSessionId());
        } catch (IOException e) {
            String errorMessage = String.format("Exception caught for RemovePlayerSession request %s", requestBody);
            log.error(errorMessage, e);
            throw new RuntimeException(errorMessage);
        }

        return Optional.empty();
    }

    @ConstructorProperties("playerSessionManager")
    @Inject
    public RemovePlayerSessionHandler(PlayerSessionManager playerSessionManager) {
        this.playerSessionManager = playerSessionManager;
    }
}
