package com.amazon.gamelift.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Data;

/**
 * A game session, read from a CreateGameSession request and written in the replies. Members are
 * mapped to the API's PascalCase names; unset members are left out.
 */
@Data
@JsonNaming(PropertyNamingStrategies.UpperCamelCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GameSession {
    private String gameSessionId;
    private String name;
    private String fleetId;
    private String aliasId;
    private String idempotencyToken;
    private Integer maximumPlayerSessionCount;
    private Integer currentPlayerSessionCount;
    private String status;
    private String ipAddress;
    private Integer port;
}
