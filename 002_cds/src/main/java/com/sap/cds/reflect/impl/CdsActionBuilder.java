/*
 * Builds CdsAction objects. It passes the bound flag and metadata to CdsOperationBuilder and
 * supplies the two factory hooks that produce bound or unbound action instances. Both hooks share
 * this builder's annotations, qualified name and name, and differ only in whether a binding
 * parameter is kept.
 */
package com.sap.cds.reflect.impl;

import com.sap.cds.reflect.CdsAction;
import com.sap.cds.reflect.CdsAnnotation;
import com.sap.cds.reflect.CdsBoundAction;
import com.sap.cds.reflect.CdsParameter;
import com.sap.cds.reflect.CdsType;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/** Builder class for actions */
public class CdsActionBuilder extends CdsOperationBuilder<CdsAction> {

    CdsActionBuilder(boolean isBound,
                     List<CdsAnnotation<?>> annotations,
                     String qualifiedName, String name, String doc) {
        super(isBound, annotations, qualifiedName, name, doc);
    }

    /**
     * Creates an action that also carries the parameter that binds it to its entity.
     */
    @Override
    protected CdsAction createBound(
            String doc,
            List<CdsParameter> parameters,
            CdsType returnType, CdsParameter bindingParameter) {
        return new CdsBoundActionImpl(annotations, qualifiedName, getName(), doc, parameters,
                returnType, bindingParameter);
    }

    /**
     * Creates an action without a binding parameter.
     */
    @Override
    protected CdsAction createUnbound(String doc, List<CdsParameter> parameters,
                                      CdsType returnType) {
        return new CdsActionImpl(annotations, qualifiedName, getName(), doc, parameters,
                returnType);
    }


    /**
     * Immutable action. Its returnType field comes from CdsOperationImpl.
     */
    private static class CdsActionImpl extends CdsOperationBuilder.CdsOperationImpl
            implements CdsAction {
        private CdsActionImpl(Collection<CdsAnnotation<?>> annotations, String qualifiedName,
                              String name, String doc, List<CdsParameter> parameters,
                              CdsType returnType) {
            super(annotations, qualifiedName, name, doc, parameters, returnType);
        }

        @Override
        public Optional<CdsType> returnType() {
            // A null return type, meaning an action with no result, becomes an empty Optional.
            return Optional.ofNullable(returnType);
        }
    }

    /**
     * Subclass of CdsActionImpl, so a bound action is both a CdsAction and a CdsBoundAction.
     */
    private static class CdsBoundActionImpl extends CdsActionImpl implements CdsBoundAction {
        private final CdsParameter bindingParameter;

        private CdsBoundActionImpl(Collection<CdsAnnotation<?>> annotations, String qualifiedName,
                                   String name, String doc,
                                   List<CdsParameter> parameters, CdsType returnType,
                                   CdsParameter bindingParameter) {
            super(annotations, qualifiedName, name, doc, parameters, returnType);
            this.bindingParameter = bindingParameter;
        }


        @Override
        public CdsParameter getBindingParameter() {
            return bindingParameter;
        }

    }
}
