package com.sap.cds.reflect.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sap.cds.impl.parser.ExpressionParser;
import com.sap.cds.ql.cqn.CqnSelect;
import com.sap.cds.reflect.CdsBaseType;
import com.sap.cds.reflect.CdsKind;
import com.sap.cds.reflect.CdsModel;
import com.sap.cds.reflect.impl.reader.issuecollector.IssueCollector;
import com.sap.cds.reflect.impl.reader.issuecollector.IssueCollectorFactory;
import com.sap.cds.util.CdsModelUtils;
import com.sap.cds.util.StructuredTypeResolver;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

/**
 * Reads a CDS model from its compiled CSN (JSON). The definitions are read in two passes: the first
 * registers the entities and aspects, so that associations can refer to targets defined later or
 * cyclically; the second reads their elements and all other definitions. The named types are read
 * in between, so that every definition that uses one reuses it, whatever the order.
 */
public class CdsModelReader implements CdsModel.Reader {

	private static final IssueCollector issueCollector = IssueCollectorFactory.getIssueCollector(CdsModelReader.class);
	private static final ObjectMapper jackson = new ObjectMapper();
	private static final String SELF = "$self";

	private final Config config;

	/**
	 * Creates the reader with the default {@link Config}, as {@link CdsModel#read(String)} finds it.
	 */
	public CdsModelReader() {
		this(Config.DEFAULT);
	}

	public CdsModelReader(Config config) {
		this.config = config;
	}

	/**
	 * What the reader keeps beside the definitions.
	 */
	public static class Config {

		/**
		 * Neither docs nor <i>@UI.</i> annotations.
		 */
		public static final Config DEFAULT = new Config(false, false);

		private final boolean readDocs;
		private final boolean includeUIAnnotations;

		public Config(boolean readDocs, boolean includeUIAnnotations) {
			this.readDocs = readDocs;
			this.includeUIAnnotations = includeUIAnnotations;
		}

		/**
		 * @return {@code true} if the <i>doc</i> of the definitions is kept.
		 */
		public boolean readDocs() {
			return readDocs;
		}

		/**
		 * @return {@code true} if the annotations starting with <i>@UI.</i> are kept.
		 */
		public boolean includeUIAnnotations() {
			return includeUIAnnotations;
		}
	}

	@Override
	public CdsModel readCsn(InputStream csn) {
		try {
			return read(jackson.readTree(csn));
		} catch (IOException e) {
			throw new InvalidCsnException("The CSN is not valid JSON", e);
		}
	}

	@Override
	public CdsModel readCsn(String csn) {
		try {
			return read(jackson.readTree(csn));
		} catch (IOException e) {
			throw new InvalidCsnException("The CSN is not valid JSON", e);
		}
	}

	@SuppressWarnings("unchecked")
	private CdsModel read(JsonNode csn) {
		Map<String, Object> meta = csn.has("meta") ? jackson.convertValue(csn.get("meta"), Map.class) : Collections.emptyMap();
		JsonNode version = csn.has("$version") ? csn.get("$version") : csn.path("version").path("csn");
		CdsModelBuilder model = CdsModelBuilder.create(meta, version.isMissingNode() ? null : version.asText());
		JsonNode definitions = csn.path("definitions");
		StructuredTypeResolver structResolver = new StructuredTypeResolver(config, definitions, model);

		definitions.fields().forEachRemaining(d -> register(d.getKey(), d.getValue(), model));
		definitions.fieldNames().forEachRemaining(structResolver::resolve);
		definitions.fields().forEachRemaining(d -> read(d.getKey(), d.getValue(), model, structResolver));
		return model.build();
	}

	private void register(String qualifiedName, JsonNode csn, CdsModelBuilder model) {
		String kind = csn.path("kind").asText();
		if (kind.equals("entity")) {
			JsonNode query = csn.has("projection") ? jackson.createObjectNode().set("SELECT", csn.get("projection")) : csn.get("query");
			CdsEntityBuilder entity = new CdsEntityBuilder(CdsAnnotationReader.read(config, csn), qualifiedName,
					csn.path("abstract").asBoolean(), query, csn.has("projection"), doc(csn));
			model.addEntity(entity);
		} else if (kind.equals("aspect")) {
			model.addAspect(CdsStructuredTypeReader.create(config, qualifiedName, csn));
		}
	}

	private void read(String qualifiedName, JsonNode csn, CdsModelBuilder model, StructuredTypeResolver structResolver) {
		String kind = csn.path("kind").asText();
		switch (kind) {
		case "service":
			model.addService(new CdsServiceBuilder(CdsAnnotationReader.read(config, csn), qualifiedName));
			break;
		case "entity":
			CdsEntityBuilder entity = model.getEntity(qualifiedName);
			if (entity != null) {
				readEntity(entity, csn, model, structResolver);
			}
			break;
		case "aspect":
			CdsTypeBuilder<?> aspect = model.getAspect(qualifiedName);
			if (aspect != null) {
				((CdsStructuredTypeBuilder<?>) aspect).addElements(
						CdsStructuredTypeReader.readElementList(config, qualifiedName, csn, model, structResolver));
			}
			break;
		case "type":
			// already read, before the other definitions
			break;
		case "event":
			model.addEvent(CdsEventReader.read(config, qualifiedName, "", csn, model, structResolver));
			break;
		case "action":
			model.addAction(readOperation(CdsOperationReader.readAction(config, qualifiedName, "", csn), qualifiedName, csn, model, structResolver));
			break;
		case "function":
			model.addFunction(readOperation(CdsOperationReader.readFunction(config, qualifiedName, "", csn), qualifiedName, csn, model, structResolver));
			break;
		case "context":
			break;
		default:
			issueCollector.unrecognized(qualifiedName, "The definition '%s' has an unrecognized kind '%s'.", qualifiedName, kind);
		}
	}

	private void readEntity(CdsEntityBuilder entity, JsonNode csn, CdsModelBuilder model, StructuredTypeResolver structResolver) {
		String qualifiedName = entity.getQualifiedName();
		entity.addElements(CdsStructuredTypeReader.readElementList(config, qualifiedName, csn, model, structResolver));
		entity.addParameters(CdsOperationReader.readParameterList(config, qualifiedName, csn, model, structResolver));
		CdsBoundOperationReader bound = new CdsBoundOperationReader(config, csn);
		JsonNode actions = csn.path("actions");
		bound.getActions().forEach(a -> readOperation(a, qualifiedName + "." + a.getName(), actions.get(a.getName()), model, structResolver));
		bound.getFunctions().forEach(f -> readOperation(f, qualifiedName + "." + f.getName(), actions.get(f.getName()), model, structResolver));
		entity.addActions(bound.getActions());
		entity.addFunctions(bound.getFunctions());
	}

	private <T extends CdsOperationBuilder<?>> T readOperation(T operation, String path, JsonNode csn, CdsModelBuilder model,
			StructuredTypeResolver structResolver) {
		operation.addParameters(CdsOperationReader.readParameterList(config, path, csn, model, structResolver));
		operation.setReturnType(CdsOperationReader.readReturnType(config, csn, model, structResolver));
		return operation;
	}

	private String doc(JsonNode csn) {
		return config.readDocs() ? CdsModelUtils.getDoc(csn) : null;
	}

	/**
	 * Finds the named type that a CSN node refers to with "type" in the definitions read so far.
	 *
	 * @param csn the CSN of an element, parameter, items or return type
	 * @param model the model
	 * @return the builder of the type, or {@link Optional#empty()}
	 */
	public static Optional<CdsTypeBuilder<?>> findType(JsonNode csn, CdsModelBuilder model) {
		JsonNode type = csn.get("type");
		return type == null ? Optional.empty() : model.findType(type.asText());
	}

	/**
	 * Reads the type that a CSN node declares: an association or composition, an arrayed, structured,
	 * enum or simple type, or a named type that is read from the definitions if needed.
	 *
	 * @param config the reader configuration
	 * @param qualifiedName the qualified name of a type definition, or the path of an inline type
	 * @param csn the CSN of the type, element, parameter, items or return type
	 * @param model the model
	 * @param structResolver the resolver of named types
	 * @return the builder of the type
	 * @throws InvalidCsnException if the type is missing or unknown
	 */
	public static CdsTypeBuilder<?> readType(Config config, String qualifiedName, JsonNode csn, CdsModelBuilder model,
			StructuredTypeResolver structResolver) {
		String type = csn.has("type") ? csn.get("type").asText() : null;
		if ("cds.Association".equals(type) || "cds.Composition".equals(type)) {
			return new CdsAssociationReader(config, model, structResolver).read(qualifiedName, csn);
		}
		if (csn.has("items")) {
			return new CdsArrayedTypeReader(config, model, structResolver).read(qualifiedName, csn);
		}
		if (csn.has("elements")) {
			return CdsStructuredTypeReader.read(config, qualifiedName, csn, model, structResolver);
		}
		if (type == null) {
			throw new InvalidCsnException(String.format("The type of '%s' is missing.", qualifiedName));
		}
		if (SELF.equals(type)) {
			// the binding parameter of a bound action or function
			return new CdsStructuredTypeBuilder<>(Collections.emptyList(), SELF, "", CdsKind.TYPE, null);
		}
		CdsBaseType baseType;
		if (type.startsWith("cds.")) {
			baseType = CdsSimpleTypeReader.baseType(type);
		} else {
			CdsTypeBuilder<?> named = model.findType(type).or(() -> structResolver.resolve(type))
					.orElseThrow(() -> new InvalidCsnException(String.format("The type '%s' of '%s' is unknown.", type, qualifiedName)));
			// a type definition or enum derived from a simple type gets its own name or values
			if (!(named instanceof CdsSimpleTypeBuilder) || !(csn.has("kind") || csn.has("enum"))) {
				return named;
			}
			baseType = ((CdsSimpleTypeBuilder) named).getBaseType();
		}
		if (csn.has("enum")) {
			return CdsEnumTypeReader.read(config, csn.get("enum"), CdsAnnotationReader.read(config, csn), qualifiedName, "",
					baseType, Collections.emptyMap());
		}
		return CdsSimpleTypeReader.read(config, csn.has("kind") ? qualifiedName : type, baseType, csn);
	}

	/**
	 * Reads the query of a view or projection.
	 *
	 * @param query the query in CQN, such as <code>{"SELECT": {"from": ...}}</code>
	 * @return the {@link CqnSelect}
	 */
	static CqnSelect readQuery(JsonNode query) {
		return ExpressionParser.parseSelect(query);
	}
}
