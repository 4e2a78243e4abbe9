/*
 * Resolves CQN references and statements against a CDS model and extracts which element values
 * their filters pin down. Each ref segment is paired with its entity as a ResolvedSeg. Result
 * wraps those segments, and for its target accessors it rebuilds the target segment with the
 * statement's where clause ANDed onto the segment's own filter. ResolvedSeg.values runs
 * ValueExtractor over that filter: every visited predicate pushes one map onto a stack, and
 * connectives and negations pop the maps their operands pushed, so operands must be visited before
 * their parent. The final pop maps each element path to its single known value, with the AMBIGUOUS
 * and GIVE_UP sentinels removed. Count-query detection and resolution of selected refs sit
 * alongside.
 */
package com.sap.cds.ql.impl;

import com.sap.cds.impl.builder.model.Conjunction;
import com.sap.cds.impl.util.Stack;
import com.sap.cds.ql.cqn.AnalysisResult;
import com.sap.cds.ql.cqn.CqnAnalyzer;
import com.sap.cds.ql.cqn.CqnComparisonPredicate;
import com.sap.cds.ql.cqn.CqnConnectivePredicate;
import com.sap.cds.ql.cqn.CqnContainmentTest;
import com.sap.cds.ql.cqn.CqnDelete;
import com.sap.cds.ql.cqn.CqnElementRef;
import com.sap.cds.ql.cqn.CqnInPredicate;
import com.sap.cds.ql.cqn.CqnListValue;
import com.sap.cds.ql.cqn.CqnNegation;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.ql.cqn.CqnReference;
import com.sap.cds.ql.cqn.CqnSelect;
import com.sap.cds.ql.cqn.CqnSelectListItem;
import com.sap.cds.ql.cqn.CqnSelectListValue;
import com.sap.cds.ql.cqn.CqnSource;
import com.sap.cds.ql.cqn.CqnStatement;
import com.sap.cds.ql.cqn.CqnStructuredTypeRef;
import com.sap.cds.ql.cqn.CqnUpdate;
import com.sap.cds.ql.cqn.CqnValue;
import com.sap.cds.ql.cqn.CqnVisitor;
import com.sap.cds.ql.cqn.ResolvedRefItem;
import com.sap.cds.ql.cqn.ResolvedSegment;
import com.sap.cds.reflect.CdsElement;
import com.sap.cds.reflect.CdsEntity;
import com.sap.cds.reflect.CdsModel;
import com.sap.cds.util.CdsModelUtils;
import com.sap.cds.util.CqnStatementUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class CqnAnalyzerImpl implements CqnAnalyzer.CqnAnalyzerSPI {

	private static final String COUNT = "COUNT";
	private static final String COUNT_DISTINCT = "countDistinct";

	/**
	 * Identity sentinel for an element whose value is not unique or not known; it is distinct from
	 * null, which records an explicit null value.
	 */
	private static final Object AMBIGUOUS = new Object();
	/**
	 * Identity sentinel for a predicate that cannot be analyzed; it is an empty map compared with
	 * ==, so it must stay empty and unmodified, and an equal but separate empty map does not count
	 * as giving up.
	 */
	private static final Map<String, Object> GIVE_UP = new HashMap<>();

	@Override
	public boolean isCountQuery(CqnStatement cqn) {
		// Only a select with exactly one item can be a count query, so a count next to another
		// column returns false.
		if (cqn.isSelect() && cqn.asSelect().items().size() == 1) {
			CqnSelectListItem item = cqn.asSelect().items().get(0);
			if (item.isValue()) {
				CqnValue val = item.asValue().value();
				if (val.isFunction()) {
					String func = val.asFunction().func();
					// Upper-casing makes count, Count and COUNT match, while countDistinct must
					// match in its exact case.
					return COUNT.equals(func.toUpperCase(Locale.US))
							|| COUNT_DISTINCT.equals(func);
				}
			}
		}
		return false;
	}

	@Override
	public AnalysisResult analyze(CdsModel model, CqnStructuredTypeRef ref) {
		List<ResolvedSegment> segments = resolveSegments(model, ref.segments());
		// A bare ref has no where clause, so target values come only from the segment filters.
		return new Result(segments, Optional.empty());
	}

	@Override
	public AnalysisResult analyze(CdsModel model, CqnSelect select) {
		List<ResolvedSegment> segments =
				resolveSegments(model, select.ref().segments());
		return new Result(segments, select.where());
	}

	@Override
	public AnalysisResult analyze(CdsModel model, CqnUpdate update) {
		List<ResolvedSegment> segments =
				resolveSegments(model, update.ref().segments());
		return new Result(segments, update.where());
	}

	@Override
	public AnalysisResult analyze(CdsModel model, CqnDelete delete) {
		List<ResolvedSegment> segments =
				resolveSegments(model, delete.ref().segments());
		return new Result(segments, delete.where());
	}

	@Override
	public Iterable<ResolvedRefItem> resolveRefItems(CdsModel model,
			CqnSelect query) {
		return resolveRefItems(model, query, i -> true);
	}

	private static List<ResolvedRefItem> resolveRefItems(CdsModel model,
			CqnSelect query, Predicate<CqnSelectListValue> filter) {
		// Only a select from an entity ref is resolved; any other source yields an empty list.
		CqnSource from = query.from();
		if (from.isRef()) {
			CdsEntity target = CdsModelUtils.entity(model, from.asRef());
			// Star is expanded against the target entity first, so a select of * yields one item
			// per element.
			query = CqnStatementUtils.resolveStar(query, target);
			return CqnStatementUtils.selectedRefs(query).filter(filter)
					.map(r -> new ResolvedRef(model, target, r))
					.collect(Collectors.toList());
		}
		return Collections.emptyList();
	}

	private List<ResolvedSegment> resolveSegments(CdsModel model,
			List<? extends CqnReference.Segment> segments) {
		// Pairs the entity at index i with segment i; segments get no extra where, so each filter
		// is the segment's own.
		List<CdsEntity> entities = CdsModelUtils.entities(model, segments);
		return IntStream.range(0, segments.size())
				.mapToObj(i -> new ResolvedSeg(segments.get(i),
						entities.get(i), Optional.empty()))
				.collect(Collectors.toList());
	}

	/**
	 * Returns an empty map when the segment has no filter; otherwise the keys come from a
	 * ResolvedSeg built on that filter alone.
	 */
	public static Map<String, Object> extractKeys(CqnReference.Segment seg, CdsEntity entity) {
		Optional<CqnPredicate> filter = seg.filter();
		if (filter.isPresent()) {
			ResolvedSegment rseg = new ResolvedSeg(seg, entity, filter);
			return rseg.keys();
		}
		return Collections.emptyMap();
	}

	/**
	 * Couples a selected element ref with the entity it is selected from, and resolves the element
	 * again on each element() call.
	 */
	private static class ResolvedRef implements ResolvedRefItem {

		private final CdsModel model;
		private final CdsEntity entity;
		private final CqnSelectListValue value;
		private final CqnElementRef ref;

		private ResolvedRef(CdsModel model, CdsEntity entity,
				CqnSelectListValue value) {
			this.model = model;
			this.entity = entity;
			this.value = value;
			this.ref = value.value().asRef();
		}

		@Override
		public String displayName() {
			return value.displayName();
		}

		@Override
		public CqnElementRef ref() {
			return ref;
		}

		@Override
		public CdsElement element() {
			return CdsModelUtils.element(entity, ref);
		}

		@Override
		public Optional<ResolvedRefItem> origin() {
			Optional<CqnSelect> projection = entity.query();
			if (projection.isPresent()) {
				List<ResolvedRefItem> refs = resolveRefItems(model,
						projection.get(), i -> i.displayName().equals(ref.lastSegment()));
				if (!refs.isEmpty()) {
					return Optional.of(refs.get(0));
				}
			}
			return Optional.empty();
		}

	}

	/**
	 * Root accessors use only the resolved segments, while the target accessors below also take
	 * the statement's where clause into account.
	 */
	private static class Result extends PathImpl implements AnalysisResult {

		private final Optional<CqnPredicate> where;

		public Result(List<ResolvedSegment> segments,
				Optional<CqnPredicate> where) {
			// Segments are copied into a new LinkedList before being handed to PathImpl.
			super(new LinkedList<>(segments));
			this.where = where;
		}

		@Override
		public CdsEntity rootEntity() {
			return root().entity();
		}

		@Override
		public Map<String, Object> rootKeys() {
			return root().keys();
		}

		@Override
		public CdsEntity targetEntity() {
			return target().entity();
		}

		@Override
		public Map<String, Object> targetKeys() {
			return target(ResolvedSegment::keys);
		}

		@Override
		public Map<String, Object> targetKeyValues() {
			return target(ResolvedSegment::keyValues);
		}

		@Override
		public Map<String, Object> targetValues() {
			return target(ResolvedSegment::values);
		}

		/**
		 * Builds a fresh target segment whose filter is its own filter ANDed with where; for
		 * Books[ID=1] with where title='x', targetValues yields ID=1 and title='x'. Without a
		 * where, the existing target segment is used as is.
		 */
		private Map<String, Object> target(
				Function<ResolvedSegment, Map<String, Object>> accessor) {
			ResolvedSegment target = target();
			if (where.isPresent()) {
				target = new ResolvedSeg(target.segment(), target.entity(), where);
			}
			return accessor.apply(target);
		}

	}

	private static class ResolvedSeg extends PathImpl.ResolvedSegImpl {

		private final CqnPredicate filter;

		private ResolvedSeg(CqnReference.Segment segment, CdsEntity entity,
				Optional<CqnPredicate> where) {

			super(segment, entity);

			// Conjunction.and combines the segment filter with where; when both are absent the
			// result is null, and values then returns an empty map.
			CqnPredicate combined = Conjunction
					.and(segment.filter(), where)
					.orElse(null);
			this.filter = CqnStatementUtils.simplifyPredicate(combined);
		}

		@Override
		public Map<String, Object> values() {
			// A null filter, or one that is a boolean literal, pins no element, so a new empty map
			// is returned.
			if (filter == null || filter.isLiteral() && filter.asLiteral().isBoolean()) {
				return new HashMap<>(); // not available in case of a literal boolean
			}
			ValueExtractor extractor = new ValueExtractor();
			filter.accept(extractor);
			return extractor.values();
		}

	}

	/**
	 * Visitor that pushes exactly one map per visited predicate; values pops the map of the
	 * outermost predicate.
	 */
	private static final class ValueExtractor implements CqnVisitor {

		private Stack<Map<String, Object>> stack = new Stack<>();

		/**
		 * GIVE_UP yields an empty map; otherwise AMBIGUOUS entries are dropped from a copy, so
		 * {ID=1, name=AMBIGUOUS} becomes {ID=1}.
		 */
		private Map<String, Object> values() {
			Map<String, Object> map = stack.pop();
			if (map == GIVE_UP) {
				return Collections.emptyMap();
			}
			Map<String, Object> result = new HashMap<>(map);
			result.entrySet().removeIf(e -> e.getValue() == AMBIGUOUS);
			return result;
		}

		@Override
		public void visit(CqnComparisonPredicate predicate) {
			CqnValue left = predicate.left();
			CqnValue right = predicate.right();
			Map<String, Object> map = Collections.emptyMap();
			// EQ and IS map an element to its value; any other operator only marks the referenced
			// element as ambiguous, so ID > 5 gives {ID=AMBIGUOUS}.
			switch (predicate.operator()) {
			case EQ:
			case IS:
				// A row comparison such as (ID, name) = (1, 'x') pairs the two lists by position
				// and ANDs the pairs into {ID=1, name='x'}.
				if (left.isList() && right.isList()) {
					CqnListValue lList = left.asList();
					CqnListValue rList = right.asList();
					List<Map<String, Object>> mappings = new ArrayList<>(lList.size());
					Iterator<CqnValue> ls = lList.values().iterator();
					Iterator<CqnValue> rs = rList.values().iterator();
					while (ls.hasNext()) {
						mappings.add(eq(ls.next(), rs.next()));
					}
					map = conjunction(mappings);
				} else {
					map = eq(left, right);
				}
				break;
			case IS_NOT:
				// x IS NOT NULL says nothing about x and pushes an empty map; IS NOT with any
				// other value falls through and marks the element ambiguous.
				if (right.isNullValue()) {
					break;
				}
				//$FALL-THROUGH$
			default:
				if (isElementRef(left)) {
					map = ambiguous(left.asRef());
				} else if (isElementRef(right)) {
					map = ambiguous(right.asRef());
				}
				break;
			}
			// Each comparison pushes exactly one map, which keeps the stack in step with the pops
			// in the connective and negation visits.
			stack.push(map);
		}

		/**
		 * The element ref may stand on either side; if neither side is an element ref, the
		 * comparison contributes nothing.
		 */
		private Map<String, Object> eq(CqnValue left, CqnValue right) {
			if (isElementRef(left)) {
				return mapping(left.asRef(), right);
			} else if (isElementRef(right)) {
				return mapping(right.asRef(), left);
			}
			return Collections.emptyMap();
		}

		/**
		 * Context element refs do not count as elements here; value keeps them as values instead.
		 */
		private static boolean isElementRef(CqnValue val) {
			return val.isRef() && !CdsModelUtils.isContextElementRef(val.asRef());
		}

		@Override
		public void visit(CqnInPredicate in) {
			CqnValue val = in.value();
			// Each listed value is mapped and the maps are ORed, so ID IN (1) gives {ID=1} while
			// ID IN (1, 2) gives {ID=AMBIGUOUS}; any other form pushes an empty map.
			if (val.isRef() && in.valueSet().isList()) {
				List<Map<String, Object>> maps = new ArrayList<>();
				in.values().forEach(v -> maps.add(mapping(val.asRef(), v)));
				stack.push(disjunction(maps));
			} else {
				stack.push(Collections.emptyMap());
			}
		}

		@Override
		public void visit(CqnPredicate pred) {
			stack.push(GIVE_UP);
		}

		@Override
		public void visit(CqnContainmentTest test) {
			CqnValue val = test.value();
			// A containment test on a ref marks that element ambiguous; on anything else the
			// analysis gives up.
			if (val.isRef()) {
				stack.push(ambiguous(val.asRef()));
			} else {
				stack.push(GIVE_UP);
			}
		}

		@Override
		public void visit(CqnConnectivePredicate con) {
			int n = con.predicates().size();
			// Pops one map per operand; the operands' visits pushed these maps earlier.
			List<Map<String, Object>> maps = stack.pop(n);
			if (con.operator() == CqnConnectivePredicate.Operator.OR) {
				stack.push(disjunction(maps));
			} else {
				stack.push(conjunction(maps));
			}
		}

		private static Map<String, Object> disjunction(
				List<Map<String, Object>> maps) {
			// One unanalyzable branch makes the whole OR unanalyzable.
			if (anyGiveUp(maps)) {
				return GIVE_UP;
			}
			// mark all keys without a unique value as ambiguous
			Set<String> allKeys = new HashSet<>();
			maps.forEach(m -> allKeys.addAll(m.keySet()));
			Map<String, Object> result = new HashMap<>(allKeys.size());
			for (String key : allKeys) {
				Object val = null;
				boolean first = true;
				for (Map<String, Object> map : maps) {
					// A key missing from a branch counts as AMBIGUOUS there, so (ID=1 AND a=2) OR
					// ID=1 gives {ID=1, a=AMBIGUOUS}; Objects.equals lets equal null values
					// survive.
					Object v = map.getOrDefault(key, AMBIGUOUS);
					if (first) {
						val = v;
						first = false;
						continue;
					}
					if (!Objects.equals(val, v)) {
						val = AMBIGUOUS;
						break;
					}
				}
				result.put(key, val);
			}
			return result;
		}

		private static Map<String, Object> conjunction(
				List<Map<String, Object>> maps) {
			// Keeps the first non-ambiguous value per key and drops ambiguous ones. So ID > 5 AND
			// ID = 3 gives {ID=3}, and ID = 1 AND ID = 2 keeps ID=1 from the first operand.
			Map<String, Object> result = new HashMap<>();
			for (Map<String, Object> map : maps) {
				map.forEach((k, v) -> {
					if (v != AMBIGUOUS) {
						result.putIfAbsent(k, v);
					}
				});
			}
			return result;
		}

		private static boolean anyGiveUp(List<Map<String, Object>> maps) {
			return maps.stream().anyMatch(m -> m == GIVE_UP);
		}

		@Override
		public void visit(CqnNegation neg) {
			// Negation keeps the keys but makes every value AMBIGUOUS, so NOT ID=1 gives
			// {ID=AMBIGUOUS}; GIVE_UP passes through unchanged.
			Map<String, Object> map = stack.pop();
			if (map == GIVE_UP) {
				stack.push(GIVE_UP);
				return;
			}
			Map<String, Object> result = new HashMap<>();
			map.keySet().forEach(k -> result.put(k, AMBIGUOUS));
			stack.push(result);
		}

		private Map<String, Object> mapping(CqnElementRef ref, CqnValue value) {
			String path = path(ref);
			Object val = value(value);
			return mapping(path, val);
		}

		private Map<String, Object> ambiguous(CqnElementRef ref) {
			return Collections.singletonMap(path(ref), AMBIGUOUS);
		}

		private Map<String, Object> mapping(String name, Object val) {
			return Collections.singletonMap(name, val);
		}

		/**
		 * Literals give their value and a null value gives null. Parameters and context element
		 * refs are kept as the CqnValue itself. Anything else, such as another element ref,
		 * becomes AMBIGUOUS, so a = b gives {a=AMBIGUOUS}.
		 */
		private static Object value(CqnValue value) {
			if (value.isLiteral()) {
				return value.asLiteral().value();
			} else if (value.isNullValue()) {
				return null;
			} else if (value.isParameter()
					|| value.isRef() && CdsModelUtils.isContextElementRef(value.asRef())) {
				return value;
			}
			return AMBIGUOUS;
		}

		private static String path(CqnElementRef ref) {
			return ref.path();
		}

	}

}
