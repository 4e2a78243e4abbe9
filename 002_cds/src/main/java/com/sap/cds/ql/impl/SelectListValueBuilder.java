package com.sap.cds.ql.impl;

import com.sap.cds.impl.builder.model.ElementRefImpl;
import com.sap.cds.impl.parser.token.AbstractJSONizable;
import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.ql.Selectable;
import com.sap.cds.ql.cqn.CqnElementRef;
import com.sap.cds.ql.cqn.CqnSelectListItem;
import com.sap.cds.ql.cqn.CqnSelectListValue;
import com.sap.cds.ql.cqn.CqnValue;

import java.util.Collections;
import java.util.Optional;

/**
 * Builds a select list value from a value and an optional alias. A ref stays a ref and carries the
 * alias itself; any other value is wrapped.
 */
public class SelectListValueBuilder {

	private final CqnValue value;
	private String alias;

	private SelectListValueBuilder(CqnValue value) {
		this.value = value;
	}

	public static SelectListValueBuilder select(CqnValue value) {
		return new SelectListValueBuilder(value);
	}

	/**
	 * Select list items are kept as they are; a value becomes a select list value without alias.
	 */
	public static CqnSelectListItem refToSlv(Selectable item) {
		if (item instanceof CqnSelectListItem) {
			return (CqnSelectListItem) item;
		}
		return select((CqnValue) item).build();
	}

	public SelectListValueBuilder as(String alias) {
		this.alias = alias;
		return this;
	}

	public CqnSelectListValue build() {
		if (value.isRef()) {
			CqnElementRef ref = value.asRef();
			return ElementRefImpl.elementRef(ref.segments(), alias, ref.type().orElse(null));
		}
		return new SelectListValue(value, alias);
	}

	private static final class SelectListValue extends AbstractJSONizable implements CqnSelectListValue {

		private final CqnValue value;
		private final String alias;

		private SelectListValue(CqnValue value, String alias) {
			this.value = value;
			this.alias = alias;
		}

		@Override
		public CqnValue value() {
			return value;
		}

		@Override
		public Optional<String> alias() {
			return Optional.ofNullable(alias);
		}

		/**
		 * The alias, or else the JSON of the value.
		 */
		@Override
		public String displayName() {
			return alias != null ? alias : value.toJson();
		}

		/**
		 * The JSON of the value with an "as"; a value that is not written as an object is wrapped
		 * in an "xpr" first.
		 */
		@Override
		public String toJson() {
			String json = value.toJson();
			if (alias == null) {
				return json;
			}
			Jsonizer cqn = json.startsWith("{") ? Jsonizer.object(value)
					: Jsonizer.object("xpr", Collections.singletonList(value));
			return cqn.put("as", alias).toJson();
		}
	}

}
