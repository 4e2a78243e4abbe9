/*
 * Decodes a DescribePlayerSessionsRequest from a game process and passes the whole message to
 * DescribePlayerSessionsDispatcher, whose JSON string becomes the response. The handler itself
 * checks none of the request's fields.
 */
package com.amazon.gamelift.handlers.sdk;

import com.amazon.gamelift.dispatchers.DescribePlayerSessionsDispatcher;
import com.amazon.whitewater.auxproxy.pbuffer.Sdk;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import javax.inject.Inject;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DescribePlayerSessionsRequestHandler implements SdkApiHandler {
    private final DescribePlayerSessionsDispatcher describePlayerSessionsDispatcher;

    @Override
    public Optional<String> handle(final InputStream requestBody, final String pId) {
        log.info("Received API call for DescribePlayerSessionsRequest from {}", pId);
        try {
            final Sdk.DescribePlayerSessionsRequest describePlayerSessionsRequest = Sdk.DescribePlayerSessionsRequest.parseFrom(requestBody);
            log.info("DescribePlayerSessionsRequest data: {}", describePlayerSessionsRequest);
            // Optional.of throws NullPointerException on a null result, so a call that completes
            // here always yields a present response.
            final String json = describePlayerSessionsDispatcher.enactWithSdkInput(describePlayerSessionsRequest);
            log.info("Sending response: {}", json);
            return Optional.of(json);
        } catch (IOException e) {
            // Malformed bytes raise InvalidProtocolBufferException, an IOException, and end here.
            // Any unchecked exception from the dispatcher passes through unchanged.
            String errorMessage = String.format("Exception caught for DescribePlayerSessionsRequest request %s", requestBody);
            log.error(errorMessage, e);
            throw new RuntimeException(errorMessage);
        }
    }

    @ConstructorProperties("describePlayerSessionsDispatcher")
    @Inject
    public DescribePlayerSessionsRequestHandler(DescribePlayerSessionsDispatcher describePlayerSessionsDispatcher) {
        this.describePlayerSessionsDispatcher = describePlayerSessionsDispatcher;
    }
}
