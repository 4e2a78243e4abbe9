/*
 * Serves calls from game server processes that use the server SDK, on the JDK HTTP server. handle
 * requires both the gamelift-target and gamelift-server-pid headers. It picks an SdkApiHandler
 * from the injected name-to-handler map by the target value and passes it the raw request body
 * stream and the pid string. A present result is sent as a 200 body, and an empty one as a 200
 * with no content. Failures and unknown targets get a JSON ErrorOutput and, unlike in
 * GameLiftHttpHandler, are not rethrown, so handle returns normally.
 */
package com.amazon.gamelift.handlers;

import com.amazon.gamelift.handlers.sdk.SdkApiHandler;
import com.amazon.gamelift.pojos.ErrorOutput;
import com.amazonaws.services.gamelift.model.GameSessionFullException;
import com.amazonaws.services.gamelift.model.InvalidGameSessionStatusException;
import com.amazonaws.services.gamelift.model.InvalidRequestException;
import com.amazonaws.services.gamelift.model.NotFoundException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.google.common.annotations.VisibleForTesting;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class GameLiftSdkHttpHandler implements HttpHandler {
    private static final Logger log = LoggerFactory.getLogger(GameLiftSdkHttpHandler.class);

    private final static int HTTP_CLIENT_ERROR = 400;
    private final static int HTTP_SUCCESS = 200;
    private final static int HTTP_SERVER_ERROR = 500;

    private final static String CONTENT_TYPE = "application/x-amz-json-1.1";

    @VisibleForTesting
    final static String GAMELIFT_TARGET = "gamelift-target";
    /**
     * Holds the calling process's id as a string, which is passed to the SdkApiHandler without
     * parsing.
     */
    final static String GAMELIFT_SERVER_PID = "gamelift-server-pid";

    private final Map<String, SdkApiHandler> sdkApiHandlers;

    private final ObjectWriter jsonErrorObjectWriter;


    @Inject
    public GameLiftSdkHttpHandler(Map<String, SdkApiHandler> sdkApiHandlers, ObjectMapper jsonMapper) {
        this.sdkApiHandlers = sdkApiHandlers;
        jsonErrorObjectWriter = jsonMapper.writerFor(ErrorOutput.class);
    }

    @Override
    public void handle(HttpExchange httpExchange) throws IOException {
        Headers headers = httpExchange.getRequestHeaders();
        try {
            // Runs first so the get(0) calls below never meet a null or empty value list. A
            // failure throws InvalidRequestException, which the catch turns into a 400.
            validateHeaders(headers);

            // Only the first value of each header is used; any repeated values are ignored.
            final String requestedGameLiftApi = headers.get(GAMELIFT_TARGET).get(0);
            final String pid = headers.get(GAMELIFT_SERVER_PID).get(0);

            log.info("GameLift API to use: {} for pId {}", requestedGameLiftApi, pid);
            final SdkApiHandler sdkApiHandler = sdkApiHandlers.get(requestedGameLiftApi);

            // An unknown target gets a 400 ApiNotSupportedException response, and handle returns
            // without throwing.
            if (sdkApiHandler == null) {
                String errorResponse = String.format("API %s is not recognized by GameLift local.", requestedGameLiftApi);
                log.error(errorResponse);
                sendExceptionResponse(httpExchange, HTTP_CLIENT_ERROR, errorResponse, "ApiNotSupportedException");
                return;
            }

            // The handler consumes the request body stream itself; an empty Optional means there
            // is nothing to return.
            Optional<String> responseBody = sdkApiHandler.handle(httpExchange.getRequestBody(), pid);
            if (responseBody.isPresent()) {
                sendSuccessResponse(httpExchange, responseBody.get());
            }
            else {
                sendSuccessResponse(httpExchange);
            }

        } catch (RuntimeException e) {
            // Any RuntimeException from validation or from the handler ends up here. It is logged
            // with its stack trace, turned into an error response and not rethrown.
            log.warn("Caught exception", e);
            handleException(e, httpExchange);
        }
    }

    /**
     * Example: a request with gamelift-target but no gamelift-server-pid fails with "Both
     * gamelift-target and gamelift-server-pid headers are required". The isEmpty checks cover a
     * header name that is present with no values.
     */
    private void validateHeaders(Headers headers) {
        // Headers.get returns null for a header that was not sent at all
        if(headers.get(GAMELIFT_TARGET) == null || headers.get(GAMELIFT_TARGET).isEmpty()
                || headers.get(GAMELIFT_SERVER_PID) == null || headers.get(GAMELIFT_SERVER_PID).isEmpty()){
            throw new InvalidRequestException(String.format("Both %s and %s headers are required", GAMELIFT_TARGET, GAMELIFT_SERVER_PID));
        }
    }

    private void handleException(RuntimeException e, HttpExchange httpExchange) throws IOException {
        // Defaults to 500, and only the four types in isClientError lower it to 400. Unlike the
        // client-facing handler, e.getMessage is used for every exception type.
        int statusCode = HTTP_SERVER_ERROR;
        if (isClientError(e)) {
            statusCode = HTTP_CLIENT_ERROR;
        }

        sendExceptionResponse(httpExchange, statusCode, e.getMessage(), e.getClass().getSimpleName());
        log.warn("Caught exception {}", e.getMessage());
    }

    private boolean isClientError(RuntimeException e) {
        return e instanceof NotFoundException ||
                e instanceof InvalidRequestException ||
                e instanceof InvalidGameSessionStatusException ||
                e instanceof GameSessionFullException;
    }

    /**
     * This handler adds no x-amzn-requestid header to any of its responses.
     */
    private void sendSuccessResponse(HttpExchange httpExchange, String message) throws IOException {
        httpExchange.getResponseHeaders().add("Content-Type", CONTENT_TYPE);
        httpExchange.getResponseHeaders().add("vary", "Accept-Encoding,User-Agent");
        httpExchange.getResponseHeaders().add("server", "Server");
        httpExchange.getResponseHeaders().add("connection", "keep-alive");
        // Content length is the encoded byte count, not the character count
        byte[] body = message.getBytes(StandardCharsets.UTF_8);
        httpExchange.sendResponseHeaders(HTTP_SUCCESS, body.length);
        OutputStream os = httpExchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private void sendSuccessResponse(HttpExchange httpExchange) throws IOException {
        httpExchange.getResponseHeaders().add("Content-Type", CONTENT_TYPE);
        httpExchange.getResponseHeaders().add("vary", "Accept-Encoding,User-Agent");
        httpExchange.getResponseHeaders().add("server", "Server");
        httpExchange.getResponseHeaders().add("connection", "keep-alive");
        // In HttpExchange, a length of 0 selects chunked encoding of unknown size, so closing the
        // stream at once ends the response with an empty body.
        httpExchange.sendResponseHeaders(HTTP_SUCCESS, 0);
        OutputStream os = httpExchange.getResponseBody();
        os.close();
    }

    private void sendExceptionResponse(HttpExchange httpExchange, int statusCode, String message, String exceptionName)
            throws IOException {
        httpExchange.getResponseHeaders().add("Content-Type", CONTENT_TYPE);
        httpExchange.getResponseHeaders().add("vary", "Accept-Encoding,User-Agent");
        httpExchange.getResponseHeaders().add("server", "Server");
        httpExchange.getResponseHeaders().add("connection", "keep-alive");
        String errorJson = writeErrorAsJson(new ErrorOutput(message, exceptionName));
        byte[] body = errorJson.getBytes(StandardCharsets.UTF_8);
        httpExchange.sendResponseHeaders(statusCode, body.length);
        OutputStream os = httpExchange.getResponseBody();
        os.write(body);
        os.close();
    }

    /**
     * A serialization failure surfaces as JsonProcessingException, an IOException subclass that
     * handle does not catch.
     */
    private String writeErrorAsJson(ErrorOutput error) throws JsonProcessingException {
        return jsonErrorObjectWriter.writeValueAsString(error);
    }
}
