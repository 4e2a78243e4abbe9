/*
 * Represents a named scalar function applied to an ordered list of argument values. The factories
 * create the call and fill its argument list through args, which replaces any earlier arguments,
 * and readers get unmodifiable views of that list. The call is a single token and serializes as a
 * func entry with an args array.
 */
package com.sap.cds.impl.builder.model;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.ql.FunctionCall;
import com.sap.cds.ql.cqn.CqnToken;
import com.sap.cds.ql.cqn.CqnValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

public class ScalarFunctionCall<T> extends AbstractValue<T> implements FunctionCall<T> {

	private final String functionName;
	private final List<CqnValue> args = new ArrayList<>();

	private ScalarFunctionCall(String functionName) {
		this.functionName = functionName;
	}

	/**
	 * The class parameter only fixes the generic result type; it is not stored.
	 */
	public static <T> FunctionCall<T> create(String functionName, Class<T> t, CqnValue... args) {
		return create(functionName, args);
	}
	public static <T> FunctionCall<T> create(String functionName, CqnValue... args) {
		ScalarFunctionCall<T> f = new ScalarFunctionCall<>(functionName);
		f.args(args);
		return f;
	}
	public static <T> FunctionCall<T> create(String functionName, Iterable<? extends CqnValue> args) {
		ScalarFunctionCall<T> f = new ScalarFunctionCall<>(functionName);
		f.args(args);
		return f;
	}

	public String getFunctionName() {
		return functionName;
	}

	public List<CqnValue> getArgs() {
		return Collections.unmodifiableList(args);
	}

	@Override
	public FunctionCall<T> args(CqnValue... args) {
		return args(Arrays.asList(args));
	}

	private FunctionCall<T> args(Iterable<? extends CqnValue> args) {
		// Clearing first makes each call replace the arguments rather than append to them.
		this.args.clear();
		args.forEach(this.args::add);
		return this;
	}

	@Override
	public Stream<CqnToken> tokens() {
		return Stream.of(this);
	}

	@Override
	protected Jsonizer json() {
		Jsonizer cqn = Jsonizer.object("func", functionName);

		// The args key is left out for a call without arguments; each argument is added as a POJO,
		// so Jackson serializes the value object itself when the JSON is written.
		if (!args.isEmpty()) {
			ArrayNode arg = cqn.array("args");
			args.forEach(arg::addPOJO);
		}

		return cqn;
	}

	@Override
	public String func() {
		return functionName;
	}

	@Override
	public List<CqnValue> args() {
		return Collections.unmodifiableList(args);
	}

}
