package com.sap.cds.impl.parser;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.cfg.JsonNodeFeature;
import com.sap.cds.ql.cqn.CqnSyntaxException;

/**
 * Reads JSON text into a Jackson tree. Decimal numbers are read as BigDecimal, so a number keeps
 * its digits when it is written again.
 */
public class JsonParser {

	private static final ObjectMapper mapper = new ObjectMapper()
			.enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
			.configure(JsonNodeFeature.STRIP_TRAILING_BIGDECIMAL_ZEROES, false);

	private JsonParser() {
	}

	public static JsonNode parseJson(String json) {
		try {
			return mapper.readTree(json);
		} catch (JsonProcessingException e) {
			throw new CqnSyntaxException("Invalid JSON: " + json, e);
		}
	}

}
