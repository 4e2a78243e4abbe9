package com.sap.cds.reflect;

/** The built-in simple types of CDS with their names in the model. */
public enum CdsBaseType {
  UUID("cds.UUID"),
  BOOLEAN("cds.Boolean"),
  UINT8("cds.UInt8"),
  INT16("cds.Int16"),
  INT32("cds.Int32"),
  INTEGER("cds.Integer"),
  INT64("cds.Int64"),
  INTEGER64("cds.Integer64"),
  DECIMAL("cds.Decimal"),
  DECIMAL_FLOAT("cds.DecimalFloat"),
  DOUBLE("cds.Double"),
  DATE("cds.Date"),
  TIME("cds.Time"),
  DATETIME("cds.DateTime"),
  TIMESTAMP("cds.Timestamp"),
  STRING("cds.String"),
  LARGE_STRING("cds.LargeString"),
  BINARY("cds.Binary"),
  LARGE_BINARY("cds.LargeBinary");

  private final String cdsName;

  CdsBaseType(String cdsName) {
    this.cdsName = cdsName;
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
