/*
 * Static helpers that build predicates from element names and values, and bind sets of values into
 * predicate parameters. matching turns each map entry whose value is not a List into an equality
 * on the parsed path and combines them with AND. byParams does the same using parameters named
 * after each element. bindValues copies a predicate once per value map, replaces each parameter
 * with the value found under its name, and combines the copies with OR.
 */
package com.sap.cds.impl.builder.model;

import com.sap.cds.ql.CQL;
import com.sap.cds.ql.Predicate;
import com.sap.cds.ql.Value;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.impl.ExpressionVisitor;
import com.sap.cds.ql.impl.LeanModifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class ExpressionImpl {

	private ExpressionImpl() {
		// utility class
	}

	public static Predicate byParams(Collection<String> elementRefs) {
		// Maps each element name to a parameter of the same name, so [a, b] becomes a = param a
		// and b = param b. Duplicate names make toMap throw IllegalStateException.
		return matching(elementRefs.stream().collect(Collectors.toMap(p -> p, CQL::param)));
	}

	public static Predicate matching(Map<String, ?> values) {
		List<Predicate> preds = new ArrayList<>(values.size());
		values.forEach((k, v) -> {
			// Entries whose value is a List are skipped and add no condition.
			if (isSingle(v)) {
				preds.add(ElementRefImpl.<Object> parse(k).eq(v));
			}
		});
		return preds.stream().collect(Conjunction._and());
	}

	public static CqnPredicate bindValues(CqnPredicate predicate, Iterable<Map<String, Object>> valueSets) {
		return bindValues(Optional.ofNullable(predicate), valueSets);
	}

	public static CqnPredicate bindValues(Optional<CqnPredicate> predicate, Iterable<Map<String, Object>> valueSets) {
		// Returns null when no predicate is given. Otherwise it makes one bound copy per value map
		// and joins them with OR, so two maps give copy1 OR copy2.
		return predicate.map(pred -> {
			return StreamSupport.stream(valueSets.spliterator(), false).map(v -> bindValues(v, pred)).collect(Disjunction.or());
		}).orElse(null);
	}

	private static CqnPredicate bindValues(Map<String, Object> values, CqnPredicate predicate) {
		return ExpressionVisitor.copy(predicate, new LeanModifier() {

			@Override
			public Value<?> parameter(String name, String cdsType) {
				// values.get returns null for a parameter name that is not in the map, and that
				// null is passed to CQL.val.
				return CQL.val(values.get(name));
			}

		});
	}

	private static boolean isSingle(Object v) {
		return !(v instanceof List<?>);
	}

	public static SearchPredicate search(String searchTerm) {
		return new SearchPredicate(searchTerm);
	}

	public static Predicate byId(Object value) {
		// Compares the shared $key reference with the given value.
		return ElementRefImpl.<Object> key().eq(value);
	}
}
