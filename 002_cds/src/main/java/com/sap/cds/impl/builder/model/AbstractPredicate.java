/*
 * Base for boolean conditions. and/or fold this predicate and the given ones, in argument order,
 * through the Conjunction or Disjunction collector, and the JSON text is built from the tokens
 * each subclass supplies. The reported type is always the CDS boolean name.
 */
package com.sap.cds.impl.builder.model;

import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.ql.Predicate;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.reflect.CdsBaseType;

import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class AbstractPredicate implements Predicate {
	private static final String CDS_BOOLEAN = CdsBaseType.BOOLEAN.cdsName();
	
	@Override
	public Predicate and(CqnPredicate other, CqnPredicate... more) {
		return (Predicate) predicates(other, more).collect(Conjunction.and());
	}

	@Override
	public Predicate or(CqnPredicate other, CqnPredicate... more) {
		return (Predicate) predicates(other, more).collect(Disjunction.or());
	}
	
	/**
	 * Order matters for the result: this predicate comes first, then other, then each extra one in
	 * array order.
	 */
	private Stream<CqnPredicate> predicates(CqnPredicate other, CqnPredicate... more) {
		Stream.Builder<CqnPredicate> builder = Stream.builder();
		builder.add(this);
		builder.add(other);
		for (CqnPredicate pred : more) {
			builder.add(pred);
		}
		return builder.build();
	}

	@Override
	public Predicate not() {
		return Negation.not(this);
	}

	@Override
	public String toJson() {
		return Jsonizer.json(tokens().collect(Collectors.toList()));
	}
	
	@Override
	public String toString() {
		return toJson();
	}
	
	@Override
	public Optional<String> type() {
		return Optional.of(CDS_BOOLEAN);
	}

}
