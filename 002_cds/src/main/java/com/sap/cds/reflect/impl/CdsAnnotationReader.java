package com.sap.cds.reflect.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.sap.cds.ql.cqn.CqnSyntaxException;
import com.sap.cds.reflect.CdsAnnotation;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads the annotations of a CDS definition from its CSN. Annotations are the JSON fields whose
 * key starts with <b>@</b>; parsed annotations are cached by name and value.
 */
public class CdsAnnotationReader {

  private static final ObjectMapper jackson = new ObjectMapper();
  private static final JavaType UNKNOWN_TYPE = TypeFactory.unknownType();
  private static final HashFunction HASHER = Hashing.goodFastHash(160);

  private CdsAnnotationReader() {}

  /**
   * Reads and returns all available annotations from given {@code jsonObject}.
   *
   * @param config Reader configuration.
   * @param jsonObject JSON object containing definition properties and messages.
   * @return List of available annotations.
   */
  public static List<CdsAnnotation<?>> read(CdsModelReader.Config config, JsonNode jsonObject) {
    List<CdsAnnotation<?>> list = new ArrayList<>();
    Iterator<Map.Entry<String, JsonNode>> fields = jsonObject.fields();
    while (fields.hasNext()) {
      String name = fields.next().getKey();
      // UI annotations are kept only when the config enables them; all others that start with @
      // are read.
      if (isAnnotation(name) && (config.includeUIAnnotations() || !name.startsWith("@UI."))) {
        JsonNode node = jsonObject.get(name);

        // A JSON null value drops the annotation entirely, so findAnnotation returns empty rather
        // than a null value.
        if (!node.isNull()) {
          list.add(getAnnotation(name, node));
        }
      }
    }
    return list;
  }


  private static CdsAnnotation<?> getAnnotation(String name, JsonNode node) {
    // The key joins the bare name and the serialized JSON value, so equal annotations across
    // definitions share one cached object.
    String key = CdsAnnotatableImpl.removeAt(name) + ":" + node.toString();
    // A 160-bit hash stands in for the key to keep cache keys short while making collisions
    // unlikely.
    HashCode hash = HASHER.hashString(key, StandardCharsets.UTF_8);
    return CdsModelArtifactsCache.getInstance().getAnnotations()
        .get(hash, h -> parseAnnotation(name, node));
  }

  private static CdsAnnotation<?> parseAnnotation(String name, JsonNode node) {
    Object val;
    try {
      // The unknown type lets Jackson pick plain Java values such as maps, lists, strings and
      // numbers.
      val = jackson.treeToValue(node, UNKNOWN_TYPE);
    } catch (JsonProcessingException e) {
      throw new CqnSyntaxException("Unparsable annotation: " + node.toString(), e);
    }
    return CdsAnnotatableImpl.CdsAnnotationImpl.annotation(name, val);
  }


  /**
   * Checks whether given <code>key</code> is an annotation.
   *
   * @param key JSON key.
   * @return True if the key is an annotation, otherwise false.
   */
  public static boolean isAnnotation(String key) {
    return key.startsWith("@");
  }

}
