package com.sap.cds.reflect;

/** Exception is thrown if an operation could not be found in the {@link CdsModel model}. */
public class CdsOperationNotFoundException extends CdsReflectiveOperationException {
    /**
     * The definition is transient, so after serialization only the message, name and kind survive
     * and getDefinition may return null.
     */
    private static final long serialVersionUID = 1L;

    private final String operationName;
    private final transient CdsDefinition definition;
    private final CdsKind kind;

    public CdsOperationNotFoundException(
            CdsKind kind, String operationName, CdsDefinition definition) {
        // The message is formatted from the definition, so a null definition fails here with a
        // NullPointerException.
        super(
                String.format(
                        "No %s with name '%s' in '%s'",
                        kind, operationName, definition.getQualifiedName()));
        this.definition = definition;
        this.operationName = operationName;
        this.kind = kind;
    }

    /**
     * Returns the operation name.
     *
     * @return the operation name.
     */
    public String getOperationName() {
        return operationName;
    }

    /**
     * Returns the definition where the operation has been searched for.
     *
     * @return the definition where the operation has been searched for.
     */
    public CdsDefinition getDefinition() {
        return definition;
    }

    /**
     * Returns the {@link CdsKind}.
     *
     * @return {@link CdsKind} of the operation.
     */
    public CdsKind getKind() {
        return kind;
    }
}
