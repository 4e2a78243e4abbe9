/*
 * Starts one socket.io server from Main for the whole class, on a port found by briefly opening a
 * ServerSocket, and records each connecting client under its pID query value. emit opens a fresh
 * WebSocket connection, sends one event with the protobuf bytes once connected, and waits up to
 * ten seconds for the acknowledgement. The sdkVersion query decides the form of the
 * acknowledgement: 4.0.0 gets a success flag plus a modeled GameLiftResponse as JSON, while 3.2.2
 * or no version gets the bare flag. serverSide hands the server's view of a client to
 * SDKVersionResolver to check each feature rule. Server state lasts across tests, so each test
 * uses its own pID values.
 */
package com.amazon.gamelift.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.gamelift.Main;
import com.amazon.gamelift.managers.GameSessionManager;
import com.amazon.gamelift.pojos.GameSession;
import com.amazon.whitewater.auxproxy.pbuffer.Sdk;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.inject.Injector;
import com.google.protobuf.Message;
import com.google.protobuf.util.JsonFormat;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.transports.WebSocket;

import java.net.ServerSocket;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SDK calls over socket.io, from a real client to the server as Main starts it, and the SDK
 * version rules that decide the form of the acknowledgement.
 */
class SocketIoTest {
    private static final String NEW_VERSION = "4.0.0";
    /**
     * Server-side clients by pID. The connect listener or serverSide, whichever comes first,
     * creates the future and the listener completes it, so the lookup works in either order.
     */
    private static final Map<String, CompletableFuture<SocketIOClient>> CLIENTS = new ConcurrentHashMap<>();

    private static Injector injector;
    private static SocketIOServer server;
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        // Picks a free port and releases it so the server can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        injector = Main.createInjector(null);
        server = Main.startSocketIoServer(injector, port);
        // A later connection with the same pID finds the future already complete, so only the
        // first client is kept.
        server.addConnectListener(client -> CLIENTS.computeIfAbsent(
                client.getHandshakeData().getSingleUrlParam("pID"), pId -> new CompletableFuture<>()).complete(client));
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static Socket connect(final String pId, final String sdkVersion) {
        // forceNew gives every call its own connection, and the version is left out when null so
        // the default case can be tested.
        final IO.Options options = IO.Options.builder().setForceNew(true)
                .setTransports(new String[] {WebSocket.NAME})
                .setQuery("pID=" + pId + (sdkVersion == null ? "" : "&sdkVersion=" + sdkVersion)).build();
        return IO.socket(URI.create("http://127.0.0.1:" + port), options);
    }

    private static Object[] emit(final String pId, final String sdkVersion, final String event, final Message message)
            throws Exception {
        return emit(pId, sdkVersion, event, message.toByteArray());
    }

    private static Object[] emit(final String pId, final String sdkVersion, final String event, final byte[] data)
            throws Exception {
        final Socket socket = connect(pId, sdkVersion);
        final CompletableFuture<Object[]> ack = new CompletableFuture<>();
        // Emits from the connect handler and completes the future with whatever arguments the
        // server's acknowledgement carries.
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit(event, new Object[] {data}, ack::complete));
        socket.connect();
        try {
            return ack.get(10, TimeUnit.SECONDS);
        } finally {
            // Closes the connection even when the acknowledgement times out.
            socket.close();
        }
    }

    private static String modeled(final Sdk.GameLiftResponse response) throws Exception {
        // Prints the response in protobuf's JSON form, so expectations compare with the server's
        // acknowledgement as strings.
        return JsonFormat.printer().print(response);
    }

    @Test
    void newSdkClientsGetTheModeledAcknowledgement() throws Exception {
        // Success gives true and the ticket echoed as responseData.
        assertArrayEquals(new Object[] {true, modeled(Sdk.GameLiftResponse.newBuilder().setResponseData("ticket").build())},
                emit("1", NEW_VERSION, "BackfillMatchmakingRequest", Sdk.BackfillMatchmakingRequest.newBuilder()
                        .setTicketId("ticket").setGameSessionArn("game-session")
                        .setMatchmakingConfigurationArn("arn:aws:gamelift:us-west-2:123456789012:matchmakingconfiguration/c")
                        .addPlayers(Sdk.Player.getDefaultInstance()).build()));
        // A client error gives false, ERROR_400 and the message with its error code appended.
        assertArrayEquals(new Object[] {false, modeled(Sdk.GameLiftResponse.newBuilder()
                        .setStatus(Sdk.GameLiftResponse.Status.ERROR_400)
                        .setErrorMessage("Game session nope not found. (Error Code: NotFoundException)").build())},
                emit("2", NEW_VERSION, "GameSessionActivate",
                        Sdk.GameSessionActivate.newBuilder().setGameSessionId("nope").build()));
        // Unparseable bytes give ERROR_500 with the fixed failure message.
        assertArrayEquals(new Object[] {false, modeled(Sdk.GameLiftResponse.newBuilder()
                        .setStatus(Sdk.GameLiftResponse.Status.ERROR_500)
                        .setErrorMessage(AckResponseSender.GAMELIFT_FAILURE_MESSAGE).build())},
                emit("3", NEW_VERSION, "ProcessReady", new byte[] {(byte) 0xff, 0x01}));
    }

    @Test
    void oldOrUnknownSdkClientsGetTheBareBooleanAndTheCallReachesTheHandler() throws Exception {
        // A 3.2.2 client gets only true.
        assertArrayEquals(new Object[] {true},
                emit("4", "3.2.2", "ProcessReady", Sdk.ProcessReady.newBuilder().setPort(7777).build()));
        final GameSession request = new GameSession();
        request.setFleetId("fleet-1");
        request.setMaximumPlayerSessionCount(1);
        final GameSessionManager gameSessionManager = injector.getInstance(GameSessionManager.class);
        // The port from ProcessReady reached the manager, so the handler ran.
        assertEquals(7777, gameSessionManager.createGameSession(request).getPort());
        assertArrayEquals(new Object[] {true},
                emit("4", null, "ReportHealth", Sdk.ReportHealth.newBuilder().setHealthStatus(false).build()));
        // After the unhealthy report, new sessions have no port.
        assertNull(gameSessionManager.createGameSession(request).getPort());
        // A failure is just false.
        assertArrayEquals(new Object[] {false}, emit("5", null, "GameSessionActivate",
                Sdk.GameSessionActivate.newBuilder().setGameSessionId("nope").build()));
    }

    /**
     * Connects so the listener records the client, then returns the server's side of it. The
     * socket is closed afterwards, but the returned object still answers the version queries.
     */
    private static SocketIOClient serverSide(final String pId, final String sdkVersion) throws Exception {
        final Socket socket = connect(pId, sdkVersion);
        socket.connect();
        try {
            return CLIENTS.computeIfAbsent(pId, key -> new CompletableFuture<>()).get(10, TimeUnit.SECONDS);
        } finally {
            socket.close();
        }
    }

    @Test
    void sdkVersionRulesListTheVersionsWithoutEachFeature() throws Exception {
        final SDKVersionResolver resolver = new SDKVersionResolver();
        // With no sdkVersion, the resolver reports 2.x.x.
        final SocketIOClient unknown = serverSide("10", null);
        assertEquals("2.x.x", resolver.resolveSdkVersion(unknown));
        assertFalse(resolver.isIpPortSupported(unknown));
        // Each version brackets a feature. 3.1.6 has IP and port but not data, 3.1.8 has
        // termination deadline and TLS but not backfill, and 3.2.2 has backfill but not the
        // modeled ack, which 3.3.0 has.
        final SocketIOClient v316 = serverSide("11", "3.1.6");
        assertTrue(resolver.isIpPortSupported(v316));
        assertFalse(resolver.isDataSupported(v316));
        final SocketIOClient v318 = serverSide("12", "3.1.8");
        assertTrue(resolver.isTerminationDeadlineSupported(v318));
        assertTrue(resolver.isTLSConnectionSupported(v318));
        assertFalse(resolver.isFlexMatchBackfillSupported(v318));
        final SocketIOClient v322 = serverSide("13", "3.2.2");
        assertTrue(resolver.isFlexMatchBackfillSupported(v322));
        assertFalse(resolver.isModeledAckSupported(v322));
        assertTrue(resolver.isModeledAckSupported(serverSide("14", "3.3.0")));
    }
}
