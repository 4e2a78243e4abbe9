/*
 * Accepts an UpdatePlayerSessionCreationPolicy call from a game process, decodes and logs the
 * message, and returns an empty response. The handler has no collaborators, so apart from
 * confirming that the body parses, the request changes no state here.
 */
package com.amazon.gamelift.handlers.sdk;

import com.amazon.whitewater.auxproxy.pbuffer.Sdk;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import javax.inject.Inject;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UpdatePlayerSessionCreationPolicyHandler implements SdkApiHandler {

    @Override
    public Optional<String> handle(final InputStream requestBody, final String pId) {
        log.info("Received API call for UpdatePlayerSessionCreationPolicy from {}", pId);
        try {
            final Sdk.UpdatePlayerSessionCreationPolicy updatePlayerSessionCreationPolicy = Sdk.UpdatePlayerSessionCreationPolicy.parseFrom(requestBody);
            log.info("UpdatePlayerSessionCreationPolicy data: {}", updatePlayerSessionCreationPolicy);
        } catch (IOException e) {
            String errorMessage = String.format("Exception caught for UpdatePlayerSessionCreationPolicy request %s", requestBody);
            log.error(errorMessage, e);
            throw new RuntimeException(errorMessage);
        }

        return Optional.empty();
    }

    @Inject
    public UpdatePlayerSessionCreationPolicyHandler() {
    }

}
