/*
 * Creates, finds and updates player sessions in memory, checking each against its game session
 * held by GameSessionManager. Every method that touches state locks the GameSessionManager
 * instance, the same monitor its synchronized methods use, so a game session's status and player
 * count cannot change between a check and the update that follows it. Creation of one session and
 * of many share one private path that reserves all places or none; completion gives a place back.
 */
package com.amazon.gamelift.managers;

import com.amazon.gamelift.pojos.CreatePlayerSessionsInput;
import com.amazon.gamelift.pojos.DescribePlayerSessionsInput;
import com.amazon.gamelift.pojos.GameSession;
import com.amazon.gamelift.pojos.PlayerSession;
import com.amazonaws.services.gamelift.model.GameSessionFullException;
import com.amazonaws.services.gamelift.model.InvalidGameSessionStatusException;
import com.amazonaws.services.gamelift.model.NotFoundException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

import lombok.extern.slf4j.Slf4j;

/**
 * Keeps the player sessions in memory. A player session is RESERVED on creation, ACTIVE when
 * accepted and COMPLETED when removed; it counts against its game session's maximum until then.
 */
@Slf4j
@Singleton
public class PlayerSessionManager {
    public static final String RESERVED = "RESERVED";
    public static final String ACTIVE = "ACTIVE";
    public static final String COMPLETED = "COMPLETED";

    private final GameSessionManager gameSessionManager;
    /**
     * Keyed by player session id; insertion order is kept, so describe results come out in
     * creation order. Read and written only while holding the gameSessionManager lock.
     */
    private final Map<String, PlayerSession> playerSessions = new LinkedHashMap<>();

    @Inject
    public PlayerSessionManager(final GameSessionManager gameSessionManager) {
        this.gameSessionManager = gameSessionManager;
    }

    public PlayerSession createPlayerSession(final PlayerSession request) {
        // A single creation runs through the list path with one id, so it gets the same status and
        // capacity checks.
        return createPlayerSessions(request.getGameSessionId(), Collections.singletonList(request.getPlayerId())).get(0);
    }

    public List<PlayerSession> createPlayerSessions(final CreatePlayerSessionsInput input) {
        return createPlayerSessions(input.getGameSessionId(), input.getPlayerIds());
    }

    /**
     * Reserves one player session per player id in an ACTIVE game session, all or none.
     */
    private List<PlayerSession> createPlayerSessions(final String gameSessionId, final List<String> playerIds) {
        // The lock is reentrant, so calling GameSessionManager's synchronized methods inside it
        // does not block.
        synchronized (gameSessionManager) {
            final GameSession gameSession = gameSessionManager.getGameSession(gameSessionId);
            // For example, a game session still ACTIVATING, or TERMINATED, refuses new player
            // sessions.
            if (!GameSessionManager.ACTIVE.equals(gameSession.getStatus())) {
                throw new InvalidGameSessionStatusException(String.format("Game session %s is %s, not ACTIVE.",
                        gameSessionId, gameSession.getStatus()));
            }
            // The check allows filling exactly to the maximum: with 3 current and a maximum of 4,
            // one id gives 4 and passes, while two ids give 5 and throw with nothing created.
            final int playerSessionCount = gameSession.getCurrentPlayerSessionCount() + playerIds.size();
            if (playerSessionCount > gameSession.getMaximumPlayerSessionCount()) {
                throw new GameSessionFullException(String.format("Game session %s is full.", gameSessionId));
            }
            // The count is raised before the loop, and no check follows it, so all the sessions
            // are created once it has been raised. Duplicate player ids each get their own session
            // and place.
            gameSession.setCurrentPlayerSessionCount(playerSessionCount);

            final List<PlayerSession> created = new ArrayList<>();
            for (final String playerId : playerIds) {
                final PlayerSession playerSession = new PlayerSession();
                // Each id is psess- plus a random UUID, so a repeated request makes new sessions
                // rather than reusing old ones.
                playerSession.setPlayerSessionId("psess-" + UUID.randomUUID());
                playerSession.setPlayerId(playerId);
                playerSession.setGameSessionId(gameSessionId);
                playerSession.setFleetId(gameSession.getFleetId());
                playerSession.setStatus(RESERVED);
                playerSession.setIpAddress(gameSession.getIpAddress());
                // The address and port are copied from the game session at creation, not looked up
                // later.
                playerSession.setPort(gameSession.getPort());
                playerSessions.put(playerSession.getPlayerSessionId(), playerSession);
                created.add(playerSession);
            }
            log.info("Created player sessions {}", created);
            return created;
        }
    }

    /**
     * The player sessions with the one id that the input gives: player session, player or game
     * session.
     */
    public List<PlayerSession> describePlayerSessions(final DescribePlayerSessionsInput input) {
        synchronized (gameSessionManager) {
            // Only one id is used: with both a player id and a game session id given, only the
            // player id filters.
            return playerSessions.values().stream()
                    .filter(playerSession -> null != input.getPlayerSessionId()
                            ? input.getPlayerSessionId().equals(playerSession.getPlayerSessionId())
                            : null != input.getPlayerId()
                            ? input.getPlayerId().equals(playerSession.getPlayerId())
                            : input.getGameSessionId().equals(playerSession.getGameSessionId()))
                    .collect(Collectors.toList());
        }
    }

    public void activatePlayerSession(final String playerSessionId) {
        synchronized (gameSessionManager) {
            // Only the status changes; the game session's player count stays as it is.
            getPlayerSession(playerSessionId).setStatus(ACTIVE);
        }
    }

    /**
     * Completes the player session and frees its place in the game session.
     */
    public void completePlayerSession(final String playerSessionId) {
        synchronized (gameSessionManager) {
            final PlayerSession playerSession = getPlayerSession(playerSessionId);
            // Only the first completion frees a place: completing the same session twice takes a
            // count of 4 down to 3, not 2.
            if (!COMPLETED.equals(playerSession.getStatus())) {
                final GameSession gameSession = gameSessionManager.getGameSession(playerSession.getGameSessionId());
                gameSession.setCurrentPlayerSessionCount(gameSession.getCurrentPlayerSessionCount() - 1);
            }
            playerSession.setStatus(COMPLETED);
        }
    }

    private PlayerSession getPlayerSession(final String playerSessionId) {
        final PlayerSession playerSession = playerSessions.get(playerSessionId);
        if (playerSession == null) {
            // An unknown id throws NotFoundException, which the callers pass on uncaught.
            throw new NotFoundException(String.format("Player session %s not found.", playerSessionId));
        }
        return playerSession;
    }
}
