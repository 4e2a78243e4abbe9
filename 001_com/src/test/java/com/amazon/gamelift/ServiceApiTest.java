/*
 * Drives the JSON service calls end to end. Each test starts a fresh TestServer, posts bodies with
 * an x-amz-target header through call, and checks status codes, reply members and error types.
 * Sessions are activated by calling GameSessionManager from the server's injector, so these tests
 * don't rely on the SDK path. Client errors answer 400 and other failures answer 500, both with
 * __type and message members.
 */
package com.amazon.gamelift;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.gamelift.managers.GameSessionManager;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The service calls, AWS JSON 1.1 over HTTP, through the server as Main starts it.
 */
class ServiceApiTest {
    private static final ObjectMapper JSON = new ObjectMapper();

    private TestServer server;

    @BeforeEach
    void start() throws Exception {
        server = new TestServer(null);
    }

    @AfterEach
    void stop() {
        server.close();
    }

    /**
     * Posts a service call, fails with the body shown if the status differs, and parses the reply,
     * including error replies.
     */
    private JsonNode call(final int status, final String operation, final String json) throws Exception {
        final HttpResponse<String> response = server.service(operation, json);
        assertEquals(status, response.statusCode(), response.body());
        return JSON.readTree(response.body());
    }

    /**
     * Returns the new session's ID; the cap is written as a JSON integer.
     */
    private String createGameSession(final String fleetId, final int maximum) throws Exception {
        return call(200, "CreateGameSession", String.format("{\"FleetId\":\"%s\",\"MaximumPlayerSessionCount\":%d}",
                fleetId, maximum)).at("/GameSession/GameSessionId").asText();
    }

    private String activeGameSession(final int maximum) throws Exception {
        final String gameSessionId = createGameSession("fleet-1", maximum);
        // Activates through the manager bound in the server's injector, skipping the SDK call.
        server.injector.getInstance(GameSessionManager.class).activateGameSession(gameSessionId);
        return gameSessionId;
    }

    @Test
    void createGameSessionStartsActivating() throws Exception {
        final JsonNode gameSession = call(200, "CreateGameSession",
                "{\"FleetId\":\"fleet-1\",\"Name\":\"g\",\"MaximumPlayerSessionCount\":4,\"IdempotencyToken\":\"t\"}")
                .get("GameSession");
        // New sessions start ACTIVATING.
        assertEquals("ACTIVATING", gameSession.get("Status").asText());
        assertEquals("fleet-1", gameSession.get("FleetId").asText());
        assertEquals("g", gameSession.get("Name").asText());
        assertEquals(4, gameSession.get("MaximumPlayerSessionCount").asInt());
        // A second create with the same token returns the first session unchanged, so the cap
        // stays 4 even though 2 was asked.
        assertEquals(gameSession, call(200, "CreateGameSession",
                "{\"FleetId\":\"fleet-1\",\"MaximumPlayerSessionCount\":2,\"IdempotencyToken\":\"t\"}").get("GameSession"));
    }

    @Test
    void describeGameSessionsByFleetIdOrGameSessionId() throws Exception {
        final String gameSessionId = createGameSession("fleet-a", 1);
        createGameSession("fleet-a", 1);
        createGameSession("fleet-b", 1);
        // Filtering by fleet-a finds its two sessions and not the one in fleet-b.
        assertEquals(2, call(200, "DescribeGameSessions", "{\"FleetId\":\"fleet-a\"}").get("GameSessions").size());
        final JsonNode byId = call(200, "DescribeGameSessions", "{\"GameSessionId\":\"" + gameSessionId + "\"}")
                .get("GameSessions");
        assertEquals(1, byId.size());
        assertEquals(gameSessionId, byId.get(0).get("GameSessionId").asText());
    }

    @Test
    void searchGameSessionsIsNotSupported() throws Exception {
        // An unimplemented operation gives 500 with UnsupportedOperationException.
        assertEquals("UnsupportedOperationException",
                call(500, "SearchGameSessions", "{\"FleetId\":\"fleet-1\"}").get("__type").asText());
    }

    @Test
    void createPlayerSessionsInAnActiveGameSessionUpToItsMaximum() throws Exception {
        final String inactive = createGameSession("fleet-1", 2);
        // A session still ACTIVATING refuses players, and an unknown ID gives NotFoundException;
        // both answer 400.
        assertEquals("InvalidGameSessionStatusException", call(400, "CreatePlayerSession",
                "{\"GameSessionId\":\"" + inactive + "\",\"PlayerId\":\"p1\"}").get("__type").asText());
        assertEquals("NotFoundException", call(400, "CreatePlayerSession",
                "{\"GameSessionId\":\"nope\",\"PlayerId\":\"p1\"}").get("__type").asText());

        final String gameSessionId = activeGameSession(2);
        final JsonNode playerSession = call(200, "CreatePlayerSession",
                "{\"GameSessionId\":\"" + gameSessionId + "\",\"PlayerId\":\"p1\"}").get("PlayerSession");
        // A new player session starts RESERVED.
        assertEquals("RESERVED", playerSession.get("Status").asText());
        assertEquals("p1", playerSession.get("PlayerId").asText());
        // One place is left, so asking for two fails as a whole; nothing is created, since the
        // single request after it still fits.
        assertEquals("GameSessionFullException", call(400, "CreatePlayerSessions",
                "{\"GameSessionId\":\"" + gameSessionId + "\",\"PlayerIds\":[\"p2\",\"p3\"]}").get("__type").asText());
        assertEquals(1, call(200, "CreatePlayerSessions",
                "{\"GameSessionId\":\"" + gameSessionId + "\",\"PlayerIds\":[\"p2\"]}").get("PlayerSessions").size());
    }

    @Test
    void describePlayerSessionsByEachId() throws Exception {
        final String gameSessionId = activeGameSession(3);
        final JsonNode created = call(200, "CreatePlayerSessions",
                "{\"GameSessionId\":\"" + gameSessionId + "\",\"PlayerIds\":[\"p1\",\"p2\"]}").get("PlayerSessions");
        // The second created session belongs to p2, the second ID, so the lookups by session ID,
        // player ID and game session ID cross-check each other.
        final String playerSessionId = created.get(1).get("PlayerSessionId").asText();
        assertEquals("p2", call(200, "DescribePlayerSessions", "{\"PlayerSessionId\":\"" + playerSessionId + "\"}")
                .at("/PlayerSessions/0/PlayerId").asText());
        assertEquals(playerSessionId, call(200, "DescribePlayerSessions", "{\"PlayerId\":\"p2\"}")
                .at("/PlayerSessions/0/PlayerSessionId").asText());
        assertEquals(2, call(200, "DescribePlayerSessions", "{\"GameSessionId\":\"" + gameSessionId + "\"}")
                .get("PlayerSessions").size());
    }

    @Test
    void unknownTargetIsApiNotSupported() throws Exception {
        // An unknown operation gives 400 with ApiNotSupportedException.
        assertEquals("ApiNotSupportedException", call(400, "Nope", "{}").get("__type").asText());
    }

    @Test
    void clientErrorsAre400WithTheBareMessageAndOtherFailures500() throws Exception {
        // An empty filter breaks the one-of rule, and the message comes back bare, with no error
        // code added.
        final JsonNode clientError = call(400, "DescribeGameSessions", "{}");
        assertEquals("InvalidRequestException", clientError.get("__type").asText());
        assertEquals("Request must contain either GameSessionId or FleetId, but not both.",
                clientError.get("message").asText());
        // A Limit is unsupported and gives 500.
        assertEquals("UnsupportedOperationException",
                call(500, "DescribePlayerSessions", "{\"Limit\":1}").get("__type").asText());
        // A body that isn't JSON gives 500 with RuntimeException as its type.
        assertEquals("RuntimeException", call(500, "CreateGameSession", "not json").get("__type").asText());
    }
}
