/*
 * Turns the parameters and return type collected by the operation builder into a CdsFunction.
 * createBound hands off to createUnbound and drops the binding parameter, so bound and unbound
 * functions end up as the same implementation class.
 */
package com.sap.cds.reflect.impl;

import com.sap.cds.reflect.CdsAnnotation;
import com.sap.cds.reflect.CdsFunction;
import com.sap.cds.reflect.CdsParameter;
import com.sap.cds.reflect.CdsType;

import java.util.Collection;
import java.util.List;

/** Builder class for functions */
public class CdsFunctionBuilder extends CdsOperationBuilder<CdsFunction> {

	CdsFunctionBuilder(boolean isBound, List<CdsAnnotation<?>> annotations, String qualifiedName, String name,
			String doc) {
		super(isBound, annotations, qualifiedName, name, doc);
	}

	/**
	 * The binding parameter is not passed on, so a bound function built here holds only its
	 * declared parameters and return type.
	 */
	@Override
	protected CdsFunction createBound(String doc, List<CdsParameter> parameters, CdsType returnType,
			CdsParameter bindingParameter) {
		return createUnbound(doc, parameters, returnType);
	}

	@Override
	protected CdsFunction createUnbound(String doc, List<CdsParameter> parameters, CdsType returnType) {
		return new CdsFunctionImpl(annotations, qualifiedName, getName(), doc, parameters, returnType);
	}

	private static class CdsFunctionImpl extends CdsOperationBuilder.CdsOperationImpl implements CdsFunction {

		private CdsFunctionImpl(Collection<CdsAnnotation<?>> annotations, String qualifiedName, String name, String doc,
				List<CdsParameter> parameters, CdsType returnType) {
			super(annotations, qualifiedName, name, doc, parameters, returnType);
		}

		/**
		 * Returns the returnType field inherited from CdsOperationImpl, as passed in by
		 * createUnbound.
		 */
		@Override
		public CdsType getReturnType() {
			return returnType;
		}
	}
}
