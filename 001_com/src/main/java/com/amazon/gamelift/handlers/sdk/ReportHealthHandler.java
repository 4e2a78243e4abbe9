/*
 * Forwards a game process's health report to HostProcessManager, pairing the caller's process id
 * with the health status from the decoded ReportHealth message. The call returns no body.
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
public class ReportHealthHandler implements SdkApiHandler {
    private final HostProcessManager hostProcessManager;

    @Override
    public Optional<String> handle(final InputStream requestBody, final String pId) {
        log.info("Received API call for ReportHealth from {}", pId);
        try {
            final Sdk.ReportHealth reportHealth = Sdk.ReportHealth.parseFrom(requestBody);
            log.info("ReportHealth data: {}", reportHealth);
            // A malformed body throws before this call, so the manager sees no report at all for
            // that request.
            hostProcessManager.onReportHealth(pId, reportHealth.getHealthStatus());
        } catch (IOException e) {
            // The rethrown RuntimeException has no cause attached, so the parse error's detail
            // exists only in this log entry.
            String errorMessage = String.format("Exception caught for ReportHealth request %s", requestBody);
            log.error(errorMessage, e);
            throw new RuntimeException(errorMessage);
        }

        return Optional.empty();
    }

    @ConstructorProperties("hostProcessManager")
    @Inject
    public ReportHealthHandler(final HostProcessManager hostProcessManager) {
        this.hostProcessManager = hostProcessManager;
    }
}
