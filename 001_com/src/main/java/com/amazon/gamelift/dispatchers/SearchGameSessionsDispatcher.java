package com.amazon.gamelift.dispatchers;

/**
 * SearchGameSessions is not supported locally; it answers as the other unsupported options do.
 */
public class SearchGameSessionsDispatcher implements Dispatcher {
    @Override
    public String enact(final String json) {
        throw new UnsupportedOperationException("This server does not support SearchGameSessions. Please use DescribeGameSessions instead.");
    }
}
