package com.sap.cds.reflect.impl;

import com.sap.cds.ql.cqn.CqnElementRef;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.reflect.CdsAnnotation;
import com.sap.cds.reflect.CdsAssociationType;
import com.sap.cds.reflect.CdsElement;
import com.sap.cds.reflect.CdsEntity;
import com.sap.cds.reflect.CdsKind;
import com.sap.cds.reflect.CdsType;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Builder for an {@link CdsAssociationType}.
 */
public class CdsAssociationTypeBuilder extends CdsTypeBuilder<CdsAssociationType> {

	// Injected Components

	private final CdsEntityBuilder target;
	/**
	 * Null when the CSN has no "targetAspect".
	 */
	private final CdsTypeBuilder<?> targetAspect;
	private final CdsAssociationType.Cardinality cardinality;
	private final boolean isComposition;
	private final Set<CqnElementRef> keyElements;
	/**
	 * Present only for unmanaged associations; managed ones get an empty Optional.
	 */
	private final Optional<CqnPredicate> onCondition;
	private final String doc;

	// internal state

	private CdsAssociationType impl = null;

	private CdsAssociationTypeBuilder(
			List<CdsAnnotation<?>> annotations,
			CdsEntityBuilder target,
			Set<CqnElementRef> keyElements,
			CdsAssociationType.Cardinality cardinality,
			boolean isComposition,
			CqnPredicate onCondition,
			CdsTypeBuilder<?> targetAspect,
			String doc) {

		// Associations are anonymous types, so the qualified name is null and the name empty.
		super(annotations, null, "");
		this.target = target;
		this.cardinality = cardinality;
		this.isComposition = isComposition;
		this.doc = doc;
		this.onCondition = Optional.ofNullable(onCondition);
		this.keyElements = keyElements;
		this.targetAspect = targetAspect;
	}

	/**
	 * Creates a new {@link CdsAssociationTypeBuilder} instance representing a managed association.
	 *
	 * @param annotations      the annotations to associate
	 * @param target           the entity referred by the association
	 * @param keys             the key fields
	 * @param cardinality      the cardinality
	 * @param isComposition    {@code true} if composition, {@code false} if association
	 * @param targetAspect     the target aspect, can be {@code null}
	 * @param doc              the docstring of the association, can be {@code null}
	 * @return a new {@link CdsAssociationTypeBuilder} instance
	 */
	static public CdsAssociationTypeBuilder managed(
			List<CdsAnnotation<?>> annotations,
			CdsEntityBuilder target, Set<CqnElementRef> keys,
			CdsAssociationType.Cardinality cardinality,
			boolean isComposition,
			CdsTypeBuilder<?> targetAspect,
			String doc) {
		return new CdsAssociationTypeBuilder(
				annotations,
				target,
				keys,
				cardinality,
				isComposition,
				null,
				targetAspect,
				doc);
	}

	/**
	 * Creates a new {@link CdsAssociationTypeBuilder} instance representing an unmanaged association.
	 *
	 * @param annotations      the annotations to associate
	 * @param target           the entity referred by the association
	 * @param cardinality      the cardinality
	 * @param isComposition    {@code true} if composition, {@code false} if association
	 * @param onCondition      the predicate expressing the <code>on</code> condition
	 * @param targetAspect     the target aspect, can be {@code null}
	 * @param doc              the docstring of the association, can be {@code null}
	 * @return a new {@link CdsAssociationTypeBuilder} instance
	 */
	static public CdsAssociationTypeBuilder unmanaged(
			List<CdsAnnotation<?>> annotations,
			CdsEntityBuilder target,
			CdsAssociationType.Cardinality cardinality,
			boolean isComposition,
			CqnPredicate onCondition,
			CdsTypeBuilder<?> targetAspect,
			String doc) {
		return new CdsAssociationTypeBuilder(
				annotations,
				target,
				Collections.emptySet(),
				cardinality,
				isComposition,
				onCondition,
				targetAspect,
				doc);
	}

	/**
	 * The qualified name of an association is always <code>null</code>.
	 *
	 * @return <code>null</code>.
	 */
	@Override
	public String getQualifiedName() {
		return null;
	}

	/**
	 * Builds the {@link CdsAssociationType} instance.
	 *
	 * @return the {@link CdsAssociationType} instance
	 */
	@Override
	public CdsAssociationType build() {
		// The result is cached, so repeated calls return the same instance and ignore later
		// changes to target or aspect builders.
		if (impl == null) {
			CqnPredicate newOnCondition = null;
			if (onCondition.isPresent()) {
				newOnCondition = onCondition.get();
			}
			// The instance is cached before the target is built, so a cycle that reaches this
			// association again gets the cached, still target-less instance instead of recursing.
			impl = new CdsAssociationTypeImpl(
				annotations,
				cardinality,
				isComposition,
				newOnCondition,
				keyElements,
				doc);

			if (target != null) {
				((CdsAssociationTypeImpl) impl).setTarget(target.build());
			}

			if (targetAspect != null) {
				((CdsAssociationTypeImpl) impl).setTargetAspect(targetAspect.build());
			}
		}

		return impl;
	}

	/**
	 * An association cannot be an array, so this always returns <code>false</code>.
	 *
	 * @return <code>false</code>.
	 */
	@Override
	public boolean isArrayed() {
		return false;
	}

	/**
	 * An association cannot be structured, so this always returns <code>false</code>.
	 *
	 * @return <code>false</code>.
	 */
	@Override
	public boolean isStructured() {
		return false;
	}

	public static class CardinalityImpl implements CdsAssociationType.Cardinality {

		private final String sourceMax;
		private final String targetMin;
		private final String targetMax;

		CardinalityImpl(String sourceMax, String targetMin, String targetMax) {
			this.sourceMax = sourceMax;
			this.targetMin = targetMin;
			this.targetMax = targetMax;
		}

		public static CdsAssociationType.Cardinality create(String sourceMax, String targetMin, String targetMax) {
			return new CardinalityImpl(sourceMax, targetMin, targetMax);
		}

		@Override
		public String getSourceMax() {
			return sourceMax;
		}

		@Override
		public String getTargetMin() {
			return targetMin;
		}

		@Override
		public String getTargetMax() {
			return targetMax;
		}
	}

	/**
	 * Target and aspect are set after construction so that cyclic models can be built.
	 */
	private static class CdsAssociationTypeImpl extends CdsAnnotatableImpl implements CdsAssociationType {

		private final CdsAssociationType.Cardinality cardinality;
		private final boolean isComposition;
		private final Optional<CqnPredicate> onCondition;
		/**
		 * Key refs are copied into a fresh set, so later changes to the builder's set do not reach
		 * the built type.
		 */
		private final Set<CqnElementRef> keyElements = new LinkedHashSet<>();
		private CdsEntity target;
		private CdsType targetAspect;

		private CdsAssociationTypeImpl(
				Collection<CdsAnnotation<?>> annotations,
				CdsAssociationType.Cardinality cardinality,
				boolean isComposition,
				CqnPredicate onCondition,
				Set<CqnElementRef> keyElements,
				String doc) {

			super(annotations, doc);
			this.cardinality = cardinality;
			this.isComposition = isComposition;
			this.onCondition = Optional.ofNullable(onCondition);
			this.keyElements.addAll(keyElements);
		}

		@Override
		public CdsEntity getTarget() {
			return target;
		}

		private void setTarget(CdsEntity target) {
			this.target = target;
		}

		@Override
		public Optional<CdsType> getTargetAspect() {
			return Optional.ofNullable(targetAspect);
		}

		private void setTargetAspect(CdsType targetAspect) {
			this.targetAspect = targetAspect;
		}

		@Override
		public CdsAssociationType.Cardinality getCardinality() {
			return cardinality;
		}

		@Override
		public boolean isComposition() {
			return isComposition;
		}

		@Override
		public Stream<CqnElementRef> refs() {
			return keyElements.stream();
		}

		@Override
		public Stream<CdsElement> keys() {
			return refs().map(this::element);
		}

		/**
		 * Creates a {@link CdsElement} instance representing an association key.
		 *
		 * @param ref the key as a reference
		 * @return the element
		 */
		private CdsElement element(CqnElementRef ref) {
			// Only single-segment refs resolve against the target; this needs the target to be
			// set.
			if (ref.size() == 1)
				return target.getElement(ref.firstSegment());

			throw new UnsupportedOperationException("Key reference with more than one segment: " + ref);
		}

		/**
		 * Returns the condition of unmanaged associations, {@link Optional#empty()} otherwise.
		 *
		 * @return the condition or {@link Optional#empty()} for managed associations
		 */
		@Override
		public Optional<CqnPredicate> onCondition() {
			return onCondition;
		}

		/**
		 * Returns the kind of the association type, which is {@link CdsKind#TYPE}.
		 *
		 * @return {@link CdsKind#TYPE}
		 */
		@Override
		public CdsKind getKind() {
			return CdsKind.TYPE;
		}

		@Override
		public String getName() {
			return null;
		}

		@Override
		public String getQualifier() {
			return "cds.Association";
		}
	}
}
