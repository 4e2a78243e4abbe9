/*
 * Decides which protocol features a connected Socket.IO client's SDK supports. Each is*Supported
 * check reads the version from the handshake's "sdkVersion" URL parameter. It returns true unless
 * that exact string is in the matching set of versions that lack the feature, so any unlisted
 * version counts as supporting it. A missing or blank parameter resolves to the placeholder, which
 * is in every set, so such clients get none of these features. The version is resolved and logged
 * again on each check; nothing is cached.
 */
package com.amazon.gamelift.util;

import com.corundumstudio.socketio.SocketIOClient;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public class SDKVersionResolver {
    /**
     * Placeholder version for clients that send none; every set below contains it.
     */
    private static final String UNKNOWN_SDK_VERSION = "2.x.x";

    /**
     * Each set lists the versions without a feature, matched by exact string equality, so a
     * differently written value such as "v3.1.5" is not found and counts as supported.
     */
    private final Set<String> sdkVersionsWithoutIpPortSupport =
            ImmutableSet.of(UNKNOWN_SDK_VERSION, "3.1.5");

    private final Set<String> sdkVersionsWithoutDataSupport =
            ImmutableSet.of(UNKNOWN_SDK_VERSION, "3.1.5", "3.1.6");

    private final Set<String> sdkVersionsWithoutTerminationDeadlineSupport =
            ImmutableSet.of(UNKNOWN_SDK_VERSION, "3.1.5", "3.1.6", "3.1.7");

    private final Set<String> sdkVersionsWithoutTLSConnectionSupport =
            ImmutableSet.of(UNKNOWN_SDK_VERSION, "3.1.5", "3.1.6", "3.1.7");

    private final Set<String> sdkVersionsWithoutFlexMatchBackfillSupport =
            ImmutableSet.of(UNKNOWN_SDK_VERSION, "3.1.5", "3.1.6", "3.1.7", "3.1.8");

    /**
     * Example: "3.2.2" is listed, so isModeledAckSupported returns false for it; "3.3.0" is not
     * listed, so it returns true.
     */
    private final Set<String> sdkVersionsWithoutModeledAck =
            ImmutableSet.of(UNKNOWN_SDK_VERSION,
                            "3.0.0", "3.0.1", "3.0.6", "3.0.7", "3.1.0",
                            "3.1.1", "3.1.2", "3.1.3", "3.1.4", "3.1.5",
                            "3.1.6", "3.1.7", "3.1.8",
                            "3.2.0", "3.2.1", "3.2.2");

    public String resolveSdkVersion(final SocketIOClient client) {
        final String sdkVersion = client.getHandshakeData().getSingleUrlParam("sdkVersion");
        // isNotBlank rejects null, empty and whitespace-only values; a non-blank value is returned
        // untrimmed.
        if (StringUtils.isNotBlank(sdkVersion)) {
            log.info("Resolved {} for client {}", sdkVersion, client.getRemoteAddress());
            return sdkVersion;
        } else {
            log.info("Did not find SDK version for in client {}. Defaulting to {}.", client.getRemoteAddress(), UNKNOWN_SDK_VERSION);
            return UNKNOWN_SDK_VERSION;
        }
    }

    /**
     * Example: "3.1.6" is absent here, so this returns true, but it is in the data set, so
     * isDataSupported returns false.
     */
    public Boolean isIpPortSupported(final SocketIOClient socketIOClient) {
        return !sdkVersionsWithoutIpPortSupport.contains(resolveSdkVersion(socketIOClient));
    }

    public Boolean isDataSupported(final SocketIOClient socketIOClient) {
        return !sdkVersionsWithoutDataSupport.contains(resolveSdkVersion(socketIOClient));
    }

    public Boolean isTerminationDeadlineSupported(final SocketIOClient socketIOClient) {
        return !sdkVersionsWithoutTerminationDeadlineSupport.contains(resolveSdkVersion(socketIOClient));
    }

    public Boolean isTLSConnectionSupported(final SocketIOClient socketIOClient) {
        return !sdkVersionsWithoutTLSConnectionSupport.contains(resolveSdkVersion(socketIOClient));
    }

    public Boolean isFlexMatchBackfillSupported(final SocketIOClient socketIOClient) {
        return !sdkVersionsWithoutFlexMatchBackfillSupport.contains(resolveSdkVersion(socketIOClient));
    }

    public Boolean isModeledAckSupported(final SocketIOClient socketIOClient) {
        return !sdkVersionsWithoutModeledAck.contains(resolveSdkVersion(socketIOClient));
    }
}
