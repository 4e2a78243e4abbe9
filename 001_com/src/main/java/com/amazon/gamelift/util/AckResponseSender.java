package com.amazon.gamelift.util;

import com.amazon.whitewater.auxproxy.pbuffer.Sdk.GameLiftResponse;
import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.SocketIOClient;
import com.google.common.annotations.VisibleForTesting;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.util.JsonFormat;

import javax.inject.Inject;
import javax.inject.Named;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Named
public class AckResponseSender {
    private static final JsonFormat.Printer JSON_PRINTER = JsonFormat.printer();

    @VisibleForTesting
    static final boolean SUCCESS = true;

    @VisibleForTesting
    static final boolean FAILURE = false;

    @VisibleForTesting
    static final String GAMELIFT_FAILURE_MESSAGE = "GameLift failed to process the request";

    private final SDKVersionResolver sdkVersionResolver;

    @Inject
    public AckResponseSender(final SDKVersionResolver sdkVersionResolver) {
        this.sdkVersionResolver = sdkVersionResolver;
    }

    /**
     * Sends a "success" true acknowledgement to the SDK
     * to indicate a successful request was made.
     */
    public void sendSuccess(final AckRequest ackRequest,
                            final SocketIOClient client) {
        // Passes an empty string rather than null, since protobuf setters reject null.
        sendSuccess(ackRequest, client, "");
    }

    /**
     * Sends a "success" ack response with a populated response data
     * to indicate a successful request was made.
     */
    public void sendSuccess(final AckRequest ackRequest,
                            final SocketIOClient client,
                            final String responseData) {
        final GameLiftResponse response = GameLiftResponse.newBuilder()
                .setStatus(GameLiftResponse.Status.OK)
                .setResponseData(responseData)
                .build();

        sendAckResponse(ackRequest, client, response);
    }

    /**
     * Sends a "success" false acknowledgement to the SDK
     * to indicate a customer side error occurred in making a request.
     */
    public void sendCustomerError(final AckRequest ackRequest,
                                  final SocketIOClient client,
                                  final String errorMessage) {
        final GameLiftResponse response = GameLiftResponse.newBuilder()
                .setStatus(GameLiftResponse.Status.ERROR_400)
                .setErrorMessage(errorMessage)
                .build();

        sendAckResponse(ackRequest, client, response);
    }

    /**
     * Sends a "success" false acknowledgement to the SDK
     * to indicate an error occurred in GameLift while
     * processing the request.
     */
    public void sendInternalServiceError(final AckRequest ackRequest,
                                         final SocketIOClient client) {
        final GameLiftResponse response = GameLiftResponse.newBuilder()
                .setStatus(GameLiftResponse.Status.ERROR_500)
                .setErrorMessage(GAMELIFT_FAILURE_MESSAGE)
                .build();

        sendAckResponse(ackRequest, client, response);
    }

    @VisibleForTesting
    void sendAckResponse(final AckRequest ackRequest,
                         final SocketIOClient client,
                         final GameLiftResponse response) {
        // Only OK maps to true. ERROR_400 and ERROR_500 both send false, and only the modeled JSON
        // body tells them apart.
        boolean responseCode =  response.getStatus() == GameLiftResponse.Status.OK
                ? SUCCESS
                : FAILURE;

        // Clients in the no-modeled-ack version set get only the boolean. This includes clients
        // that sent no version.
        if (sdkVersionResolver.isModeledAckSupported(client)) {
            // Send modeled ack response
            try {
                ackRequest.sendAckData(responseCode, JSON_PRINTER.print(response));
            } catch (InvalidProtocolBufferException ex) {
                log.error("Failed to parse response JSON");
            }
        } else {
            // Send legacy ack response
            ackRequest.sendAckData(responseCode);
        }
    }

}
