package com.sap.cds.util;

import com.sap.cds.impl.builder.model.ElementRefImpl;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnSelect;
import com.sap.cds.ql.cqn.CqnSelectListItem;
import com.sap.cds.ql.cqn.CqnSelectListValue;
import com.sap.cds.ql.impl.ExpressionVisitor;
import com.sap.cds.ql.impl.SelectBuilder;
import com.sap.cds.reflect.CdsElement;
import com.sap.cds.reflect.CdsStructuredType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Helpers for CQN statements.
 */
public class CqnStatementUtils {

	private CqnStatementUtils() {
		// utility class
	}

	/**
	 * Returns a copy of the select in which a star, or an empty select list, is replaced by refs
	 * to the elements of the target type that are no associations and not excluded, in their
	 * order; a select without a star is returned as it is.
	 */
	public static CqnSelect resolveStar(CqnSelect select, CdsStructuredType target) {
		List<CqnSelectListItem> items = select.items();
		if (!items.isEmpty() && items.stream().noneMatch(CqnSelectListItem::isStar)) {
			return select;
		}
		List<CqnSelectListItem> resolved = new ArrayList<>();
		if (items.isEmpty()) {
			addElements(resolved, target, select.excluding());
		}
		for (CqnSelectListItem item : items) {
			if (item.isStar()) {
				addElements(resolved, target, select.excluding());
			} else {
				resolved.add(item);
			}
		}
		return SelectBuilder.copy(select).columns(resolved);
	}

	private static void addElements(List<CqnSelectListItem> items, CdsStructuredType target, Set<String> excluding) {
		target.nonAssociationElements().map(CdsElement::getName).filter(name -> !excluding.contains(name))
				.forEach(name -> items.add(ElementRefImpl.elementRef(name)));
	}

	/**
	 * The items of the select list that are element refs.
	 */
	public static Stream<CqnSelectListValue> selectedRefs(CqnSelect select) {
		return select.items().stream().filter(CqnSelectListItem::isValue).map(CqnSelectListItem::asValue)
				.filter(v -> v.value().isRef());
	}

	/**
	 * Rebuilds the predicate through its factories, which fold the boolean literals in AND, OR and
	 * NOT and the comparisons of two literals. A null predicate gives null.
	 */
	public static CqnPredicate simplifyPredicate(CqnPredicate predicate) {
		return ExpressionVisitor.copy(predicate);
	}

}
