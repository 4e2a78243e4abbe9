/*
 * Base builder that gathers CDS annotations before the definition is built. It also decides
 * whether the annotation calm.runtime.ignore excludes the artifact from the model, logging a
 * warning when it does.
 */
package com.sap.cds.reflect.impl;

import com.sap.cds.reflect.CdsAnnotatable;
import com.sap.cds.reflect.CdsAnnotation;
import com.sap.cds.reflect.impl.reader.issuecollector.IssueCollector;
import com.sap.cds.reflect.impl.reader.issuecollector.IssueCollectorFactory;

import java.util.ArrayList;
import java.util.List;

public abstract class CdsAnnotableBuilder<T extends CdsAnnotatable> {
    private static final IssueCollector issueCollector =
            IssueCollectorFactory.getIssueCollector(CdsAnnotableBuilder.class);

    /**
     * The leading @ is stripped because stored annotation names have no @ (see
     * CdsAnnotationImpl.annotation).
     */
    private static final String IGNORE = "@calm.runtime.ignore".substring(1);

    protected final List<CdsAnnotation<?>> annotations;

    /**
     * Copies the given list, so later annotation() calls never change the caller's list.
     */
    CdsAnnotableBuilder(List<CdsAnnotation<?>> annotations) {
        this.annotations = new ArrayList<>();
        this.annotations.addAll(annotations);
    }

    public CdsAnnotableBuilder<T> annotation(CdsAnnotation<?> a) {
        annotations.add(a);
        return this;
    }

    /**
     * True if any annotation named calm.runtime.ignore has the value true; the value is cast to
     * Boolean. Each call that returns true logs one warning for the given path.
     */
    boolean toBeIgnored(String path) {
        boolean toBeIgnored =
                annotations.stream()
                        .anyMatch(a -> IGNORE.equals(a.getName()) && (Boolean) a.getValue());
        if (toBeIgnored) {
            issueCollector.warning(
                    path,
                    "The artifact '%s' is annotated with %s and is excluded from the CDS model. This"
                            + " could lead to an inconsistent model.",
                    path,
                    "@calm.runtime.ignore");
        }
        return toBeIgnored;
    }

}
