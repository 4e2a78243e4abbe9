/*
 * Token that carries verbatim text. The shared constants cover punctuation and keywords, such as
 * the parentheses ExpressionBuilder puts around token groups. Without a type, toJson writes the
 * text as a JSON string; with a type, it writes the text inside "xpr" with a "cast" object that
 * names the type.
 */
package com.sap.cds.impl.parser.token;

import com.sap.cds.impl.builder.model.AbstractValue;
import com.sap.cds.ql.cqn.CqnPlain;
import com.sap.cds.ql.cqn.CqnValue;

import java.util.Optional;

public class CqnPlainImpl extends AbstractValue<Object> implements CqnPlain {

	// shared tokens
	public static final CqnPlainImpl STAR = plain("*");
	public static final CqnPlainImpl MINUS = plain("-");
	public static final CqnPlainImpl LPAREN = plain("(");
	public static final CqnPlainImpl RPAREN = plain(")");
	public static final CqnPlainImpl AND = plain("and");
	public static final CqnPlainImpl OR = plain("or");
	public static final CqnPlainImpl NOT = plain("not");
	public static final CqnPlainImpl COMMA = plain(",");

	private final String plain;
	protected CqnPlainImpl(String plain) {
		this.plain = plain;
	}
	public static CqnPlainImpl plain(String plain) {
		return new CqnPlainImpl(plain);
	}
	@Override
	public String toJson() {
		Optional<String> type = type();
		if(type.isPresent()) {
			// Wraps a new instance made from the same text, not this one, since this instance's
			// type is what the "cast" object records.
			Jsonizer cqn = Jsonizer.object("xpr", new CqnValue[] { new CqnPlainImpl(plain)});
			cqn.object("cast").put("type", type.get());
			return cqn.toJson();
		}
		return Jsonizer.json(plain);
	}
	@Override
	public String plain() {
		return plain.toString();
	}
	@Override
	protected Jsonizer json() {
		throw new UnsupportedOperationException("should not be called as toJson is overwritten");
	}
}
