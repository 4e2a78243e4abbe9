/*
 * Wraps an ordered list of CQN values and serializes it as an object with a list entry. Both
 * factories put the values into a new list owned by this object.
 */
package com.sap.cds.impl.builder.model;

import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.ql.cqn.CqnListValue;
import com.sap.cds.ql.cqn.CqnValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ListValue extends AbstractValue<ListValue> implements CqnListValue {

	private final List<CqnValue> values;

	private ListValue(List<CqnValue> values) {
		super();
		this.values = values;
	}

	public static ListValue of(Collection<? extends CqnValue> values) {
		// Copies the collection, so later changes to the caller's collection do not show here.
		return new ListValue(new ArrayList<>(values));
	}

	public static ListValue of(Stream<? extends CqnValue> values) {
		return new ListValue(values.collect(Collectors.toList()));
	}

	@Override
	public Stream<CqnValue> values() {
		return values.stream();
	}

	@Override
	public int size() {
		return values.size();
	}

	@Override
	protected Jsonizer json() {
		// Writes the values in their stored order under the list key.
		return Jsonizer.object("list", values);
	}

}
