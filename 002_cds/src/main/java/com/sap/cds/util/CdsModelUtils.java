package com.sap.cds.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.sap.cds.ql.cqn.CqnElementRef;
import com.sap.cds.ql.cqn.CqnReference;
import com.sap.cds.ql.cqn.CqnStructuredTypeRef;
import com.sap.cds.reflect.CdsAssociationType;
import com.sap.cds.reflect.CdsElement;
import com.sap.cds.reflect.CdsEntity;
import com.sap.cds.reflect.CdsModel;
import com.sap.cds.reflect.CdsStructuredType;
import com.sap.cds.reflect.CdsType;

import java.util.ArrayList;
import java.util.List;

/** Helpers to look up model definitions from the CSN and from CQN references. */
public class CdsModelUtils {

	private CdsModelUtils() {
	}

	/**
	 * Returns the doc comment of a CSN definition.
	 *
	 * @param csn the CSN of the definition
	 * @return the text of its {@code doc} property or {@code null} if it has none
	 */
	public static String getDoc(JsonNode csn) {
		JsonNode doc = csn.get("doc");
		return doc == null || doc.isNull() ? null : doc.asText();
	}

	/**
	 * Returns the target entity of a reference, following its path through associations.
	 *
	 * @param model the model
	 * @param ref the reference, starting with the name of an entity
	 * @return the {@link CdsEntity} that the last segment of the reference points to
	 */
	public static CdsEntity entity(CdsModel model, CqnStructuredTypeRef ref) {
		List<CdsEntity> entities = entities(model, ref.segments());
		return entities.get(entities.size() - 1);
	}

	/**
	 * Returns the entity of each segment of a path: the first segment names an entity, each of the
	 * others an association of the entity before it.
	 *
	 * @param model the model
	 * @param segments the segments of the path
	 * @return the {@link CdsEntity entities}, one for each segment in the same order
	 */
	public static List<CdsEntity> entities(CdsModel model, List<? extends CqnReference.Segment> segments) {
		List<CdsEntity> entities = new ArrayList<>(segments.size());
		CdsEntity entity = null;
		for (CqnReference.Segment segment : segments) {
			// An unknown entity or association fails in the model's lookup, which names it.
			entity = entity == null ? model.getEntity(segment.id()) : entity.getTargetOf(segment.id());
			entities.add(entity);
		}
		return entities;
	}

	/**
	 * Returns the element that an element reference points to, following its path through
	 * associations and structured elements.
	 *
	 * @param type the structured type the reference starts from
	 * @param ref the element reference
	 * @return the {@link CdsElement} of the last segment of the reference
	 */
	public static CdsElement element(CdsStructuredType type, CqnElementRef ref) {
		List<? extends CqnReference.Segment> segments = ref.segments();
		CdsStructuredType current = type;
		for (int i = 0; i < segments.size() - 1; i++) {
			CdsType elementType = current.getElement(segments.get(i).id()).getType();
			current = elementType.isAssociation() ? elementType.as(CdsAssociationType.class).getTarget()
					: elementType.as(CdsStructuredType.class);
		}
		return current.getElement(ref.lastSegment());
	}

	/**
	 * Returns {@code true} if the reference points to a context variable such as {@code $user} or
	 * {@code $now}, whose value is known only at runtime.
	 *
	 * @param ref the element reference
	 * @return {@code true} if the reference starts with a context variable
	 */
	public static boolean isContextElementRef(CqnElementRef ref) {
		return ref.firstSegment().startsWith("$");
	}
}
