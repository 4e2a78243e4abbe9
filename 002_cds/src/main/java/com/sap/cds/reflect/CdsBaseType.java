package com.sap.cds.reflect;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;

/** The built-in simple types of CDS with their names in the model and their Java types. */
public enum CdsBaseType {
  UUID("cds.UUID", String.class),
  BOOLEAN("cds.Boolean", Boolean.class),
  UINT8("cds.UInt8", Short.class),
  INT16("cds.Int16", Short.class),
  INT32("cds.Int32", Integer.class),
  INTEGER("cds.Integer", Integer.class),
  INT64("cds.Int64", Long.class),
  INTEGER64("cds.Integer64", Long.class),
  DECIMAL("cds.Decimal", BigDecimal.class),
  DECIMAL_FLOAT("cds.DecimalFloat", BigDecimal.class),
  DOUBLE("cds.Double", Double.class),
  DATE("cds.Date", LocalDate.class),
  TIME("cds.Time", LocalTime.class),
  DATETIME("cds.DateTime", Instant.class),
  TIMESTAMP("cds.Timestamp", Instant.class),
  STRING("cds.String", String.class),
  LARGE_STRING("cds.LargeString", String.class),
  BINARY("cds.Binary", byte[].class),
  LARGE_BINARY("cds.LargeBinary", byte[].class);

  private final String cdsName;
  private final Class<?> javaType;

  CdsBaseType(String cdsName, Class<?> javaType) {
    this.cdsName = cdsName;
    this.javaType = javaType;
  }

  /**
   * Returns the name of this type in the model, such as {@code cds.String}.
   *
   * @return the CDS name of this type.
   */
  public String cdsName() {
    return cdsName;
  }

  /**
   * Returns the Java type that holds the values of this type.
   *
   * @return the Java type of the values.
   */
  public Class<?> javaType() {
    return javaType;
  }

  /**
   * Returns the base type with the given CDS name.
   *
   * @param cdsName the name of the type in the model, such as {@code cds.String}
   * @return the {@link CdsBaseType} of that name
   * @throws IllegalArgumentException if no base type has that name
   */
  public static CdsBaseType cdsType(String cdsName) {
    for (CdsBaseType type : values()) {
      if (type.cdsName.equals(cdsName)) {
        return type;
      }
    }
    throw new IllegalArgumentException("No CDS base type with name '" + cdsName + "'");
  }
}
