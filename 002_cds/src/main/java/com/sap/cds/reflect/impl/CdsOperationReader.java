/*
 * Creates builders for actions and functions and reads their parameter lists and return types from
 * the JSON model. readAction and readFunction build unbound operations that carry only annotations
 * and doc. readParameterList and readReturnType produce the parts that CdsOperationBuilder accepts
 * through addParameters and setReturnType.
 */
package com.sap.cds.reflect.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.sap.cds.CdsException;
import com.sap.cds.impl.parser.TokenParser;
import com.sap.cds.reflect.CdsAction;
import com.sap.cds.reflect.CdsFunction;
import com.sap.cds.reflect.CdsType;
import com.sap.cds.reflect.impl.reader.issuecollector.IssueCollector;
import com.sap.cds.reflect.impl.reader.issuecollector.IssueCollectorFactory;
import com.sap.cds.util.CdsModelUtils;
import com.sap.cds.util.StructuredTypeResolver;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CdsOperationReader {

	private static final Logger logger = LoggerFactory.getLogger(CdsOperationReader.class);

    private static final IssueCollector issueCollector = IssueCollectorFactory.getIssueCollector(CdsOperationReader.class);

	private CdsOperationReader() {
	}

	public static CdsOperationBuilder<CdsAction> readAction(CdsModelReader.Config config, String qualifiedName, String name, JsonNode csn) {
		return new CdsActionBuilder(false, CdsAnnotationReader.read(config, csn), qualifiedName, name,
				config.readDocs() ? CdsModelUtils.getDoc(csn) : null);
	}

	public static CdsOperationBuilder<CdsFunction> readFunction(CdsModelReader.Config config, String qualifiedName, String name, JsonNode csn) {
		return new CdsFunctionBuilder(false, CdsAnnotationReader.read(config, csn), qualifiedName, name,
				config.readDocs() ? CdsModelUtils.getDoc(csn) : null);
	}

	/**
	 * Returns an empty list when the node has no "params"; otherwise it returns one builder per
	 * readable parameter, in the model's order.
	 */
	public static List<CdsParameterBuilder> readParameterList(CdsModelReader.Config config, String name, JsonNode jsonStructuredType, CdsModelBuilder model,
			StructuredTypeResolver structResolver) {
		List<CdsParameterBuilder> paramList = new LinkedList<>();
		if (jsonStructuredType.has("params")) {
			JsonNode params = jsonStructuredType.get("params");

			Iterator<Map.Entry<String, JsonNode>> fields = params.fields();
			while (fields.hasNext()) {
				Map.Entry<String, JsonNode> next = fields.next();
                JsonNode field = next.getValue();
                String paramName = next.getKey();
                try {
                    // Types not found in the model are read inline with an empty path.
                    CdsTypeBuilder<?> type = CdsModelReader.findType(field, model).orElseGet(() -> CdsModelReader.readType(config, "", field, model, structResolver));
                    // The default value is resolved later, when the parameter is built, so it can
                    // be parsed against the built type.
                    Function<CdsType, Object> defValProvider = t -> TokenParser.defaultValue(field.get("default"), t);
                    // A missing "notNull" counts as false.
                    boolean notNull = Optional.ofNullable(field.get("notNull")).map(n -> n.asBoolean(false)).orElse(false);
                    paramList.add(new CdsParameterBuilder(CdsAnnotationReader.read(config, field), paramName, type, defValProvider,
                            config.readDocs() ? CdsModelUtils.getDoc(field) : null, notNull));
                } catch (InvalidCsnException e) {
                    // A parameter whose type can't be read is logged and recorded as an error
                    // under "operation.param". It is then skipped, and the remaining parameters
                    // are still read.
                    String pathToElement = name + "." + paramName;
                    logger.debug(pathToElement + ": ", e);
                    issueCollector.error(pathToElement, e.getMessage());
                }
			}
		}
		return paramList;
	}

	public static CdsTypeBuilder<?> readReturnType(CdsModelReader.Config config, JsonNode jsonStructuredType, CdsModelBuilder model, StructuredTypeResolver structResolver) {
		// A function must declare "returns" and throws CdsException without one, with the kind
		// matched case-insensitively; any other kind without "returns", such as an action, yields
		// null.
		if (jsonStructuredType.has("returns")) {
			JsonNode returns = jsonStructuredType.get("returns");
			return CdsModelReader.findType(returns, model).orElseGet(() -> CdsModelReader.readType(config, "", returns, model, structResolver));
		} else if (jsonStructuredType.get("kind").asText().equalsIgnoreCase("function")) {
			throw new CdsException("Missing return type function. Please add the return type in the CDS model.");
		} else {
			return null;
		}
	}
}
