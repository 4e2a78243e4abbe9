package com.amazon.gamelift.managers;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import javax.inject.Singleton;

import lombok.extern.slf4j.Slf4j;

/**
 * Keeps the game server processes that called ProcessReady, by process id, with their port and the
 * health they last reported.
 */
@Slf4j
@Singleton
public class HostProcessManager {
    private final Map<String, Integer> processPorts = new LinkedHashMap<>();
    private final Map<String, Boolean> processHealth = new HashMap<>();

    public synchronized void onProcessReady(final String pId, final int port) {
        log.info("Process {} is ready on port {}", pId, port);
        processPorts.put(pId, port);
    }

    public synchronized void onReportHealth(final String pId, final boolean healthStatus) {
        log.info("Process {} reports health {}", pId, healthStatus);
        processHealth.put(pId, healthStatus);
    }

    /**
     * The first ready process that has not reported itself unhealthy, if any.
     */
    public synchronized Optional<String> getReadyProcess() {
        return processPorts.keySet().stream()
                .filter(pId -> processHealth.getOrDefault(pId, true))
                .findFirst();
    }

    public synchronized Integer getPort(final String pId) {
        return processPorts.get(pId);
    }

    public synchronized void removeProcess(final String pId) {
        log.info("Forgetting process {}", pId);
        processPorts.remove(pId);
        processHealth.remove(pId);
    }
}
