package com.amazon.gamelift.dispatchers;

/**
 * Serves one service API operation: takes the request's JSON body and gives the reply's JSON body.
 * A failure is thrown as a RuntimeException, which GameLiftHttpHandler maps to an error reply.
 */
public interface Dispatcher {
    String enact(String json);
}
