/*
 * Holds a batch player session request as Jackson reads it, skipping body members it doesn't know.
 */
package com.amazon.gamelift.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.List;

import lombok.Data;

/**
 * The CreatePlayerSessions request, with the API's PascalCase names.
 */
@Data
@JsonNaming(PropertyNamingStrategies.UpperCamelCaseStrategy.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreatePlayerSessionsInput {
    /**
     * The validator rejects this when null or empty.
     */
    private String gameSessionId;
    /**
     * The validator also rejects a null or empty list.
     */
    private List<String> playerIds;
}
