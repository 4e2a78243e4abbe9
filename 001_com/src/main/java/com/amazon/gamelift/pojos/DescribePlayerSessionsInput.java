package com.amazon.gamelift.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The DescribePlayerSessions request, with the API's PascalCase names. The SDK handler builds it
 * from the protobuf request.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonNaming(PropertyNamingStrategies.UpperCamelCaseStrategy.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DescribePlayerSessionsInput {
    private String playerSessionId;
    private String playerId;
    private String gameSessionId;
    private Integer limit;
    private String nextToken;
}
