/*
 * Decodes a GameSessionActivate message from a game process and asks GameSessionManager to
 * activate the game session it names. The response is always empty, and the sending process id is
 * only logged, not passed on.
 */
package com.amazon.gamelift.handlers.sdk;

import com.amazon.gamelift.managers.GameSessionManager;
import com.amazon.whitewater.auxproxy.pbuffer.Sdk;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import javax.inject.Inject;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class GameSessionActivateHandler implements SdkApiHandler {
    private final GameSessionManager gameSessionManager;

    @Override
    public Optional<String> handle(final InputStream requestBody, final String pId) {
        log.info("Received API call for GameSessionActivate from {}", pId);
        try {
            final Sdk.GameSessionActivate gameSessionActivate = Sdk.GameSessionActivate.parseFrom(requestBody);
            log.info("GameSessionActivate data: {}", gameSessionActivate);
            // Only the game session id from the message is used. An unset id arrives as an empty
            // string because protobuf string getters never return null.
            gameSessionManager.activateGameSession(gameSessionActivate.getGameSessionId());
        } catch (IOException e) {
            // The RuntimeException keeps just the message, so the parse cause is visible only in
            // this log entry.
            String errorMessage = String.format("Exception caught for GameSessionActivate request %s", requestBody);
            log.error(errorMessage, e);
            throw new RuntimeException(errorMessage);
        }

        return Optional.empty();
    }

    @ConstructorProperties("gameSessionManager")
    @Inject
    public GameSessionActivateHandler(GameSessionManager gameSessionManager) {
        this.gameSessionManager = gameSessionManager;
    }
}
