/*
 * Ends game sessions through GameSessionManager: one by its id, or every session a departing
 * process hosts, after which that process is removed from HostProcessManager.
 */
package com.amazon.gamelift.managers;

import javax.inject.Inject;
import javax.inject.Singleton;

import lombok.extern.slf4j.Slf4j;

/**
 * Ends game sessions: one by its id, or all of a process that is ending, which is then forgotten.
 */
@Slf4j
@Singleton
public class GameTerminationManager {
    private final GameSessionManager gameSessionManager;
    private final HostProcessManager hostProcessManager;

    @Inject
    public GameTerminationManager(final GameSessionManager gameSessionManager,
                                  final HostProcessManager hostProcessManager) {
        this.gameSessionManager = gameSessionManager;
        this.hostProcessManager = hostProcessManager;
    }

    public void handleGameSessionTerminate(final String gameSessionId) {
        gameSessionManager.terminateGameSession(gameSessionId);
    }

    public void handleProcessDisconnect(final String pId) {
        log.info("Process {} is ending", pId);
        // The ids are collected into a new list before any is ended, so ending a session, which
        // drops its process link, does not disturb the iteration.
        gameSessionManager.getGameSessionIds(pId).forEach(gameSessionManager::terminateGameSession);
        // Removed after its sessions end, so getReadyProcess no longer offers this process for new
        // game sessions.
        hostProcessManager.removeProcess(pId);
    }
}
