/*
 * Walks a CQN predicate, value, ref, expand or select-list item recursively and rebuilds it
 * bottom-up. Children are copied first, and each rebuilt node is then handed to the matching
 * Modifier hook, whose result takes its place in the parent. The static copy methods create a
 * visitor around one modifier. After that, predicate, value, typeRef, items and orderBy call one
 * another, and exists subqueries pass through SelectBuilder.copy with the same modifier. The
 * modifier field is the only state. Null values, boolean literal predicates and nodes of an
 * unrecognized kind come back unchanged.
 */
package com.sap.cds.ql.impl;

import com.sap.cds.impl.builder.model.ArithmeticNegation;
import com.sap.cds.impl.builder.model.ElementRefImpl;
import com.sap.cds.impl.builder.model.ExpandBuilder;
import com.sap.cds.impl.builder.model.InlineBuilder;
import com.sap.cds.impl.builder.model.MatchPredicate;
import com.sap.cds.impl.builder.model.StructuredTypeRefImpl;
import com.sap.cds.impl.parser.builder.ExpressionBuilder;
import com.sap.cds.impl.parser.token.RefSegmentImpl;
import com.sap.cds.ql.Expand;
import com.sap.cds.ql.Predicate;
import com.sap.cds.ql.StructuredTypeRef;
import com.sap.cds.ql.Value;
import com.sap.cds.ql.cqn.CqnArithmeticExpression;
import com.sap.cds.ql.cqn.CqnArithmeticNegation;
import com.sap.cds.ql.cqn.CqnComparisonPredicate;
import com.sap.cds.ql.cqn.CqnConnectivePredicate;
import com.sap.cds.ql.cqn.CqnContainmentTest;
import com.sap.cds.ql.cqn.CqnElementRef;
import com.sap.cds.ql.cqn.CqnExistsSubquery;
import com.sap.cds.ql.cqn.CqnExpand;
import com.sap.cds.ql.cqn.CqnFunc;
import com.sap.cds.ql.cqn.CqnInPredicate;
import com.sap.cds.ql.cqn.CqnInline;
import com.sap.cds.ql.cqn.CqnLiteral;
import com.sap.cds.ql.cqn.CqnMatchPredicate;
import com.sap.cds.ql.cqn.CqnNegation;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnReference;
import com.sap.cds.ql.cqn.CqnSearchPredicate;
import com.sap.cds.ql.cqn.CqnSelectListItem;
import com.sap.cds.ql.cqn.CqnSelectListValue;
import com.sap.cds.ql.cqn.CqnSortSpecification;
import com.sap.cds.ql.cqn.CqnStructuredTypeRef;
import com.sap.cds.ql.cqn.CqnToken;
import com.sap.cds.ql.cqn.CqnValue;
import com.sap.cds.ql.cqn.Modifier;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Copies tokens, refs and select list items, rebuilding each part through the hooks of a
 * {@link Modifier}: the parts are copied first, then handed to the hook of the part that holds them.
 */
public class ExpressionVisitor {

	/**
	 * Copies without changes.
	 */
	public static final Modifier COPY = new LeanModifier() {
	};

	/**
	 * Fixed at construction and used at every depth of one copy, so a hook sees nested parts as
	 * well as top-level ones.
	 */
	private final Modifier modifier;

	ExpressionVisitor(Modifier modifier) {
		this.modifier = modifier;
	}

	public static Predicate copy(CqnPredicate predicate) {
		return copy(predicate, COPY);
	}

	/**
	 * A null predicate gives null.
	 */
	public static Predicate copy(CqnPredicate predicate, Modifier modifier) {
		return predicate == null ? null : new ExpressionVisitor(modifier).predicate(predicate);
	}

	/**
	 * An empty predicate gives null.
	 */
	public static Predicate copy(Optional<CqnPredicate> predicate, Modifier modifier) {
		return copy(predicate.orElse(null), modifier);
	}

	/**
	 * Copies the ref of a statement, its segment filters included, and hands the copy to
	 * {@link Modifier#ref(CqnStructuredTypeRef)}.
	 */
	public static CqnStructuredTypeRef copy(CqnStructuredTypeRef ref, Modifier modifier) {
		// typeRef copies segments and filters but calls no ref hook, so this overload applies
		// modifier.ref exactly once, to the whole statement ref.
		return modifier.ref((CqnStructuredTypeRef) new ExpressionVisitor(modifier).typeRef(ref));
	}

	public static Expand<?> copy(CqnExpand expand, Modifier modifier) {
		// The root expand is rebuilt here without going through modifier.expand; only expands
		// nested in item lists reach that hook.
		return new ExpressionVisitor(modifier).expand(expand);
	}

	Predicate predicate(CqnPredicate pred) {
		Modifier m = modifier;
		// Literal is tested before the instanceof chain, so a literal predicate never reaches the
		// comparison or function branches below.
		if (pred.isLiteral()) {
			// TRUE and FALSE are kept, as the connectives compare them by identity
			return (Predicate) pred;
		} else if (pred instanceof CqnComparisonPredicate) {
			CqnComparisonPredicate c = (CqnComparisonPredicate) pred;
			// Both operands are copied, and so pass through their own hooks, before the comparison
			// hook receives them.
			return m.comparison(val(c.left()), c.operator(), val(c.right()));
		} else if (pred instanceof CqnInPredicate) {
			CqnInPredicate in = (CqnInPredicate) pred;
			return m.in(val(in.value()), value(in.valueSet()));
		} else if (pred instanceof CqnConnectivePredicate) {
			CqnConnectivePredicate con = (CqnConnectivePredicate) pred;
			// Children are copied in their original order, then handed to the connective hook as a
			// new list.
			return m.connective(con.operator(),
					con.predicates().stream().map(this::predicate).collect(Collectors.toList()));
		} else if (pred instanceof CqnNegation) {
			return m.negation(predicate(((CqnNegation) pred).predicate()));
		} else if (pred instanceof CqnExistsSubquery) {
			return m.exists(SelectBuilder.copy(((CqnExistsSubquery) pred).subquery(), m));
		} else if (pred instanceof CqnMatchPredicate) {
			CqnMatchPredicate match = (CqnMatchPredicate) pred;
			// An absent filter becomes null, which MatchPredicate.match receives as no filter.
			CqnPredicate filter = match.predicate().map(this::predicate).orElse(null);
			return (Predicate) m.match(MatchPredicate.match(typeRef(match.ref()), match.quantifier(), filter));
		} else if (pred instanceof CqnContainmentTest) {
			CqnContainmentTest test = (CqnContainmentTest) pred;
			return m.containment(test.position(), value(test.value()), value(test.term()), test.caseInsensitive());
		} else if (pred instanceof CqnSearchPredicate) {
			return m.search(((CqnSearchPredicate) pred).searchTerm());
		} else if (pred instanceof CqnFunc) {
			CqnFunc func = (CqnFunc) pred;
			return m.booleanFunction(func.func(), values(func.args().stream()));
		} else if (pred instanceof Xpr) {
			// Only the value tokens are copied; the rebuilt list is reparsed by ExpressionBuilder,
			// and no hook is called for the expression as a whole.
			return ExpressionBuilder.create(tokens(((Xpr) pred).xpr())).predicate();
		}
		return (Predicate) pred;
	}

	CqnValue value(CqnValue val) {
		Modifier m = modifier;
		// The type is read once before the branches and reapplied to the copy; literals get null
		// here. Example: a parameter typed cds.Integer is rebuilt by m.parameter(name,
		// "cds.Integer").
		String type = val.isLiteral() ? null : val.type().orElse(null);
		if (val.isRef()) {
			CqnElementRef ref = val.asRef();
			// Segments, alias and type all go into a new ref before the ref hook sees it, so the
			// hook never receives the original instance.
			CqnElementRef copy = ElementRefImpl.elementRef(segments(ref.segments()), ref.alias().orElse(null), type);
			return m.ref(copy);
		} else if (val.isNullValue()) {
			// Tested before the literal branch, so the null value reaches no hook and keeps its
			// identity.
			return val;
		} else if (val.isLiteral()) {
			return m.literal((CqnLiteral<?>) val);
		} else if (val instanceof CqnPredicate) {
			return predicate((CqnPredicate) val);
		} else if (val.isParameter()) {
			return m.parameter(val.asParameter().name(), type);
		} else if (val.isPlain()) {
			return m.plain(val.asPlain().plain(), type);
		} else if (val.isList()) {
			return m.list(values(val.asList().values()));
		} else if (val.isFunction()) {
			CqnFunc func = val.asFunction();
			return m.function(func.func(), values(func.args().stream()), type);
		} else if (val instanceof CqnArithmeticExpression) {
			CqnArithmeticExpression expr = (CqnArithmeticExpression) val;
			return m.expression(num(expr.left()), expr.operator(), num(expr.right()), type);
		} else if (val instanceof CqnArithmeticNegation) {
			// Arithmetic negation has no hook: only the inner value is modified, and the negation
			// is rebuilt directly with the saved type.
			return ArithmeticNegation.negate(value(((CqnArithmeticNegation) val).value())).type(type);
		} else if (val instanceof Xpr) {
			return ExpressionBuilder.create(tokens(((Xpr) val).xpr())).value().type(type);
		}
		return val;
	}

	private Value<?> val(CqnValue val) {
		// Hooks that rebuild values must return a Value here, or this cast throws
		// ClassCastException.
		return (Value<?>) value(val);
	}

	@SuppressWarnings("unchecked")
	private Value<Number> num(CqnValue val) {
		return (Value<Number>) value(val);
	}

	private List<Value<?>> values(Stream<? extends CqnValue> values) {
		return values.map(this::val).collect(Collectors.toList());
	}

	private List<CqnToken> tokens(List<CqnToken> tokens) {
		return tokens.stream().map(t -> t instanceof CqnValue ? value((CqnValue) t) : t).collect(Collectors.toList());
	}

	/**
	 * Copies the segments with their filters; the ref hook is left to the caller.
	 */
	StructuredTypeRef typeRef(CqnStructuredTypeRef ref) {
		// Each segment filter is copied through predicate, so the modifier also reaches filters
		// inside paths.
		return StructuredTypeRefImpl.typeRef(segments(ref.segments()), ref.alias().orElse(null));
	}

	private List<CqnReference.Segment> segments(List<? extends CqnReference.Segment> segments) {
		return segments.stream()
				.map(s -> RefSegmentImpl.refSegment(s.id(), s.filter().map(this::predicate).orElse(null)))
				.collect(Collectors.toList());
	}

	List<CqnSelectListItem> items(List<? extends CqnSelectListItem> items) {
		return items.stream().map(this::item).collect(Collectors.toList());
	}

	@SuppressWarnings("deprecation")
	private CqnSelectListItem item(CqnSelectListItem item) {
		if (item instanceof CqnExpand) {
			// Nested expands are copied completely first, and only then offered to the expand
			// hook.
			return modifier.expand((CqnExpand) expand((CqnExpand) item));
		} else if (item instanceof CqnInline) {
			CqnInline inline = (CqnInline) item;
			// The path and then the items are copied recursively before the inline hook receives
			// the builder.
			InlineBuilder copy = InlineBuilder.inline(typeRef(inline.ref()));
			copy.items(items(inline.items()));
			return modifier.inline(copy);
		} else if (item.isValue()) {
			CqnSelectListValue slv = item.asValue();
			// the deprecated hook delegates to selectListValue, so overrides of either are reached
			return modifier.selectListItem(val(slv.value()), slv.alias().orElse(null));
		}
		// Stars and any other item kinds are returned as they are.
		return item;
	}

	private Expand<?> expand(CqnExpand expand) {
		ExpandBuilder<?> copy = ExpandBuilder.expand(typeRef(expand.ref()));
		copy.items(items(expand.items()));
		copy.orderBy(orderBy(expand.orderBy()));
		// Top and skip carry over unchanged; the modifier has no hook for them.
		copy.limit(expand.top(), expand.skip());
		// Only ExpandBuilder exposes the lazy flag, so a copy of any other CqnExpand keeps the
		// builder's default.
		if (expand instanceof ExpandBuilder) {
			copy.lazy(((ExpandBuilder<?>) expand).lazy());
		}
		return copy;
	}

	List<CqnSortSpecification> orderBy(List<CqnSortSpecification> orderBy) {
		// Each sort specification is rebuilt by the sort hook from its copied value and its
		// original order.
		return orderBy.stream().map(s -> modifier.sort(val(s.value()), s.order())).collect(Collectors.toList());
	}

}
