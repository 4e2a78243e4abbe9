/*
 * Guice module with no explicit bindings, whose provider method returns a newly built ArnParser
 * for every injection.
 */
package com.amazon.gamelift.guice;

import com.amazonaws.gamescale.arn.ArnParser;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;

public class ArnParserModule extends AbstractModule {
    @Override
    protected void configure() {
    }

    @Provides
    public ArnParser arnParser() {
        return new ArnParser();
    }
}
