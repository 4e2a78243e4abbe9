package com.sap.cds.reflect.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.sap.cds.reflect.CdsAction;
import com.sap.cds.reflect.CdsFunction;
import com.sap.cds.util.CdsModelUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds a collection of bound action and function builders from {@link JsonNode} instances.
 *
 */
public class CdsBoundOperationReader  {

	// The reference to the actions
	private final List<CdsOperationBuilder<CdsAction>> actionList = new ArrayList<>();
	
	// The reference to the functions
	private final List<CdsOperationBuilder<CdsFunction>> functionList = new ArrayList<>();

	private final CdsModelReader.Config config;

	/**
	 * Put the action/function builders into the corresponding List.
	 *
	 * @param config the reader configuration
	 * @param csn the {@link JsonNode} to read
	 */
	public CdsBoundOperationReader(CdsModelReader.Config config, JsonNode csn) {
		
		this.config = config;
		// Without an "actions" node both lists stay empty.
		if(csn.has("actions")) {
			csn.get("actions").fields().forEachRemaining(this::addToList);
		}
		
	}

	/**
	 * Entries whose "kind" is missing or neither "action" nor "function" are skipped silently.
	 */
	private void addToList(Map.Entry<String, JsonNode> defEntry) {
		final String defName = defEntry.getKey();
		final JsonNode defCsn = defEntry.getValue();
		
		final JsonNode kind = defCsn.get("kind");
		if(kind != null) {
			if(kind.asText().equals("action")) {
				// Bound operations use the same name as local and qualified name.
				CdsOperationBuilder<CdsAction> action = new CdsActionBuilder(true,
						CdsAnnotationReader.read(config, defCsn), defName, defName, 
						config.readDocs() ? CdsModelUtils.getDoc(defCsn) : null
					);
				actionList.add(action);
			}
			if(kind.asText().equals("function")) {
				CdsOperationBuilder<CdsFunction> function = new CdsFunctionBuilder(true,
						CdsAnnotationReader.read(config, defCsn), defName, defName, 
						config.readDocs() ? CdsModelUtils.getDoc(defCsn) : null
					);
				functionList.add(function);
			}
		}		
	}

	/**
	 * Returns the list of {@link CdsOperationBuilder} for Actions
	 * 
	 * @return a {@link List} of {@link CdsOperationBuilder} for Actions
	 */
	public List<CdsOperationBuilder<CdsAction>> getActions() {
		// The internal list is returned, so callers changing it change this reader's state.
		return this.actionList;
	}

	/**
	 * Returns the list of {@link CdsOperationBuilder} for Functions
	 * 
	 * @return a {@link List} of {@link CdsOperationBuilder} for Functions
	 */
	public List<CdsOperationBuilder<CdsFunction>> getFunctions() {
		return this.functionList;
	}

}
