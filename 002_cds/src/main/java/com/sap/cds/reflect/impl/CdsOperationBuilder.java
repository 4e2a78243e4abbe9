/*
 * Collects parameter builders and a return type for an action or function and turns them into the
 * operation on first build, caching the result. Parameters marked to be ignored are dropped first.
 * For a bound operation the leading parameter typed "$self" is then split off as the binding
 * parameter, and subclasses create the concrete bound or unbound object.
 */
package com.sap.cds.reflect.impl;

import com.sap.cds.reflect.CdsAnnotation;
import com.sap.cds.reflect.CdsArrayedType;
import com.sap.cds.reflect.CdsOperation;
import com.sap.cds.reflect.CdsParameter;
import com.sap.cds.reflect.CdsType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class CdsOperationBuilder<T extends CdsOperation> extends CdsDefinitionBuilder<T> {

	private final List<CdsParameterBuilder> parameters = new ArrayList<>();

	private CdsTypeBuilder<?> returnType;

	protected final String doc;

	private T impl;

	private final boolean isBound;

	protected CdsOperationBuilder(boolean isBound, List<CdsAnnotation<?>> annotations, String qualifiedName, String name, String doc) {
		super(annotations, qualifiedName, name);
		this.doc = doc;
		this.isBound = isBound;
	}

	void addParameters(List<CdsParameterBuilder> params) {
		parameters.addAll(params);
	}

	void setReturnType(CdsTypeBuilder<?> returnType) {
		this.returnType = returnType;
	}

	@Override
	public T build() {
		// Later calls return the same instance, so parameters or a return type added after the
		// first build have no effect.
		if (impl == null) {
			List<CdsParameter> csnParameters = buildParameters();
			CdsType resultType = returnType != null ? returnType.build() : null;
			if (isBound) {
				CdsParameter bindingParameter = buildBindingParameter(csnParameters);
				impl =createBound(doc, csnParameters, resultType, bindingParameter);
			} else {
				impl = createUnbound(doc, csnParameters, resultType);
			}
		}
		return impl;
	}

	private CdsParameter buildBindingParameter(List<CdsParameter> csnParameters) {
		// If every parameter is ignored, there is no binding parameter.
		if (!csnParameters.isEmpty()) {
			CdsParameter firstParameter = csnParameters.get(0);
			// A parameter typed "$self", or an array of "$self", binds; e.g. params (in: $self, x:
			// Integer) give binding parameter in and the list [x], while a first parameter of
			// another type leaves the list whole and the binding null.
			if (firstParameter.getType() != null && isBindingParameter(firstParameter.getType())) {
				csnParameters.remove(0);
				return firstParameter;
			}
		}
		return null;
	}

	private static boolean isBindingParameter(CdsType type) {
		if (type.isArrayed()) {
			return "$self".equals(type.as(CdsArrayedType.class).getItemsType().getName());
		} else {
			return "$self".equals(type.getName());
		}
	}

	protected abstract T createBound(String doc, List<CdsParameter> parameters, CdsType resultType, CdsParameter bindingParameter);

	protected abstract T createUnbound(String doc, List<CdsParameter> parameters, CdsType resultType);

	private List<CdsParameter> buildParameters() {
		// The ignore check gets the parameter's full path: the operation's qualified name, then
		// ".", then the parameter name.
		return parameters.stream().filter(pb -> !pb.toBeIgnored(qualifiedName + "." + pb.getName())).map(CdsParameterBuilder::build)
				.collect(Collectors.toList());
	}

	protected static abstract class CdsOperationImpl extends CdsDefinitionImpl implements CdsOperation {

		private final ArrayList<CdsParameter> parameters = new ArrayList<>();

		protected final CdsType returnType;

		protected CdsOperationImpl(Collection<CdsAnnotation<?>> annotations, String qualifiedName, String name, String doc, List<CdsParameter> parameters,
				CdsType returnType) {
			super(annotations, qualifiedName, name, doc);
			// Copies the given list into its own storage and trims it, so later changes to the
			// given list don't show here.
			this.parameters.addAll(parameters);
			this.parameters.trimToSize();
			this.returnType = returnType;
		}

		@Override
		public Stream<CdsParameter> parameters() {
			return parameters.stream();
		}
	}
}
