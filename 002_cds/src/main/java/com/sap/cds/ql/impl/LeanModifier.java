package com.sap.cds.ql.impl;

import com.sap.cds.ql.CQL;
import com.sap.cds.ql.Predicate;
import com.sap.cds.ql.Value;
import com.sap.cds.ql.cqn.CqnElementRef;
import com.sap.cds.ql.cqn.CqnExpand;
import com.sap.cds.ql.cqn.CqnInline;
import com.sap.cds.ql.cqn.CqnMatchPredicate;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnSelectListItem;
import com.sap.cds.ql.cqn.CqnStructuredTypeRef;
import com.sap.cds.ql.cqn.CqnValue;
import com.sap.cds.ql.cqn.Modifier;

/**
 * {@link Modifier} that keeps the copied refs, matches, inlines and expands as they are, without the
 * bridges to the deprecated methods of {@link com.sap.cds.ql.cqn.CompatibilityDefaults}.
 */
public interface LeanModifier extends Modifier {

	@Override
	default CqnStructuredTypeRef ref(CqnStructuredTypeRef ref) {
		return ref;
	}

	@Override
	default CqnValue ref(CqnElementRef ref) {
		return ref;
	}

	@Override
	default Predicate in(Value<?> v, CqnValue vs) {
		return CQL.in(v, vs);
	}

	@Override
	default CqnPredicate match(CqnMatchPredicate match) {
		return match;
	}

	@Override
	default CqnSelectListItem inline(CqnInline inline) {
		return inline;
	}

	@Override
	default CqnSelectListItem expand(CqnExpand expand) {
		return expand;
	}

}
