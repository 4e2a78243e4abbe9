/*
 * Immutable pair of a row count (top) and an offset (skip), written to JSON as "rows" plus an
 * optional "offset". limit(top, skip) returns a new instance and leaves this one unchanged.
 */
package com.sap.cds.impl.parser.builder;

import com.sap.cds.impl.parser.token.CqnNumLiteral;
import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.ql.Limit;
import com.sap.cds.ql.cqn.CqnLimit;
import com.sap.cds.ql.cqn.CqnNumericLiteral;

import java.util.Optional;

public class LimitImpl implements Limit {

	private final long top;
	private final long skip;

	private LimitImpl(long top, long skip) {
		this.top = top;
		this.skip = skip;
	}

	@Override
	public long top() {
		return top;
	}

	@Override
	public long skip() {
		return skip;
	}

	@Override
	public Limit limit(long top, long skip) {
		return new LimitImpl(top, skip);
	}

	public static LimitImpl create(long top, long skip) {
		return new LimitImpl(top, skip);
	}

	public static LimitImpl create(CqnLimit other) {
		return create(other.top(), other.skip());
	}

	@Override
	public CqnNumericLiteral<Long> limit() {
		return new CqnNumLiteral<>(top, true);
	}

	@Override
	public Optional<CqnNumericLiteral<Long>> offset() {
		// An offset appears only for a positive skip, so create(10, 0) serializes with "rows"
		// alone, while create(10, 5) also carries "offset" 5. The rows literal is built with the
		// flag true and the offset literal with false.
		return (skip <= 0L) ? Optional.empty() : Optional.of(new CqnNumLiteral<>(skip, false));
	}

	@Override
	public String toJson() {
		Jsonizer jsonizer = Jsonizer.object("rows", limit());
		offset().ifPresent(o -> jsonizer.put("offset", o));
		return jsonizer.toJson();
	}

	@Override
	public String toString() {
		return toJson();
	}

}
