/*
 * Calls each business validator directly on hand-built inputs and checks which inputs pass and
 * which throw. A throw is InvalidRequestException for a bad request and
 * UnsupportedOperationException for a feature left out. Most cases change one member of a passing
 * input, so each assertion isolates one rule.
 */
package com.amazon.gamelift.validators;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazon.gamelift.pojos.CreatePlayerSessionsInput;
import com.amazon.gamelift.pojos.DescribeGameSessionsInput;
import com.amazon.gamelift.pojos.DescribePlayerSessionsInput;
import com.amazon.gamelift.pojos.GameSession;
import com.amazon.gamelift.pojos.PlayerSession;
import com.amazonaws.services.gamelift.model.InvalidRequestException;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * The rules of each validator: which inputs it rejects, and with which exception.
 */
class ValidatorsTest {
    /**
     * Builds a CreateGameSession input from the five members the validator checks; null leaves a
     * member unset.
     */
    private static GameSession gameSession(final String aliasId, final String token, final String gameSessionId,
                                           final String fleetId, final Integer maximum) {
        final GameSession gameSession = new GameSession();
        gameSession.setAliasId(aliasId);
        gameSession.setIdempotencyToken(token);
        gameSession.setGameSessionId(gameSessionId);
        gameSession.setFleetId(fleetId);
        gameSession.setMaximumPlayerSessionCount(maximum);
        return gameSession;
    }

    @Test
    void createGameSession() {
        final CreateGameSessionBusinessValidator validator = new CreateGameSessionBusinessValidator();
        // An alias ID is unsupported.
        assertThrows(UnsupportedOperationException.class, () -> validator.validate(gameSession("a", null, null, "f", 1)));
        // A token and a game session ID together are rejected, while either alone passes, as the
        // last two cases show.
        assertThrows(InvalidRequestException.class, () -> validator.validate(gameSession(null, "t", "g", "f", 1)));
        // An empty fleet ID is rejected.
        assertThrows(InvalidRequestException.class, () -> validator.validate(gameSession(null, null, null, "", 1)));
        // A missing cap is rejected.
        assertThrows(InvalidRequestException.class, () -> validator.validate(gameSession(null, null, null, "f", null)));
        assertDoesNotThrow(() -> validator.validate(gameSession(null, "t", null, "f", 1)));
        assertDoesNotThrow(() -> validator.validate(gameSession(null, null, "g", "f", 1)));
    }

    @Test
    void createPlayerSessionAndSessions() {
        final PlayerSession playerSession = new PlayerSession();
        final CreatePlayerSessionBusinessValidator single = new CreatePlayerSessionBusinessValidator();
        // Both player ID and game session ID are required; the same object is filled in step by
        // step.
        assertThrows(InvalidRequestException.class, () -> single.validate(playerSession));
        playerSession.setPlayerId("p");
        assertThrows(InvalidRequestException.class, () -> single.validate(playerSession));
        playerSession.setGameSessionId("g");
        assertDoesNotThrow(() -> single.validate(playerSession));

        final CreatePlayerSessionsInput input = new CreatePlayerSessionsInput();
        final CreatePlayerSessionsBusinessValidator many = new CreatePlayerSessionsBusinessValidator();
        input.setGameSessionId("g");
        // A null player list is rejected, and so is an empty one.
        assertThrows(InvalidRequestException.class, () -> many.validate(input));
        input.setPlayerIds(Collections.emptyList());
        assertThrows(InvalidRequestException.class, () -> many.validate(input));
        input.setPlayerIds(Collections.singletonList("p"));
        assertDoesNotThrow(() -> many.validate(input));
        // An empty game session ID fails even with a valid list.
        input.setGameSessionId("");
        assertThrows(InvalidRequestException.class, () -> many.validate(input));
    }

    @Test
    void describeGameSessions() {
        final DescribeGameSessionsBusinessValidator validator = new DescribeGameSessionsBusinessValidator();
        final DescribeGameSessionsInput input = new DescribeGameSessionsInput();
        // No filter fails, one filter passes and both filters fail.
        assertThrows(InvalidRequestException.class, () -> validator.validate(input));
        input.setFleetId("f");
        assertDoesNotThrow(() -> validator.validate(input));
        input.setGameSessionId("g");
        assertThrows(InvalidRequestException.class, () -> validator.validate(input));
        // This throws UnsupportedOperationException even though both filters are set, so the next
        // token check runs before the one-of check.
        input.setNextToken("n");
        assertThrows(UnsupportedOperationException.class, () -> validator.validate(input));
    }

    @Test
    void describePlayerSessions() {
        final DescribePlayerSessionsBusinessValidator validator = new DescribePlayerSessionsBusinessValidator();
        // An input with no ID at all is rejected.
        assertThrows(InvalidRequestException.class, () -> validator.validate(new DescribePlayerSessionsInput()));
        // An empty player ID still counts as given.
        assertDoesNotThrow(() -> validator.validate(DescribePlayerSessionsInput.builder().playerId("").build()));
        // Two IDs together are rejected.
        assertThrows(InvalidRequestException.class,
                () -> validator.validate(DescribePlayerSessionsInput.builder().playerId("p").playerSessionId("s").build()));
        assertThrows(InvalidRequestException.class,
                () -> validator.validate(DescribePlayerSessionsInput.builder().gameSessionId("g").playerSessionId("s").build()));
        // A limit is unsupported.
        assertThrows(UnsupportedOperationException.class,
                () -> validator.validate(DescribePlayerSessionsInput.builder().playerId("p").limit(1).build()));
    }
}
