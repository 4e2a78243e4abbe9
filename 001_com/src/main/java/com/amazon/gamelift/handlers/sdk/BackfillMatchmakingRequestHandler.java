/*
 * Validates a BackfillMatchmakingRequest sent by a game process and answers with a ticket id. The
 * decoded message must carry a game session ARN, a matchmaking configuration ARN that ArnParser
 * accepts, and at least one player; the first check that fails throws InvalidRequestException. If
 * every check passes, the caller's ticket id is echoed back, or a random UUID is generated when
 * none was given.
 */
package com.amazon.gamelift.handlers.sdk;

import com.amazon.whitewater.auxproxy.pbuffer.Sdk;
import com.amazonaws.gamescale.arn.ArnParser;
import com.amazonaws.services.gamelift.model.InvalidRequestException;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.UUID;

import javax.inject.Inject;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

@Slf4j
public class BackfillMatchmakingRequestHandler implements SdkApiHandler {
    private final ArnParser arnParser;

    @Override
    public Optional<String> handle(final InputStream requestBody, final String pId) {
        log.info("Received API call for BackfillMatchmakingRequest from {}", pId);
        try {
            final Sdk.BackfillMatchmakingRequest backfillMatchmakingRequest = Sdk.BackfillMatchmakingRequest.parseFrom(requestBody);
            log.info("BackfillMatchmakingRequest data: {}", backfillMatchmakingRequest);

            // Protobuf string getters return an empty string, not null, for unset fields, and
            // isBlank also rejects whitespace-only values such as "  ". InvalidRequestException is
            // unchecked, so it passes the IOException catch and reaches the caller unchanged.
            if (StringUtils.isBlank(backfillMatchmakingRequest.getGameSessionArn())) {
                throw new InvalidRequestException("Failed to BackfillMatchmakingRequest. GameSessionId is empty and it is required.");
            }

            if (StringUtils.isBlank(backfillMatchmakingRequest.getMatchmakingConfigurationArn())) {
                throw new InvalidRequestException("Failed to BackfillMatchmakingRequest. MatchmakingConfigurationArn is empty and it is required.");
            }

            if (!arnParser.isGameLiftArn(backfillMatchmakingRequest.getMatchmakingConfigurationArn())) {
                throw new InvalidRequestException("Failed to BackfillMatchmakingRequest. MatchmakingConfigurationArn is not a valid arn.");
            }

            // Spring's CollectionUtils.isEmpty is true for null or an empty list, and an unset
            // repeated protobuf field yields an empty list.
            if (CollectionUtils.isEmpty(backfillMatchmakingRequest.getPlayersList())) {
                throw new InvalidRequestException("Failed to BackfillMatchmakingRequest. PlayerList is null or empty and it is required.");
            }
            // Unlike the checks above, isEmpty keeps whitespace: a ticket id of " " is returned as
            // is, while "" yields a new 36-character random UUID.
            final String ticketId = StringUtils.isEmpty(backfillMatchmakingRequest.getTicketId())
                    ? UUID.randomUUID().toString()
                    : backfillMatchmakingRequest.getTicketId();

            log.info("Sending response {}", ticketId);
            return Optional.of(ticketId);

        } catch (IOException e) {
            String errorMessage = String.format("Exception caught for BackfillMatchmakingRequest request %s", requestBody);
            log.error(errorMessage, e);
            throw new RuntimeException(errorMessage);
        }
    }

    @ConstructorProperties("arnParser")
    @Inject
    public BackfillMatchmakingRequestHandler(ArnParser arnParser) {
        this.arnParser = arnParser;
    }
}
