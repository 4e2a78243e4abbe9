package com.sap.cds.ql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Gives the CDS name of an entity, type, element or association that a Java interface or method
 * stands for in type-safe access.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface CdsName {

	/**
	 * The CDS name.
	 *
	 * @return the name in the CDS model
	 */
	String value();

}
