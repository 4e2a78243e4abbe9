/*
 * Turns query objects and CDS data into JSON text through one shared Jackson mapper that has its
 * own serializers for JSONizable values, java.time types, streams and maps. An instance wraps a
 * mutable object node that callers fill with put, object and array and then render with toJson;
 * the static json and write methods render any object directly. Map serialization tracks the maps
 * on the current nesting path in a thread-local identity set, so a map that contains itself,
 * directly or further down, is not written again. json and write install a fresh set before each
 * run and remove it afterwards, so no state carries over between calls on one thread.
 */
package com.sap.cds.impl.parser.token;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.databind.util.RawValue;
import com.google.common.collect.Sets;
import com.sap.cds.CdsData;
import com.sap.cds.CdsList;
import com.sap.cds.JSONizable;
import com.sap.cds.impl.Lazy;
import com.sap.cds.impl.parser.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;

public class Jsonizer implements JSONizable {

	/**
	 * Identity set of the maps being written on the current thread's nesting path; identity rather
	 * than equals, so two equal but distinct maps are both written.
	 */
	private static final ThreadLocal<Set<Map<String, Object>>> visited = new ThreadLocal<>();

	/**
	 * Shared instance returned by empty(); its node is an empty JSON object, so its toJson gives
	 * {}.
	 */
	private static Jsonizer EMPTY = new Jsonizer(JsonNodeFactory.instance.objectNode());

	/**
	 * Include.ALWAYS keeps null-valued properties in the output, and field visibility ANY lets
	 * plain objects be serialized from their fields, private ones included, without getters.
	 */
	private static ObjectMapper mapper = new ObjectMapper() //
		.setSerializationInclusion(JsonInclude.Include.ALWAYS) //
		.registerModule(new SimpleModule()
		.addSerializer(new JSONizableSerializer())
		.addSerializer(new InstantSerializer())
		.addSerializer(new LocalDateSerializer())
		.addSerializer(new ZonedDateTimeSerializer())
		.addSerializer(new LocalTimeSerializer())
		.addSerializer(new CdsDataSerializer())
		.addSerializer(new InputStreamSerializer())
		.addSerializer(new ReaderSerializer()))
		.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

	private final ObjectNode object;

	private Jsonizer(ObjectNode o) {
		this.object = o;
	}

	public static Jsonizer object(JSONizable j) {
		// Round-trips j through its own JSON text; that text must be a JSON object, otherwise the
		// cast throws ClassCastException.
		return new Jsonizer((ObjectNode) JsonParser.parseJson(j.toJson()));
	}

	public static Jsonizer object(String key, Object value) {
		// The value is stored as a POJO and only converted when toJson runs, so the custom
		// serializers of the mapper apply to it.
		return new Jsonizer(mapper.createObjectNode().putPOJO(key, value));
	}

	public static Jsonizer object(String key, JSONizable value) {
		// The JSON text of value is embedded verbatim as a raw value, without being parsed or
		// checked.
		return new Jsonizer(mapper.createObjectNode().putRawValue(key, new RawValue(value.toJson())));
	}

	public static Jsonizer empty() {
		return EMPTY;
	}

	public static String json(Object o) {
		try {
			// A fresh set per call keeps entries from an earlier failed run out of cycle
			// detection; the finally block removes it so the thread does not keep it.
			visited.set(Sets.newIdentityHashSet());
			return mapper.writeValueAsString(o);
		} catch (JsonProcessingException e) {
			// Only JsonProcessingException is wrapped, and the message includes the toString of o.
			throw new IllegalStateException("Failed to serialize " + o + " to json: ", e);
		} finally {
			visited.remove();
		}
	}

	public static void write(Writer writer, Object o) throws IOException {
		try {
			visited.set(Sets.newIdentityHashSet());
			// Unlike json, other I/O errors from the writer reach the caller as IOException.
			mapper.writeValue(writer, o);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException("Failed to serialize " + o + " to json: ", e);
		} finally {
			visited.remove();
		}
	}

	public Jsonizer put(String fieldName, Object value) {
		// Replaces any existing field with the same name; the value is serialized only when toJson
		// runs.
		object.putPOJO(fieldName, value);
		return this;
	}

	public ObjectNode object(String fieldName) {
		// Returns the new child node for the caller to fill; it stays attached, so later changes
		// show up in toJson. An existing field of that name is replaced.
		return object.putObject(fieldName);
	}

	public ArrayNode array(String fieldName) {
		// Same as object(fieldName) but for an array child, which the caller fills in place.
		return object.putArray(fieldName);
	}

	@Override
	public String toJson() {
		// Goes through json so the visited set is set up and torn down around serialization.
		return json(object);
	}

	/**
	 * Writes the JSON text a JSONizable produces itself unchanged into the output instead of
	 * introspecting its fields.
	 */
	private static class JSONizableSerializer extends StdSerializer<JSONizable> {

		private static final long serialVersionUID = 1L;

		public JSONizableSerializer() {
			// Passes a null type; registration works because handledType is overridden, and
			// SimpleModule.addSerializer reads it to pick the target class.
			this(null);
		}

		public JSONizableSerializer(Class<JSONizable> t) {
			super(t);
		}

		@Override
		public Class<JSONizable> handledType() {
			return JSONizable.class;
		}

		@Override
		public void serialize(JSONizable jsonizable, JsonGenerator gen, SerializerProvider provider)
				throws IOException {
			String json = jsonizable.toJson();
			// A null result is written as JSON null rather than as an empty raw value.
			if (json != null) {
				gen.writeRawValue(json);
			} else {
				gen.writeNull();
			}
		}
	}

	/**
	 * Writes the placeholder string "<DataStream>" for any Reader without reading from it, so
	 * stream content never enters the JSON.
	 */
	private static class ReaderSerializer extends StdSerializer<Reader> {
		private static final long serialVersionUID = 1L;

		protected ReaderSerializer() {
			this(Reader.class);
		}

		protected ReaderSerializer(Class<Reader> t) {
			super(t);
		}

		@Override
		public Class<Reader> handledType() {
			return Reader.class;
		}

		@Override
		public void serialize(Reader reader, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
			jsonGenerator.writeString("<DataStream>");
		}
	}

	/**
	 * Same placeholder as for Reader, used for binary streams; the stream is left unread.
	 */
	private static class InputStreamSerializer extends StdSerializer<InputStream> {
		private static final long serialVersionUID = 1L;

		protected InputStreamSerializer() {
			this(InputStream.class);
		}

		protected InputStreamSerializer(Class<InputStream> t) {
			super(t);
		}

		@Override
		public Class<InputStream> handledType() {
			return InputStream.class;
		}

		@Override
		public void serialize(InputStream inputStream, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
			jsonGenerator.writeString("<DataStream>");
		}
	}

	private static class InstantSerializer extends StdSerializer<Instant> {

		private static final long serialVersionUID = 1L;

		public InstantSerializer() {
			this(null);
		}

		public InstantSerializer(Class<Instant> t) {
			super(t);
		}

		@Override
		public Class<Instant> handledType() {
			return Instant.class;
		}

		@Override
		public void serialize(Instant instant, JsonGenerator gen, SerializerProvider provider) throws IOException {
			// ISO_INSTANT renders the instant in UTC with a trailing Z.
			gen.writeString(DateTimeFormatter.ISO_INSTANT.format(instant));
		}
	}

	private static class LocalDateSerializer extends StdSerializer<LocalDate> {

		private static final long serialVersionUID = 1L;

		public LocalDateSerializer() {
			this(null);
		}

		public LocalDateSerializer(Class<LocalDate> t) {
			super(t);
		}

		@Override
		public Class<LocalDate> handledType() {
			return LocalDate.class;
		}

		@Override
		public void serialize(LocalDate localDate, JsonGenerator gen, SerializerProvider provider) throws IOException {
			// For a LocalDate, ISO_DATE gives year-month-day with no offset part.
			gen.writeString(DateTimeFormatter.ISO_DATE.format(localDate));
		}
	}

	private static class LocalTimeSerializer extends StdSerializer<LocalTime> {

		private static final long serialVersionUID = 1L;

		public LocalTimeSerializer() {
			this(null);
		}

		public LocalTimeSerializer(Class<LocalTime> t) {
			super(t);
		}

		@Override
		public Class<LocalTime> handledType() {
			return LocalTime.class;
		}

		@Override
		public void serialize(LocalTime localTime, JsonGenerator gen, SerializerProvider provider) throws IOException {
			// ISO_TIME on a LocalTime prints the fraction digits only when the nanoseconds are
			// non-zero.
			gen.writeString(DateTimeFormatter.ISO_TIME.format(localTime));
		}
	}

	private static class ZonedDateTimeSerializer extends StdSerializer<ZonedDateTime> {

		private static final long serialVersionUID = 1L;

		public ZonedDateTimeSerializer() {
			this(null);
		}

		public ZonedDateTimeSerializer(Class<ZonedDateTime> t) {
			super(t);
		}

		@Override
		public Class<ZonedDateTime> handledType() {
			return ZonedDateTime.class;
		}

		@Override
		public void serialize(ZonedDateTime zonedDateTime, JsonGenerator gen, SerializerProvider provider) throws IOException {
			// ISO_INSTANT converts to UTC, so the zone or offset of the value is not kept, only
			// the instant with a Z suffix.
			gen.writeString(DateTimeFormatter.ISO_INSTANT.format(zonedDateTime));
		}
	}

	/**
	 * Registered for Map.class, so it handles every Map, not only CdsData, and writes the entries
	 * itself to apply the CDS rules below.
	 */
	private static class CdsDataSerializer extends StdSerializer<Map<String, Object>> {

		private static final long serialVersionUID = 1L;

		public CdsDataSerializer() {
			this(null);
		}

		public CdsDataSerializer(Class<Map<String, Object>> t) {
			super(t);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Class<Map<String, Object>> handledType() {
			// The double cast is needed because Map.class has the raw type Class<Map>.
			return (Class<Map<String, Object>>) (Class<?>) Map.class;
		}

		@Override
		public void serialize(Map<String, Object> data, JsonGenerator gen, SerializerProvider provider) throws IOException {

			// Falls back to a lazily created set when the mapper runs outside json or write.
			Set<Map<String, Object>> v = visited();

			try {
				// The map stays in the set while its entries are written and is removed in
				// finally, so only ancestors count as visited; the same map appearing twice as
				// siblings is written both times.
				v.add(data);

				gen.writeStartObject();
				for (Map.Entry<String, Object> entry : data.entrySet()) {
					Object value = entry.getValue();
					// Null values are written as null fields; unloaded Lazy values and values
					// already on the path are dropped, key included, so nothing gets loaded and
					// cycles end.
					if (value == null) {
						gen.writeNullField(entry.getKey());
					} else if (value instanceof Lazy && !((Lazy) value).isLoaded()) {
						// ignore
					} else if (v.contains(value)) {
						// ignore
					} else {

						String key = entry.getKey();
						// A delta list gets a suffix on its key, so a key items becomes
						// items@delta.
						if (value instanceof CdsList && ((CdsList<?>) value).isDelta()) {
							key += "@delta";
						}

						gen.writeFieldName(key);
						// Goes back through the mapper, so nested maps re-enter this serializer
						// and share the same visited set.
						gen.writeObject(value);
					}
				}
				// A CdsData flagged for removal gets an extra "@removed": {} member after its
				// entries.
				if ((data instanceof CdsData) && (((CdsData) data).isForRemoval())) {
					gen.writeFieldName("@removed");
					gen.writeStartObject();
					gen.writeEndObject();
				}
				gen.writeEndObject();

			} finally {
				v.remove(data);
			}
		}

		private Set<Map<String, Object>> visited() {
			Set<Map<String, Object>> v = visited.get();
			if (v == null) {
				v = Sets.newIdentityHashSet();
				visited.set(v);
			}
			return v;
		}
	}

}
