/*
 * Guice provider that returns a newly constructed, default-configured Jackson ObjectMapper each
 * time get is called.
 */
package com.amazon.gamelift.guice;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class JsonObjectMapperProvider implements Provider<ObjectMapper> {

    @Singleton
    @Override
    public ObjectMapper get() {
        return new ObjectMapper();
    }
}
