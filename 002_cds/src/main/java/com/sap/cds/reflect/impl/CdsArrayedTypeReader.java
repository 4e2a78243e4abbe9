/*
 * Turns a CSN array definition, whose element type lies under "items", into a
 * CdsArrayedTypeBuilder. It either resolves that items type right away or leaves it for the caller
 * to set.
 */
package com.sap.cds.reflect.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.sap.cds.util.StructuredTypeResolver;

public class CdsArrayedTypeReader {

    private final CdsModelReader.Config config;
    private final CdsModelBuilder model;
    private final StructuredTypeResolver structResolver;

    /**
     * Leaves the model and the struct resolver null.
     */
    public CdsArrayedTypeReader(CdsModelReader.Config config) {
        this.config = config;
        this.model = null;
        this.structResolver = null;
    }

    public CdsArrayedTypeReader(CdsModelReader.Config config, CdsModelBuilder model,
                                StructuredTypeResolver structResolver) {
        this.config = config;
        this.model = model;
        this.structResolver = structResolver;
    }
    public CdsArrayedTypeBuilder read(String qualifiedName, JsonNode csn) {
        JsonNode items = csn.get("items");
        // Uses an items type already known to the model if one is found. Otherwise it reads the
        // inline items definition under the array's qualified name.
        CdsTypeBuilder<?> type = CdsModelReader.findType(items, model)
            .orElseGet(
                () ->
                    CdsModelReader.readType(
                        config,  qualifiedName, items, model, structResolver));
        // The array gets an empty simple name.
        return new CdsArrayedTypeBuilder(CdsAnnotationReader.read(config, csn), qualifiedName, "", type);
    }

    /**
     * The items type stays unset, so the caller must call setItemsType before build().
     */
    public CdsArrayedTypeBuilder readWithoutType(String qualifiedName, String name, JsonNode csn) {
        return new CdsArrayedTypeBuilder(CdsAnnotationReader.read(config, csn), qualifiedName, name);
    }
}
