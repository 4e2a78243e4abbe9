/*
 * Turns the CSN JSON of one association or composition element into a type builder. read walks the
 * node's properties once and collects several things: the composition flag, the target entity, the
 * target aspect (inline or by name), the foreign-key refs, the cardinality, the on-condition and
 * the optional doc. It then returns an unmanaged builder when an on-condition was found and a
 * managed one otherwise. Targets and named aspects are looked up in the shared model builder.
 * Unsupported or unrecognized properties are reported to a class-wide issue collector and reading
 * continues.
 */
package com.sap.cds.reflect.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sap.cds.impl.parser.ExpressionParser;
import com.sap.cds.impl.parser.TokenParser;
import com.sap.cds.ql.cqn.CqnElementRef;
import com.sap.cds.ql.cqn.CqnPredicate;
import com.sap.cds.reflect.CdsAssociationType;
import com.sap.cds.reflect.impl.reader.issuecollector.IssueCollector;
import com.sap.cds.reflect.impl.reader.issuecollector.IssueCollectorFactory;
import com.sap.cds.util.StructuredTypeResolver;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class CdsAssociationReader {

	private static final IssueCollector issueCollector = IssueCollectorFactory.getIssueCollector(CdsAssociationReader.class);

	// Injected components

	private final CdsModelBuilder model;
	private final StructuredTypeResolver structResolver;
	private final CdsModelReader.Config config;

	public CdsAssociationReader(CdsModelReader.Config config, CdsModelBuilder model, StructuredTypeResolver structResolver) {
		this.config = config;
		this.model = model;
		this.structResolver = structResolver;
	}

	public CdsTypeBuilder<? extends CdsAssociationType> read(String path, JsonNode csn) {

		Iterator<Map.Entry<String, JsonNode>> fields = csn.fields();
		boolean isComposition = false;
		CdsEntityBuilder target = null;
		CdsTypeBuilder<?> targetAspect = null;
		CqnPredicate on = null;

		CdsAssociationType.Cardinality cardinality = null;
		// Insertion order is kept and duplicate refs collapse into one entry.
		Set<CqnElementRef> keyElements = new LinkedHashSet<>();

		String doc = null;

		while (fields.hasNext()) {
			final String property = fields.next().getKey();

			// CDS annotations
			if (CdsAnnotationReader.isAnnotation(property)) {
				continue;
			}

			JsonNode value = csn.get(property);

			switch (property) {
			case "type":
				// Any type value other than cds.Composition leaves the element an association.
				isComposition = value.asText().equals("cds.Composition");
				break;

			case "target":
				target = model.getEntity(value.asText());
				break;

			case "targetAspect":
				// An inline aspect definition carries its own elements object; otherwise the value
				// is taken as an aspect name.
				if (value.has("elements")) {
					targetAspect = readTargetAspect(path, value);
				} else {
					targetAspect = model.getAspect(value.asText());
				}
				break;

			case "kind":
			case "keys":
				for (JsonNode n : value) {
					CqnElementRef ref = TokenParser.elementRef(n);
					keyElements.add(ref);
					// Multi-segment key paths are still added to the set but are reported as
					// unsupported.
					if (ref.size() > 1) {
						issueCollector.unsupported(path,
								"The association '%s' has a path as key '%s'.", path, ref);
					}
				}
				break;

			// ignored properties
			case "notNull":
			case "key":
				break;
			case "cardinality":
				// isComposition here only reflects a type property that came earlier in field
				// order, since it drives the sourceMax default.
				cardinality = readCardinality(path, csn.get(property), isComposition);
				break;
			case "on":
				on = ExpressionParser.parsePredicate(value.toString());
				break;
			case "doc":
				if (config.readDocs())
					doc = csn.get(property).asText();
				break;
			default: {
				issueCollector.unrecognized(path,
						"The association '%s' contains an unrecognized property '%s'.", path, property);
			}
			}
		}

		// Without a cardinality property, a composition becomes 1 to 0..1 and an association
		// becomes * to 0..1.
		if (cardinality == null) {
			String srcMax = isComposition ? "1" : "*";
			cardinality = CdsAssociationTypeBuilder.CardinalityImpl.create(srcMax, "0", "1");
		}

		// An on-condition decides the kind, so any collected keys are dropped for unmanaged
		// associations.
		if (on != null) {
			return CdsAssociationTypeBuilder.unmanaged(CdsAnnotationReader.read(config, csn), target, cardinality, isComposition,
					on, targetAspect, doc);
		} else {
			return CdsAssociationTypeBuilder.managed(CdsAnnotationReader.read(config, csn), target, keyElements, cardinality,
					isComposition, targetAspect, doc);
		}
	}

	private CdsTypeBuilder<?> readTargetAspect(String typeName, JsonNode elementValue) {
		// the in-line aspect is marked with kind "aspect" so that it is read as an aspect
	    ((ObjectNode) elementValue).put("kind", "aspect");
	    return CdsModelReader.readType(config, typeName, new ObjectMapper().convertValue(elementValue, JsonNode.class), model, structResolver);
	}

	private static CdsAssociationType.Cardinality readCardinality(String path, JsonNode csn, boolean isComposition) {

		String sourceMax = null;
		// Target bounds default to 0..1 when min or max is absent.
		String targetMin = "0";
		String targetMax = "1";

		Iterator<Map.Entry<String, JsonNode>> fields = csn.fields();
		while (fields.hasNext()) {
			String property = fields.next().getKey();
			switch (property) {
			case "src":
				sourceMax = csn.get(property).asText();
				break;
			case "min":
				targetMin = csn.get(property).asText();
				break;
			case "max":
				targetMax = csn.get(property).asText();
				break;
			default:
				issueCollector.unrecognized(path,
						"The association has a cardinality specification with an unrecognized property '%s'", property);
			}
		}

		// When src is missing, compositions and to-many targets get 1, others get *; for example
		// an association with {max:"*"} yields 1, 0, *.
		if (sourceMax == null) {
			if (isComposition || targetMax.equals("*"))
				sourceMax = "1";
			else
				sourceMax = "*";
		}

		return CdsAssociationTypeBuilder.CardinalityImpl.create(sourceMax, targetMin, targetMax);
	}
}
