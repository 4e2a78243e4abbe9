/*
 * Serves the client-facing GameLift API on the JDK HTTP server. handle reads the x-amz-target
 * header and looks up a Dispatcher in the injected name-to-dispatcher map. It passes that
 * dispatcher the whole request body as a UTF-8 string and writes the returned string as a 200 JSON
 * response. Unknown targets and runtime failures get a JSON ErrorOutput holding the message and
 * the exception class name, with status 400 for client-type errors and 500 otherwise. The
 * exception is then rethrown after the response has been written.
 */
package com.amazon.gamelift.handlers;

import com.amazon.gamelift.dispatchers.Dispatcher;
import com.amazon.gamelift.pojos.ErrorOutput;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.gamelift.model.GameSessionFullException;
import com.amazonaws.services.gamelift.model.InvalidGameSessionStatusException;
import com.amazonaws.services.gamelift.model.InvalidRequestException;
import com.amazonaws.services.gamelift.model.NotFoundException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.io.CharStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class GameLiftHttpHandler implements HttpHandler {
    private static final Logger log = LoggerFactory.getLogger(GameLiftHttpHandler.class);

    private final static int HTTP_CLIENT_ERROR = 400;
    private final static int HTTP_SUCCESS = 200;
    private final static int HTTP_SERVER_ERROR = 500;

    private final static String X_AMZN_REQUESTID = "x-amzn-requestid";
    private final static String CONTENT_TYPE = "application/x-amz-json-1.1";

    @VisibleForTesting
    final static String X_AMZ_TARGET = "x-amz-target";
    private final Map<String, Dispatcher> gameLiftApiDispatchers;

    /**
     * Built once from the injected mapper, fixed to the ErrorOutput type, and reused for every
     * error body.
     */
    private final ObjectWriter jsonErrorObjectWriter;


    @Inject
    public GameLiftHttpHandler(Map<String, Dispatcher> gameLiftApiDispatchers, ObjectMapper jsonMapper) {
        this.gameLiftApiDispatchers = gameLiftApiDispatchers;
        jsonErrorObjectWriter = jsonMapper.writerFor(ErrorOutput.class);
    }

    @Override
    public void handle(HttpExchange httpExchange) throws IOException {
        // getFirst yields null when the header is absent, and the immutable map returns null for a
        // null key. A missing header therefore ends in the unrecognized branch with the text "API
        // null is not recognized by GameLift Local."
        final String requestedGameLiftApi = httpExchange.getRequestHeaders().getFirst(X_AMZ_TARGET);
        log.info("API to use: {}", requestedGameLiftApi);
        final Dispatcher apiDispatcher = gameLiftApiDispatchers.get(requestedGameLiftApi);

        if(apiDispatcher == null) {
            String errorResponse = String.format("API %s is not recognized by GameLift Local.", requestedGameLiftApi);
            log.error(errorResponse);
            sendExceptionResponse(httpExchange, HTTP_CLIENT_ERROR, errorResponse ,"ApiNotSupportedException");
            // The 400 response is already complete here. This throw sits outside the try block, so
            // it bypasses handleException and no second response is attempted.
            throw new RuntimeException(errorResponse);
        }

        // Only RuntimeException is caught, so an IOException while reading the body or writing the
        // response leaves handle without an error response from this class.
        try {
            String apiParameters = CharStreams.toString(new InputStreamReader(httpExchange.getRequestBody(), StandardCharsets.UTF_8));
            String responseBody = apiDispatcher.enact(apiParameters);
            sendResponse(httpExchange, HTTP_SUCCESS, responseBody);
        } catch (RuntimeException e) {
            handleException(e, httpExchange);
        }
    }

    private void handleException(RuntimeException e, HttpExchange httpExchange) throws IOException {
        String errorMessage;
        // AmazonServiceException.getMessage appends the service name, status code, error code and
        // request id. getErrorMessage returns only the bare text for the client.
        if (e instanceof AmazonServiceException) {
            errorMessage = ((AmazonServiceException) e).getErrorMessage();
        } else {
            errorMessage = e.getMessage();
        }

        log.error(errorMessage);

        // Example: a NotFoundException from a dispatcher yields 400 with type NotFoundException,
        // while an IllegalStateException yields 500 with type IllegalStateException.
        int statusCode = HTTP_SERVER_ERROR;
        if(isClientError(e))
            statusCode = HTTP_CLIENT_ERROR;

        sendExceptionResponse(httpExchange, statusCode, errorMessage ,e.getClass().getSimpleName());
        // Rethrown after the error response has been closed, so the failure also propagates out of
        // handle.
        throw e;
    }

    /**
     * Only these four GameLift exception types count as caller errors; because the test uses
     * instanceof, their subclasses match too.
     */
    private boolean isClientError(RuntimeException e) {
        return e instanceof NotFoundException ||
                e instanceof InvalidRequestException ||
                e instanceof InvalidGameSessionStatusException ||
                e instanceof GameSessionFullException;
    }

    /**
     * Headers must be added before sendResponseHeaders, which commits the status and headers. Each
     * response gets a fresh random UUID as its request id.
     */
    private void sendResponse(HttpExchange httpExchange, int statusCode, String message) throws IOException {
        httpExchange.getResponseHeaders().add("Content-Type", CONTENT_TYPE);
        httpExchange.getResponseHeaders().add(X_AMZN_REQUESTID, UUID.randomUUID().toString());
        httpExchange.getResponseHeaders().add("vary", "Accept-Encoding,User-Agent");
        httpExchange.getResponseHeaders().add("server", "Server");
        httpExchange.getResponseHeaders().add("connection", "keep-alive");
        // Content length is the encoded byte count, not the character count
        byte[] body = message.getBytes(StandardCharsets.UTF_8);
        httpExchange.sendResponseHeaders(statusCode, body.length);
        OutputStream os = httpExchange.getResponseBody();
        os.write(body);
        os.close();
    }

    /**
     * The exception's simple class name, for example InvalidRequestException, becomes the error
     * type in the JSON.
     */
    private void sendExceptionResponse(HttpExchange httpExchange, int statusCode, String message, String exceptionName) throws IOException {
        httpExchange.getResponseHeaders().add("Content-Type", CONTENT_TYPE);
        httpExchange.getResponseHeaders().add(X_AMZN_REQUESTID, UUID.randomUUID().toString());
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
     * JsonProcessingException is an IOException, so a serialization failure leaves through the
     * callers' throws IOException clauses.
     */
    private String writeErrorAsJson(ErrorOutput error) throws JsonProcessingException {
        return jsonErrorObjectWriter.writeValueAsString(error);
    }
}
