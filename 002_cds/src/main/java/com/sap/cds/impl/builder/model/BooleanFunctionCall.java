/*
 * Predicate that calls a named boolean function with value arguments. The arguments are kept in a
 * private list that the args setter replaces in place and the getters expose read-only. The JSON
 * is an object holding the function name and, only when arguments exist, an args array.
 */
package com.sap.cds.impl.builder.model;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.ql.BooleanFunction;
import com.sap.cds.ql.cqn.CqnValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BooleanFunctionCall extends AbstractPredicate implements BooleanFunction {

	private final String functionName;
	private final List<CqnValue> args = new ArrayList<>();

	protected BooleanFunctionCall(String functionName, List<? extends CqnValue> args) {
		this.functionName = functionName;
		// The constructor copies the given list into its own, so later changes to the caller's
		// list do not reach this call.
		this.args.clear();
		this.args.addAll(args);
	}
	
	public static BooleanFunctionCall create(String functionName, List<? extends CqnValue> args) {
		return new BooleanFunctionCall(functionName, args);
	}
	
	public static BooleanFunctionCall create(String functionName, CqnValue... args) {
		return create(functionName, Arrays.asList(args));
	}
	
	@Override
	public String func() {
		return functionName;
	}
	
	public String getFunctionName() {
		return functionName;
	}
	
	@Override
	public List<CqnValue> args() {
		return Collections.unmodifiableList(args);
	}
	
	public List<CqnValue> getArgs() {
		return Collections.unmodifiableList(args);
	}
	
	@Override
	public BooleanFunctionCall args(CqnValue... args) {
		return args(Arrays.asList(args));
	}
	
	/**
	 * Replacing clears and refills the same list, so unmodifiable views returned earlier now show
	 * the new arguments.
	 */
	private BooleanFunctionCall args(List<CqnValue> args) {
		this.args.clear();
		this.args.addAll(args);
		return this;
	}
	
	@Override
	public String toJson() {
        Jsonizer cqn = Jsonizer.object("func", functionName);
        
        if (!args.isEmpty()) {
            ArrayNode arg = cqn.array("args");
            // Each argument is added to the array as a POJO, which leaves its rendering to
            // Jackson's serialization.
            args.forEach(arg::addPOJO);
        }

		return cqn.toJson();
	}
	
}
