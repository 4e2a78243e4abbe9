package com.amazon.gamelift.pojos;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The body of an error reply: {"__type": exception name, "message": message}.
 */
@Getter
@AllArgsConstructor
public class ErrorOutput {
    @JsonProperty("message")
    private final String message;
    @JsonProperty("__type")
    private final String type;
}
