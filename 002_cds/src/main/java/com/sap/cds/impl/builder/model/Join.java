/*
 * Holds a join of two sources with a join type and an optional ON predicate, for use in the model
 * and in serialization. toJson writes the join type, then both sources as args in left-then-right
 * order, and adds on only when a predicate is present. accept and getType throw
 * UnsupportedOperationException, so a join can be neither visited nor asked for its type.
 */
package com.sap.cds.impl.builder.model;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.ql.Source;
import com.sap.cds.ql.StructuredType;
import com.sap.cds.ql.cqn.CqnJoin;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnSource;
import com.sap.cds.ql.cqn.CqnVisitor;

import java.util.Optional;

public class Join implements CqnJoin, Source<StructuredType<?>> {

	private final CqnJoin.Type type;
	private final CqnSource left;
	private final CqnSource right;
	/**
	 * May be null, in which case on() returns empty and toJson leaves out the on entry.
	 */
	private final CqnPredicate joinPredicate;

	public Join(CqnJoin.Type type, CqnSource left, CqnSource right, CqnPredicate joinPredicate) {
		this.type = type;
		this.right = right;
		this.left = left;
		this.joinPredicate = joinPredicate;
	}

	@Override
	public CqnSource left() {
		return left;
	}

	@Override
	public CqnSource right() {
		return right;
	}

	@Override
	public Optional<CqnPredicate> on() {
		return Optional.ofNullable(joinPredicate);
	}

	@Override
	public CqnJoin.Type type() {
		return type;
	}

	@Override
	public void accept(CqnVisitor visitor) {
		throw unsupportedAtRuntime();
	}

	@Override
	public String toJson() {
		Jsonizer cqn = Jsonizer.object("join", type.toString());
		ArrayNode args = cqn.array("args");
		args.addPOJO(left);
		args.addPOJO(right);
		on().ifPresent(on -> cqn.put("on", on));
		return cqn.toJson();
	}

	@Override
	public String toString() {
		// Returns the same JSON text as toJson.
		return toJson();
	}

	@Override
	public StructuredType<?> getType() {
		throw unsupportedAtRuntime();
	}

	/**
	 * accept and getType share this builder so they throw the same message.
	 */
	private UnsupportedOperationException unsupportedAtRuntime() {
		return new UnsupportedOperationException("Joins cannot be used at runtime but only in the model");
	}

}
