/*
 * Drives the game server process calls end to end. Each test starts a fresh TestServer, posts
 * protobuf messages with a process ID header through sdk, and checks their effects through the
 * JSON service calls. The helpers chain: createGameSession makes a session in fleet-1,
 * activeGameSession then activates it over the SDK path, and gameSessionStatus reads its status
 * back. Errors come back as JSON with __type and message members, which assertInvalid checks. The
 * server is rebuilt before each test and stopped after it.
 */
package com.amazon.gamelift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.whitewater.auxproxy.pbuffer.Sdk;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.protobuf.Message;

import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The game server process (SDK) calls, protobuf bodies over HTTP, through the server as Main
 * starts it.
 */
class SdkApiTest {
    /**
     * Used only to parse reply bodies into trees.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Process ID sent in the gamelift-server-pid header by the sdk helper, so those calls all act
     * as one process.
     */
    private static final String PID = "4242";
    /**
     * A well-formed matchmaking configuration ARN; the backfill and stop tests alter it to reach
     * the ARN check.
     */
    private static final String CONFIGURATION_ARN =
            "arn:aws:gamelift:us-west-2:123456789012:matchmakingconfiguration/config";

    private TestServer server;

    @BeforeEach
    void start() throws Exception {
        // No certificate folder, so GetInstanceCertificate answers with an empty body on this
        // server.
        server = new TestServer(null);
    }

    @AfterEach
    void stop() {
        server.close();
    }

    /**
     * Sends an SDK call as the fixed process and fails, showing the body, if the status differs.
     * It returns the raw body so callers can compare it as text or parse it.
     */
    private String sdk(final int status, final String target, final Message message) throws Exception {
        final HttpResponse<String> response = server.sdk(target, PID, message);
        assertEquals(status, response.statusCode(), response.body());
        return response.body();
    }

    /**
     * Sends a service call, requires 200 and parses the JSON reply.
     */
    private JsonNode service(final String operation, final String json) throws Exception {
        final HttpResponse<String> response = server.service(operation, json);
        assertEquals(200, response.statusCode(), response.body());
        return JSON.readTree(response.body());
    }

    /**
     * Creates a session in fleet-1 with the given player cap and returns the reply's GameSession
     * object.
     */
    private JsonNode createGameSession(final int maximum) throws Exception {
        return service("CreateGameSession", "{\"FleetId\":\"fleet-1\",\"MaximumPlayerSessionCount\":" + maximum + "}")
                .get("GameSession");
    }

    /**
     * Looks the session up by ID and returns the status of the first match, such as ACTIVATING
     * right after creation.
     */
    private String gameSessionStatus(final String gameSessionId) throws Exception {
        return service("DescribeGameSessions", "{\"GameSessionId\":\"" + gameSessionId + "\"}")
                .at("/GameSessions/0/Status").asText();
    }

    /**
     * Sessions start ACTIVATING and refuse player sessions until active, so this activates the new
     * one through the SDK call before returning its ID.
     */
    private String activeGameSession(final int maximum) throws Exception {
        final String gameSessionId = createGameSession(maximum).get("GameSessionId").asText();
        sdk(200, "GameSessionActivate", Sdk.GameSessionActivate.newBuilder().setGameSessionId(gameSessionId).build());
        return gameSessionId;
    }

    @Test
    void processReadyGivesNewGameSessionsItsPortWhileHealthy() throws Exception {
        // ProcessReady stores the port, and sessions created while the process is healthy carry
        // it.
        sdk(200, "ProcessReady", Sdk.ProcessReady.newBuilder().setPort(7777).build());
        assertEquals(7777, createGameSession(1).get("Port").asInt());
        // After an unhealthy report, new sessions come back with no Port member at all, because
        // GameSession leaves out null members.
        sdk(200, "ReportHealth", Sdk.ReportHealth.newBuilder().setHealthStatus(false).build());
        assertFalse(createGameSession(1).has("Port"));
    }

    @Test
    void gameSessionActivateMakesItActive() throws Exception {
        assertEquals("ACTIVE", gameSessionStatus(activeGameSession(1)));
    }

    @Test
    void acceptThenRemovePlayerSessionFreesItsPlace() throws Exception {
        final String gameSessionId = activeGameSession(1);
        final String playerSessionId = service("CreatePlayerSession",
                "{\"GameSessionId\":\"" + gameSessionId + "\",\"PlayerId\":\"p1\"}").at("/PlayerSession/PlayerSessionId").asText();
        final String describe = "{\"PlayerSessionId\":\"" + playerSessionId + "\"}";

        // Accepting moves the player session from RESERVED to ACTIVE, and removing it ends it as
        // COMPLETED.
        sdk(200, "AcceptPlayerSession", Sdk.AcceptPlayerSession.newBuilder().setPlayerSessionId(playerSessionId).build());
        assertEquals("ACTIVE", service("DescribePlayerSessions", describe).at("/PlayerSessions/0/Status").asText());
        sdk(200, "RemovePlayerSession", Sdk.RemovePlayerSession.newBuilder().setPlayerSessionId(playerSessionId).build());
        assertEquals("COMPLETED", service("DescribePlayerSessions", describe).at("/PlayerSessions/0/Status").asText());
        // The cap is one, so this create would get GameSessionFullException and fail the 200 check
        // had the removal not freed the place.
        service("CreatePlayerSession", "{\"GameSessionId\":\"" + gameSessionId + "\",\"PlayerId\":\"p2\"}");
    }

    @Test
    void describePlayerSessionsRequestAnswersAsTheServiceCall() throws Exception {
        // A cap of two lets both player sessions fit.
        final String gameSessionId = activeGameSession(2);
        service("CreatePlayerSessions", "{\"GameSessionId\":\"" + gameSessionId + "\",\"PlayerIds\":[\"p1\",\"p2\"]}");
        // The SDK body must equal, as text, the compact JSON that Jackson writes back from the
        // service reply.
        assertEquals(service("DescribePlayerSessions", "{\"PlayerId\":\"p2\"}").toString(),
                sdk(200, "DescribePlayerSessionsRequest",
                        Sdk.DescribePlayerSessionsRequest.newBuilder().setPlayerId("p2").build()));
    }

    @Test
    void gameSessionTerminateAndProcessEndingEndGameSessions() throws Exception {
        final String terminated = createGameSession(1).get("GameSessionId").asText();
        // A session still ACTIVATING can be terminated directly.
        sdk(200, "GameSessionTerminate", Sdk.GameSessionTerminate.newBuilder().setGameSessionId(terminated).build());
        assertEquals("TERMINATED", gameSessionStatus(terminated));

        sdk(200, "ProcessReady", Sdk.ProcessReady.newBuilder().setPort(7777).build());
        final String hosted = createGameSession(1).get("GameSessionId").asText();
        // ProcessEnding terminates the session created while the process was ready, and later
        // sessions get no Port, as after an unhealthy report.
        sdk(200, "ProcessEnding", Sdk.ProcessEnding.getDefaultInstance());
        assertEquals("TERMINATED", gameSessionStatus(hosted));
        assertFalse(createGameSession(1).has("Port"));
    }

    @Test
    void backfillMatchmakingRequestAnswersItsTicketIdOrTheFirstInvalidField() throws Exception {
        // Passes every checked field: a game session value, a well-formed configuration ARN and
        // one player.
        final Sdk.BackfillMatchmakingRequest valid = Sdk.BackfillMatchmakingRequest.newBuilder()
                .setGameSessionArn("game-session").setMatchmakingConfigurationArn(CONFIGURATION_ARN)
                .addPlayers(Sdk.Player.getDefaultInstance()).build();
        // A given ticket ID is echoed back as the body.
        assertEquals("ticket", sdk(200, "BackfillMatchmakingRequest", valid.toBuilder().setTicketId("ticket").build()));
        // With no ticket ID, a fresh one is made per call, so two identical requests answer
        // differently.
        assertNotEquals(sdk(200, "BackfillMatchmakingRequest", valid), sdk(200, "BackfillMatchmakingRequest", valid));

        // A whitespace-only value counts as empty.
        assertInvalid("BackfillMatchmakingRequest", valid.toBuilder().setGameSessionArn(" ").build(), "GameSessionId is empty");
        assertInvalid("BackfillMatchmakingRequest", valid.toBuilder().clearMatchmakingConfigurationArn().build(),
                "MatchmakingConfigurationArn is empty");
        // An ARN whose account part is empty fails the ARN check.
        assertInvalid("BackfillMatchmakingRequest", valid.toBuilder()
                .setMatchmakingConfigurationArn("arn:aws:gamelift:us-west-2::matchmakingconfiguration/config").build(),
                "is not a valid arn");
        // An empty player list is rejected.
        assertInvalid("BackfillMatchmakingRequest", valid.toBuilder().clearPlayers().build(), "PlayerList is null or empty");
    }

    @Test
    void stopMatchmakingRequestAnswersNothingOrTheFirstInvalidField() throws Exception {
        // Passes every check below, and each case breaks one field of it.
        final Sdk.StopMatchmakingRequest valid = Sdk.StopMatchmakingRequest.newBuilder().setTicketId("ticket")
                .setGameSessionArn("game-session").setMatchmakingConfigurationArn(CONFIGURATION_ARN).build();
        // A valid stop gets 200 with an empty body.
        assertEquals("", sdk(200, "StopMatchmakingRequest", valid));
        assertInvalid("StopMatchmakingRequest", valid.toBuilder().clearTicketId().build(), "TicketId is empty");
        assertInvalid("StopMatchmakingRequest", valid.toBuilder().clearGameSessionArn().build(), "GameSessionId is empty");
        assertInvalid("StopMatchmakingRequest", valid.toBuilder().clearMatchmakingConfigurationArn().build(),
                "MatchmakingConfigurationArn is empty");
        // A bare name, not in ARN form, fails the ARN check.
        assertInvalid("StopMatchmakingRequest", valid.toBuilder().setMatchmakingConfigurationArn("config").build(),
                "is not a valid arn");
    }

    /**
     * Requires a 400 reply with type InvalidRequestException and a message containing the text;
     * the whole error is shown if the message check fails.
     */
    private void assertInvalid(final String target, final Message message, final String text) throws Exception {
        final JsonNode error = JSON.readTree(sdk(400, target, message));
        assertEquals("InvalidRequestException", error.get("__type").asText());
        assertTrue(error.get("message").asText().contains(text), error.toString());
    }

    @Test
    void updatePlayerSessionCreationPolicyAnswersNothing() throws Exception {
        // Even a default message is accepted and answered with an empty body.
        assertEquals("", sdk(200, "UpdatePlayerSessionCreationPolicy",
                Sdk.UpdatePlayerSessionCreationPolicy.getDefaultInstance()));
    }

    @Test
    void getInstanceCertificateGivesThePathsInTheFolderGivenAtStart(@TempDir final Path folder) throws Exception {
        // The per-test server has no folder, so the reply is empty.
        assertEquals("", sdk(200, "GetInstanceCertificate", Sdk.GetInstanceCertificate.getDefaultInstance()));

        // A second server with the temp folder, stopped by try-with-resources at the end.
        try (TestServer withCertificates = new TestServer(folder.toString())) {
            final HttpResponse<String> response = withCertificates.sdk("GetInstanceCertificate", PID,
                    Sdk.GetInstanceCertificate.getDefaultInstance());
            final JsonNode paths = JSON.readTree(response.body());
            // Each path is the folder joined with a fixed file name, and the host name is
            // localhost.
            assertEquals(folder.resolve("certificate.pem").toString(), paths.get("certificatePath").asText());
            assertEquals(folder.resolve("certificateChain.pem").toString(), paths.get("certificateChainPath").asText());
            assertEquals(folder.resolve("privateKey.pem").toString(), paths.get("privateKeyPath").asText());
            assertEquals(folder.resolve("rootCertificate.pem").toString(), paths.get("rootCertificatePath").asText());
            assertEquals("localhost", paths.get("hostName").asText());
        }
    }

    @Test
    void missingPidUnknownTargetAndBadBodyAreErrors() throws Exception {
        // A valid ProcessReady body, reused so each case fails for one reason only.
        final byte[] body = Sdk.ProcessReady.newBuilder().setPort(1).build().toByteArray();
        // With no process ID header, the call answers InvalidRequestException.
        assertEquals("InvalidRequestException",
                JSON.readTree(server.sdk("ProcessReady", null, body).body()).get("__type").asText());
        // An unknown target gets 400 with ApiNotSupportedException.
        final HttpResponse<String> unknown = server.sdk("Nope", PID, body);
        assertEquals(400, unknown.statusCode());
        assertEquals("ApiNotSupportedException", JSON.readTree(unknown.body()).get("__type").asText());
        // Bytes that don't parse as a ProcessReady message give 500.
        assertEquals(500, server.sdk("ProcessReady", PID, new byte[] {(byte) 0xff, 0x01}).statusCode());
    }
}
