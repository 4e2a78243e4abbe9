package com.amazon.gamelift.managers;

import com.amazon.gamelift.pojos.DescribeGameSessionsInput;
import com.amazon.gamelift.pojos.GameSession;
import com.amazonaws.services.gamelift.model.NotFoundException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;

/**
 * Keeps the game sessions in memory. A new game session is ACTIVATING and takes the port of a
 * process that reported ProcessReady, if there is one; it becomes ACTIVE when activated and
 * TERMINATED when terminated.
 */
@Slf4j
@Singleton
public class GameSessionManager {
    public static final String ACTIVATING = "ACTIVATING";
    public static final String ACTIVE = "ACTIVE";
    public static final String TERMINATED = "TERMINATED";
    public static final String LOCAL_IP_ADDRESS = "127.0.0.1";

    /**
     * The id of a game session names its fleet and its idempotency token.
     */
    private static final String GAME_SESSION_ID_FORMAT = "arn:aws:gamelift:local::gamesession/%s/%s";

    private final HostProcessManager hostProcessManager;
    private final Map<String, GameSession> gameSessions = new LinkedHashMap<>();
    private final Map<String, String> gameSessionProcesses = new HashMap<>();

    @Inject
    public GameSessionManager(final HostProcessManager hostProcessManager) {
        this.hostProcessManager = hostProcessManager;
    }

    /**
     * Creates a game session, or gives back the one created before with the same idempotency token.
     */
    public synchronized GameSession createGameSession(final GameSession request) {
        final String token = StringUtils.firstNonBlank(request.getIdempotencyToken(), request.getGameSessionId(),
                UUID.randomUUID().toString());
        final String gameSessionId = String.format(GAME_SESSION_ID_FORMAT, request.getFleetId(), token);
        if (gameSessions.containsKey(gameSessionId)) {
            return gameSessions.get(gameSessionId);
        }

        final GameSession gameSession = new GameSession();
        gameSession.setGameSessionId(gameSessionId);
        gameSession.setName(request.getName());
        gameSession.setFleetId(request.getFleetId());
        gameSession.setMaximumPlayerSessionCount(request.getMaximumPlayerSessionCount());
        gameSession.setCurrentPlayerSessionCount(0);
        gameSession.setStatus(ACTIVATING);
        gameSession.setIpAddress(LOCAL_IP_ADDRESS);
        hostProcessManager.getReadyProcess().ifPresent(pId -> {
            gameSession.setPort(hostProcessManager.getPort(pId));
            gameSessionProcesses.put(gameSessionId, pId);
        });
        gameSessions.put(gameSessionId, gameSession);
        log.info("Created game session {}", gameSession);
        return gameSession;
    }

    /**
     * The game sessions of the given fleet, or the one with the given id.
     */
    public synchronized List<GameSession> describeGameSessions(final DescribeGameSessionsInput input) {
        return gameSessions.values().stream()
                .filter(gameSession -> null != input.getFleetId()
                        ? Objects.equals(input.getFleetId(), gameSession.getFleetId())
                        : Objects.equals(input.getGameSessionId(), gameSession.getGameSessionId()))
                .collect(Collectors.toList());
    }

    public synchronized GameSession getGameSession(final String gameSessionId) {
        final GameSession gameSession = gameSessions.get(gameSessionId);
        if (gameSession == null) {
            throw new NotFoundException(String.format("Game session %s not found.", gameSessionId));
        }
        return gameSession;
    }

    public synchronized void activateGameSession(final String gameSessionId) {
        getGameSession(gameSessionId).setStatus(ACTIVE);
        log.info("Activated game session {}", gameSessionId);
    }

    public synchronized void terminateGameSession(final String gameSessionId) {
        getGameSession(gameSessionId).setStatus(TERMINATED);
        gameSessionProcesses.remove(gameSessionId);
        log.info("Terminated game session {}", gameSessionId);
    }

    /**
     * The ids of the game sessions that the given process hosts.
     */
    public synchronized List<String> getGameSessionIds(final String pId) {
        return gameSessionProcesses.entrySet().stream()
                .filter(entry -> entry.getValue().equals(pId))
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
    }
}
