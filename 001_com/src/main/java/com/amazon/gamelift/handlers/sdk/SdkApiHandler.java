package com.amazon.gamelift.handlers.sdk;

import java.io.InputStream;
import java.util.Optional;

/**
 * Each implementation serves one SDK call and parses its own protobuf message from the body.
 */
public interface SdkApiHandler {
    /**
     * Handle a serialized SDK request sent by the given process and return an optional response.
     */
    Optional<String> handle(final InputStream requestBody, final String pId);
}
