/*
 * Validates a StopMatchmakingRequest from a game process and returns no body. The decoded message
 * must carry a ticket id, a game session ARN, and a matchmaking configuration ARN that ArnParser
 * accepts, checked in that order; the first failure throws InvalidRequestException to the caller.
 * Once every check passes, the handler logs the game session ARN and returns without calling any
 * other component.
 */
package com.amazon.gamelift.handlers.sdk;

import com.amazon.whitewater.auxproxy.pbuffer.Sdk;
import com.amazonaws.gamescale.arn.ArnParser;
import com.amazonaws.services.gamelift.model.InvalidRequestException;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import javax.inject.Inject;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public class StopMatchmakingRequestHandler implements SdkApiHandler {

    private final ArnParser arnParser;

    @Override
    public Optional<String> handle(final InputStream requestBody, final String pId) {
        log.info("Received API call for StopMatchmakingRequest from {}", pId);
        try {
            final Sdk.StopMatchmakingRequest stopMatchmakingRequest = Sdk.StopMatchmakingRequest.parseFrom(requestBody);
            log.info("StopMatchmakingRequest data: {}", stopMatchmakingRequest);

            // isEmpty catches only unset or zero-length strings, which is how protobuf reports an
            // unset field. A whitespace value such as " " passes all three presence checks, unlike
            // the isBlank checks in BackfillMatchmakingRequestHandler. InvalidRequestException is
            // unchecked, so it escapes the IOException catch below.
            if (StringUtils.isEmpty(stopMatchmakingRequest.getTicketId())) {
                throw new InvalidRequestException("Failed to StopMatchmakingRequest. TicketId is empty and it is required.");
            }

            if (StringUtils.isEmpty(stopMatchmakingRequest.getGameSessionArn())) {
                throw new InvalidRequestException("Failed to StopMatchmakingRequest. GameSessionId is empty and it is required.");
            }

            if (StringUtils.isEmpty(stopMatchmakingRequest.getMatchmakingConfigurationArn())) {
                throw new InvalidRequestException("Failed to StopMatchmakingRequest. MatchmakingConfigurationArn is empty and it is required.");
            }

            // Any value reaching here is non-empty, including a whitespace-only one, and ArnParser
            // alone decides whether it is accepted.
            if (!arnParser.isGameLiftArn(stopMatchmakingRequest.getMatchmakingConfigurationArn())) {
                throw new InvalidRequestException("Failed to StopMatchmakingRequest. MatchmakingConfigurationArn is not a valid arn.");
            }

            log.info("StopMatchmakingRequest calling StopMatchmaking for GameSession: {}", stopMatchmakingRequest.getGameSessionArn());
        } catch (IOException e) {
            String errorMessage = String.format("Exception caught for StopMatchmakingRequest request %s", requestBody);
            log.error(errorMessage, e);
            throw new RuntimeException(errorMessage);
        }

        return Optional.empty();
    }

    @ConstructorProperties("arnParser")
    @Inject
    public StopMatchmakingRequestHandler(ArnParser arnParser) {
        this.arnParser = arnParser;
    }
}
