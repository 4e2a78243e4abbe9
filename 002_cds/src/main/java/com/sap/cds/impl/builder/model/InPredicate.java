/*
 * Represents a "value in value set" predicate and checks list value sets when it is created.
 * Tokens render as the value, then in, then the value set.
 */
package com.sap.cds.impl.builder.model;

import com.sap.cds.impl.parser.token.CqnBoolLiteral;
import com.sap.cds.impl.parser.token.CqnPlainImpl;
import com.sap.cds.ql.Predicate;
import com.sap.cds.ql.cqn.CqnInPredicate;
import com.sap.cds.ql.cqn.CqnListValue;
import com.sap.cds.ql.cqn.CqnPlain;
import com.sap.cds.ql.cqn.CqnToken;
import com.sap.cds.ql.cqn.CqnValue;

import java.util.stream.Stream;

public class InPredicate<T> extends AbstractPredicate implements CqnInPredicate {

	private static final CqnPlain IN = CqnPlainImpl.plain("in");

	private final CqnValue value;
	private final CqnValue valueSet;

	private InPredicate(CqnValue value, CqnValue valueSet) {
		this.value = value;
		this.valueSet = valueSet;
	}

	public static Predicate in(CqnValue value, CqnValue valueSet) {
		// Only list value sets are checked. Entries must be literals, parameters or refs. An empty
		// list passes that check and then yields the FALSE literal instead of an InPredicate.
		if (valueSet.isList()) {
			CqnListValue list = valueSet.asList();
			if (!list.values().allMatch(v -> v.isLiteral() || v.isParameter() || v.isRef())) {
				throw new UnsupportedOperationException("Values of IN predicate must be literals, parameters or refs");
			}
			if (list.values().count() == 0) {
				return CqnBoolLiteral.FALSE;
			}
		}
		return new InPredicate<>(value, valueSet);
	}

	public static Predicate in(CqnValue value, Stream<? extends CqnValue> values) {
		// Collects the stream into a ListValue, then applies the same checks.
		return in(value, ListValue.of(values));
	}

	@Override
	public CqnValue value() {
		return value;
	}

	@Override
	public CqnValue valueSet() {
		return valueSet;
	}

	@Override
	public Stream<CqnToken> tokens() {
		return new CqnTokenListBuilder().add(value).add(IN).add(valueSet).stream();
	}

}
