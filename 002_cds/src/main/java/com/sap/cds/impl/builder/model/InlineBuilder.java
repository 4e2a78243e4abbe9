/*
 * Builds an inline select-list item over a structured type reference. It can unfold that item into
 * flat select-list items whose paths are prefixed with the inline reference. unfold creates an
 * Unfolder that walks the items recursively and carries a growing prefix of segments. A star
 * becomes one reference per element name from the supplied function, and nested inlines recurse
 * with a longer prefix. Nested expands are rebuilt on the prefixed reference, and plain refs and
 * function-call arguments get the prefix put in front.
 */
package com.sap.cds.impl.builder.model;

import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.impl.parser.token.RefSegmentImpl;
import com.sap.cds.ql.FunctionCall;
import com.sap.cds.ql.StructuredTypeRef;
import com.sap.cds.ql.cqn.CqnElementRef;
import com.sap.cds.ql.cqn.CqnExpand;
import com.sap.cds.ql.cqn.CqnInline;
import com.sap.cds.ql.cqn.CqnReference;
import com.sap.cds.ql.cqn.CqnSelectList;
import com.sap.cds.ql.cqn.CqnSelectListItem;
import com.sap.cds.ql.cqn.CqnSelectListValue;
import com.sap.cds.ql.cqn.CqnValue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

public class InlineBuilder extends SelectList implements CqnInline {

	private InlineBuilder(StructuredTypeRef ref) {
		super(ref, SelectList.Type.INLINE);
	}

	public static InlineBuilder inline(StructuredTypeRef ref) {
		return new InlineBuilder(ref);
	}

	@Override
	public Stream<CqnSelectListItem> unfold(Function<List<? extends CqnReference.Segment>, Stream<String>> prefixToAllElements) {
		// A fresh Unfolder on each call keeps results from one call out of the next.
		Unfolder unfolder = new Unfolder(prefixToAllElements);
		return unfolder.unfolded();
	}

	@Override
	public String toJson() {
		Jsonizer cqn = Jsonizer.object(ref());
		cqn.put(type().toString(), items());
		return cqn.toJson();
	}

	private final class Unfolder {
		Function<List<? extends CqnReference.Segment>, Stream<String>> prefixToAllElements;
		List<CqnSelectListItem> unfoldedList = new ArrayList<>();

		Unfolder(Function<List<? extends CqnReference.Segment>, Stream<String>> prefixToAllElements) {
			this.prefixToAllElements = prefixToAllElements;
		}

		private void unfoldItems(List<CqnSelectListItem> items, List<? extends CqnReference.Segment> root) {
			// Unfold directly, if inline cqn is a "*" only expression
			if (!items.isEmpty() && !(items.size() == 1 && items.get(0).isStar())) {
				// Process all individual items regarding special properties
				for (CqnSelectListItem item : items) {
					// A star that appears among other items expands, at its position, to all
					// elements under the current prefix.
					if (item.isStar()) {
						unfoldAll(root);
					} else if (item.isSelectList()) {
						CqnSelectList selectList = item.asSelectList();
						// Copies the prefix so that segments added for one nested item do not leak
						// into its siblings.
						List<CqnReference.Segment> refObjects = new ArrayList<>(root);

						// A nested inline extends the prefix and recurses, so inline a containing
						// inline b with item c unfolds to a.b.c.
						if (selectList.isInline()) {
							refObjects.addAll(selectList.asInline().ref().segments());
							unfoldItems(selectList.items(), refObjects);
						} else if (selectList.isExpand()) {
							// A nested expand is not flattened. It becomes a new expand on the
							// prefixed reference that keeps its alias, items, order, top and skip.
							CqnExpand expand = selectList.asExpand();
							refObjects.addAll(expand.ref().segments());
							String alias = expand.alias().orElse(null);
							unfoldedList.add(ExpandBuilder.expand(StructuredTypeRefImpl.typeRef(refObjects, alias))
									.items(selectList.items())
									.orderBy(expand.orderBy())
									.limit(expand.top(), expand.skip()));
						}
					} else {
						if (item.isRef()) {
							CqnElementRef ref = item.asRef();
							String alias = ref.alias().orElse(null);
							// Replaces the item with a ref made of the prefix followed by the
							// original segments, keeping its alias.
							item = element(root, ref, alias);
						} else if (item.isValue()) {
							CqnSelectListValue slv = item.asValue();
							CqnValue value = slv.value();
							if (value.isFunction()) {
								// prefix the element refs among the function arguments
								FunctionCall<?> func = (FunctionCall<?>) value;
								// The existing function call object gets its arguments replaced
								// rather than being copied.
								func.args(prefixRefs(func.args(), root));
							}
						}
						unfoldedList.add(item);
					}
				}
			} else {
				// An empty item list or a single star unfolds to every element under the prefix.
				unfoldAll(root);
			}
		}

		private CqnValue[] prefixRefs(List<CqnValue> args, List<? extends CqnReference.Segment> prefix) {
			// Only arguments that are element refs themselves get the prefix. All other arguments
			// stay as they are.
			return args.stream()
					.map(a -> a instanceof CqnElementRef ? element(prefix, (CqnElementRef) a, null) : a)
					.toArray(CqnValue[]::new);
		}

		private CqnElementRef element(List<? extends CqnReference.Segment> prefix, CqnElementRef ref, String alias) {
			List<CqnReference.Segment> segments = new ArrayList<>(prefix.size() + ref.size());
			segments.addAll(prefix);
			segments.addAll(ref.segments());
			return ElementRefImpl.elementRef(segments, alias, null);
		}

		private void unfoldAll(List<? extends CqnReference.Segment> prefix) {
			prefixToAllElements.apply(prefix).forEach(e -> {
				// Puts the prefix before one segment per element name, so prefix a with names x
				// and y gives a.x and a.y.
				List<CqnReference.Segment> segments = new ArrayList<>(prefix.size() + 1);
				segments.addAll(prefix);
				segments.add(RefSegmentImpl.refSegment(e));
				unfoldedList.add(ElementRefImpl.elementRef(segments, null, null));
			});
		}

		private Stream<CqnSelectListItem> unfolded() {
			// Starts from this builder's own items, with the inline reference's segments as the
			// prefix.
			unfoldItems(items(), ref().segments());
			return unfoldedList.stream();
		}
	}
}
