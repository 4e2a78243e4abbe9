/*
 * Sets up request routing for GameLift Local in Guice. configure binds the JSON ObjectMapper and
 * one BusinessValidator implementation for each input type. The provider methods then use those
 * bindings to build two singleton, immutable lookup tables. One maps x-amz-target names such as
 * GameLift.CreateGameSession to Dispatcher objects for the client-facing API. The other maps SDK
 * call names such as ProcessReady to SdkApiHandler objects. GameLiftHttpHandler and
 * GameLiftSdkHttpHandler receive these maps by injection and pick an entry with Map.get on a
 * header value, so a key must match that value exactly for a call to be routed.
 */
package com.amazon.gamelift.guice;

import com.amazon.gamelift.dispatchers.CreateGameSessionDispatcher;
import com.amazon.gamelift.dispatchers.CreatePlayerSessionDispatcher;
import com.amazon.gamelift.dispatchers.CreatePlayerSessionsDispatcher;
import com.amazon.gamelift.dispatchers.DescribeGameSessionsDispatcher;
import com.amazon.gamelift.dispatchers.DescribePlayerSessionsDispatcher;
import com.amazon.gamelift.dispatchers.Dispatcher;
import com.amazon.gamelift.dispatchers.SearchGameSessionsDispatcher;
import com.amazon.gamelift.handlers.sdk.AcceptPlayerSessionHandler;
import com.amazon.gamelift.handlers.sdk.BackfillMatchmakingRequestHandler;
import com.amazon.gamelift.handlers.sdk.DescribePlayerSessionsRequestHandler;
import com.amazon.gamelift.handlers.sdk.GameSessionActivateHandler;
import com.amazon.gamelift.handlers.sdk.GameSessionTerminateHandler;
import com.amazon.gamelift.handlers.sdk.GetInstanceCertificateHandler;
import com.amazon.gamelift.handlers.sdk.ProcessEndingHandler;
import com.amazon.gamelift.handlers.sdk.ProcessReadyHandler;
import com.amazon.gamelift.handlers.sdk.RemovePlayerSessionHandler;
import com.amazon.gamelift.handlers.sdk.ReportHealthHandler;
import com.amazon.gamelift.handlers.sdk.SdkApiHandler;
import com.amazon.gamelift.handlers.sdk.StopMatchmakingRequestHandler;
import com.amazon.gamelift.handlers.sdk.UpdatePlayerSessionCreationPolicyHandler;
import com.amazon.gamelift.managers.CertificateManager;
import com.amazon.gamelift.managers.GameSessionManager;
import com.amazon.gamelift.managers.GameTerminationManager;
import com.amazon.gamelift.managers.HostProcessManager;
import com.amazon.gamelift.managers.PlayerSessionManager;
import com.amazon.gamelift.pojos.CreatePlayerSessionsInput;
import com.amazon.gamelift.pojos.DescribeGameSessionsInput;
import com.amazon.gamelift.pojos.DescribePlayerSessionsInput;
import com.amazon.gamelift.pojos.GameSession;
import com.amazon.gamelift.pojos.PlayerSession;
import com.amazon.gamelift.validators.BusinessValidator;
import com.amazon.gamelift.validators.CreateGameSessionBusinessValidator;
import com.amazon.gamelift.validators.CreatePlayerSessionBusinessValidator;
import com.amazon.gamelift.validators.CreatePlayerSessionsBusinessValidator;
import com.amazon.gamelift.validators.DescribeGameSessionsBusinessValidator;
import com.amazon.gamelift.validators.DescribePlayerSessionsBusinessValidator;
import com.amazonaws.gamescale.arn.ArnParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.TypeLiteral;

import java.util.Map;

import javax.inject.Singleton;

public class GameLiftHttpHandlerModule extends AbstractModule {
    @Override
    protected void configure() {
        // Every ObjectMapper injection goes through JsonObjectMapperProvider, including the mapper
        // given to the dispatchers and to both HTTP handlers.
        bind(ObjectMapper.class).toProvider(JsonObjectMapperProvider.class);

        // TypeLiteral is needed because generic type arguments are erased at runtime, so a plain
        // class binding could not tell BusinessValidator<GameSession> from
        // BusinessValidator<PlayerSession>. Each parameterized validator type gets exactly one
        // implementation, and the provider methods below request them by these exact types.
        bind(new TypeLiteral<BusinessValidator<GameSession>>() {
        }).to(CreateGameSessionBusinessValidator.class);
        bind(new TypeLiteral<BusinessValidator<DescribeGameSessionsInput>>() {
        }).to(DescribeGameSessionsBusinessValidator.class);
        bind(new TypeLiteral<BusinessValidator<DescribePlayerSessionsInput>>() {
        }).to(DescribePlayerSessionsBusinessValidator.class);
        bind(new TypeLiteral<BusinessValidator<PlayerSession>>() {
        }).to(CreatePlayerSessionBusinessValidator.class);
        bind(new TypeLiteral<BusinessValidator<CreatePlayerSessionsInput>>() {
        }).to(CreatePlayerSessionsBusinessValidator.class);
    }

    /**
     * Builds the client API routing table once per injector. Guava's ImmutableMap builder rejects
     * null values, and build rejects duplicate keys, so reusing an existing name fails when the
     * map is first provided instead of silently replacing an entry. The dispatchers are
     * constructed here by hand, not by Guice, so each receives the managers, the mapper and the
     * validator for its input type as explicit arguments.
     */
    @Provides
    @Singleton
    public Map<String, Dispatcher> dispatcherProvider(GameSessionManager gameSessionManager,
                                                      PlayerSessionManager playerSessionManager,
                                                      ObjectMapper jsonMapper,
                                                      BusinessValidator<GameSession> createGameSessionValidator,
                                                      BusinessValidator<DescribeGameSessionsInput> describeGameSessionBusinessValidator,
                                                      BusinessValidator<DescribePlayerSessionsInput> describePlayerSessionBusinessValidator,
                                                      BusinessValidator<PlayerSession> createPlayerSessionBusinessValidator,
                                                      BusinessValidator<CreatePlayerSessionsInput> createPlayerSessionsBusinessValidator) {
        return new ImmutableMap.Builder<String, Dispatcher>()
                .put("GameLift.CreateGameSession", new CreateGameSessionDispatcher(gameSessionManager, jsonMapper, createGameSessionValidator))
                .put("GameLift.DescribeGameSessions", new DescribeGameSessionsDispatcher(gameSessionManager, jsonMapper, describeGameSessionBusinessValidator))
                .put("GameLift.SearchGameSessions", new SearchGameSessionsDispatcher())
                .put("GameLift.CreatePlayerSession", new CreatePlayerSessionDispatcher(playerSessionManager, jsonMapper, createPlayerSessionBusinessValidator))
                .put("GameLift.CreatePlayerSessions", new CreatePlayerSessionsDispatcher(playerSessionManager, jsonMapper, createPlayerSessionsBusinessValidator))
                .put("GameLift.DescribePlayerSessions", new DescribePlayerSessionsDispatcher(playerSessionManager, jsonMapper, describePlayerSessionBusinessValidator))
                .build();
    }

    /**
     * Builds the SDK routing table, keyed by the target name a game server process sends. Some
     * handlers receive the same injected manager object: ProcessReady and ReportHealth share
     * hostProcessManager, ProcessEnding and GameSessionTerminate share gameTerminationManager, and
     * AcceptPlayerSession and RemovePlayerSession share playerSessionManager. Any state held by
     * such a manager is therefore visible across those calls.
     */
    @Provides
    @Singleton
    public Map<String, SdkApiHandler> sdkApiHandlers(HostProcessManager hostProcessManager,
                                                     GameSessionManager gameSessionManager,
                                                     GameTerminationManager gameTerminationManager,
                                                     PlayerSessionManager playerSessionManager,
                                                     DescribePlayerSessionsDispatcher describePlayerSessionsDispatcher,
                                                     ArnParser arnParser,
                                                     CertificateManager certificateManager) {
        return new ImmutableMap.Builder<String, SdkApiHandler>()
                .put("ProcessReady", new ProcessReadyHandler(hostProcessManager))
                .put("ProcessEnding", new ProcessEndingHandler(gameTerminationManager))
                .put("GameSessionActivate", new GameSessionActivateHandler(gameSessionManager))
                .put("GameSessionTerminate", new GameSessionTerminateHandler(gameTerminationManager))
                .put("AcceptPlayerSession", new AcceptPlayerSessionHandler(playerSessionManager))
                .put("RemovePlayerSession", new RemovePlayerSessionHandler(playerSessionManager))
                .put("DescribePlayerSessionsRequest", new DescribePlayerSessionsRequestHandler(describePlayerSessionsDispatcher))
                .put("ReportHealth", new ReportHealthHandler(hostProcessManager))
                .put("BackfillMatchmakingRequest", new BackfillMatchmakingRequestHandler(arnParser))
                .put("StopMatchmakingRequest", new StopMatchmakingRequestHandler(arnParser))
                .put("UpdatePlayerSessionCreationPolicy", new UpdatePlayerSessionCreationPolicyHandler())
                .put("GetInstanceCertificate", new GetInstanceCertificateHandler(certificateManager))
                .build();
    }

    /**
     * Singleton binding for the DescribePlayerSessionsDispatcher type, which lets sdkApiHandlers
     * take it as a parameter. Guice resolves it through this method instead of constructing the
     * class itself.
     */
    @Provides
    @Singleton
    public DescribePlayerSessionsDispatcher describePlayerSessionsDispatcher(PlayerSessionManager playerSessionManager,
                                                                             ObjectMapper jsonMapper,
                                                                             BusinessValidator<DescribePlayerSessionsInput> describePlayerSessionBusinessValidator) {
        return new DescribePlayerSessionsDispatcher(playerSessionManager, jsonMapper, describePlayerSessionBusinessValidator);
    }
}
