/*
 * Named query parameter that serialises to JSON as a ref whose only path element is the name, plus
 * a param flag set to true. param() without a name uses "?" as the name. params creates one
 * parameter per given name and keys the map by that name.
 */
package com.sap.cds.impl.builder.model;

import com.google.common.base.Functions;
import com.google.common.collect.Lists;
import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.ql.Parameter;
import com.sap.cds.ql.cqn.CqnParameter;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

public class CqnParam<T> extends AbstractValue<T> implements Parameter<T> {

	private final String name;

	private CqnParam(String name) {
		this.name = name;
	}

	public static <U> Parameter<U> param() {
		return param("?");
	}

	public static <U> Parameter<U> param(String name) {
		return new CqnParam<U>(name);
	}

	public static Map<String, CqnParameter> params(Collection<String> paramNames) {
		// Collectors.toMap throws IllegalStateException if the collection holds duplicate names.
		return paramNames.stream().collect(Collectors.toMap(Functions.identity(), CqnParam::param));
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	protected Jsonizer json() {
		return Jsonizer.object("ref", Lists.newArrayList(name)).put("param", true);
	}
}
