/*
 * Holds the filters of a game session lookup as Jackson reads them, skipping unknown members.
 */
package com.amazon.gamelift.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Data;

/**
 * The DescribeGameSessions request, with the API's PascalCase names.
 */
@Data
@JsonNaming(PropertyNamingStrategies.UpperCamelCaseStrategy.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DescribeGameSessionsInput {
    /**
     * The validator needs exactly one of FleetId and GameSessionId, and throws
     * InvalidRequestException with neither or both.
     */
    private String fleetId;
    private String gameSessionId;
    private String aliasId;
    private Integer limit;
    /**
     * If this is set, the validator throws UnsupportedOperationException.
     */
    private String nextToken;
}
