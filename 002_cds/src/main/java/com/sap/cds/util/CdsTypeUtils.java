package com.sap.cds.util;

import com.sap.cds.CdsException;
import com.sap.cds.ql.cqn.CqnSyntaxException;
import com.sap.cds.reflect.CdsBaseType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.HexFormat;
import java.util.Locale;
import java.util.UUID;

/**
 * Maps Java types to CDS base types and converts values between their JSON text and Java form.
 */
public class CdsTypeUtils {

	private static final String CDS_PREFIX = "cds.";

	private CdsTypeUtils() {
	}

	/**
	 * The CDS type of the values of a Java class, e.g. Integer gives cds.Integer and Instant
	 * cds.Timestamp.
	 *
	 * @throws CdsException if no CDS type holds values of that class
	 */
	public static CdsBaseType cdsType(Class<?> javaType) {
		if (String.class.equals(javaType)) {
			return CdsBaseType.STRING;
		} else if (Boolean.class.equals(javaType) || boolean.class.equals(javaType)) {
			return CdsBaseType.BOOLEAN;
		} else if (Integer.class.equals(javaType) || int.class.equals(javaType)) {
			return CdsBaseType.INTEGER;
		} else if (Long.class.equals(javaType) || long.class.equals(javaType) || BigInteger.class.equals(javaType)) {
			return CdsBaseType.INTEGER64;
		} else if (Short.class.equals(javaType) || short.class.equals(javaType)) {
			return CdsBaseType.INT16;
		} else if (Byte.class.equals(javaType) || byte.class.equals(javaType)) {
			return CdsBaseType.UINT8;
		} else if (BigDecimal.class.equals(javaType)) {
			return CdsBaseType.DECIMAL;
		} else if (Double.class.equals(javaType) || double.class.equals(javaType) || Float.class.equals(javaType)
				|| float.class.equals(javaType)) {
			return CdsBaseType.DOUBLE;
		} else if (LocalDate.class.equals(javaType)) {
			return CdsBaseType.DATE;
		} else if (LocalTime.class.equals(javaType)) {
			return CdsBaseType.TIME;
		} else if (Instant.class.equals(javaType)) {
			return CdsBaseType.TIMESTAMP;
		} else if (ZonedDateTime.class.equals(javaType)) {
			return CdsBaseType.DATETIME;
		} else if (byte[].class.equals(javaType)) {
			return CdsBaseType.BINARY;
		} else if (UUID.class.equals(javaType)) {
			return CdsBaseType.UUID;
		}
		throw new CdsException("No CDS type for Java type " + javaType.getName());
	}

	/**
	 * The name without the "cds." prefix in lower case, e.g. cds.Date gives date.
	 */
	public static String cdsTypeShortName(String cdsName) {
		String name = cdsName.startsWith(CDS_PREFIX) ? cdsName.substring(CDS_PREFIX.length()) : cdsName;
		return name.toLowerCase(Locale.US);
	}

	public static String encodeHex(byte[] bytes) {
		return HexFormat.of().formatHex(bytes);
	}

	public static byte[] decodeHex(String hex) {
		try {
			return HexFormat.of().parseHex(hex);
		} catch (IllegalArgumentException e) {
			throw new CqnSyntaxException("Invalid hex string: " + hex, e);
		}
	}

	/**
	 * The canonical text form of a UUID given as UUID or text.
	 */
	public static String parseUuid(Object uuid) {
		if (uuid instanceof UUID) {
			return uuid.toString();
		}
		try {
			return UUID.fromString(uuid.toString()).toString();
		} catch (IllegalArgumentException e) {
			throw new CqnSyntaxException("Invalid UUID: " + uuid, e);
		}
	}

	/**
	 * The temporal value of a CQN temporal literal, by its short type name (date, time, timestamp or
	 * datetime); null for any other name.
	 */
	public static Object parseTemporal(String shortName, String text) {
		try {
			switch (shortName) {
			case "date":
				return LocalDate.parse(text);
			case "time":
				return LocalTime.parse(text);
			case "timestamp":
				return Instant.parse(text);
			case "datetime":
				return ZonedDateTime.parse(text);
			default:
				return null;
			}
		} catch (DateTimeParseException e) {
			throw new CqnSyntaxException("Invalid " + shortName + " literal: " + text, e);
		}
	}

	/**
	 * Converts the JSON text of a value to the Java type of the given CDS type.
	 */
	public static Object parse(CdsBaseType type, String text) {
		switch (type) {
		case UUID:
			return parseUuid(text);
		case BOOLEAN:
			return Boolean.valueOf(text);
		case UINT8:
		case INT16:
			return Short.valueOf(text);
		case INT32:
		case INTEGER:
			return Integer.valueOf(text);
		case INT64:
		case INTEGER64:
			return Long.valueOf(text);
		case DECIMAL:
		case DECIMAL_FLOAT:
			return new BigDecimal(text);
		case DOUBLE:
			return Double.valueOf(text);
		case DATE:
		case TIME:
		case TIMESTAMP:
			return parseTemporal(cdsTypeShortName(type.cdsName()), text);
		case DATETIME:
			return Instant.parse(text);
		default:
			return text;
		}
	}

}
