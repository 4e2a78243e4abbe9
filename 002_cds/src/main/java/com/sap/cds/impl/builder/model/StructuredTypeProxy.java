/*
 * Creates JDK dynamic proxies that implement a caller-supplied StructuredType interface and route
 * every call to a backing StructuredType entity. The handler first matches fixed method names for
 * reference access, inline, filtering, aliasing and exists subqueries. For any other method it
 * switches on the declared return type: Expand results become expand builders, ElementRef results
 * become element references, and StructuredType results become navigation proxies. Remaining calls
 * are invoked reflectively on the entity. Lambdas passed as filters or select items are applied to
 * a fresh proxy over StructuredTypeImpl.builder() instead of over this proxy's entity.
 */
package com.sap.cds.impl.builder.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Streams;
import com.sap.cds.CdsException;
import com.sap.cds.ql.CQL;
import com.sap.cds.ql.CdsName;
import com.sap.cds.ql.ElementRef;
import com.sap.cds.ql.Expand;
import com.sap.cds.ql.Predicate;
import com.sap.cds.ql.Select;
import com.sap.cds.ql.Selectable;
import com.sap.cds.ql.StructuredType;
import com.sap.cds.ql.cqn.CqnExistsSubquery;
import com.sap.cds.ql.cqn.CqnSelect;
import com.sap.cds.reflect.CdsReflectiveOperationException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

public class StructuredTypeProxy {

	private StructuredTypeProxy() {
	}

	/**
	 * Creates a type-safe accessor for a CDS entity or type. The entity / type
	 * name is taken from the {@link CdsName} annotation of the given Java class
	 * or, if the annotation is absent, from the class name without its last
	 * character.
	 * 
	 * @param type
	 *            the Java class for type-safe access
	 * @return the type-safe accessor
	 */
	public static <T extends StructuredType<T>> T create(Class<T> type) {
		// The name comes from Class.getName, so it includes the package; an unannotated
		// com.example.Books_ resolves to "com.example.Books".
		StructuredType<?> entity = StructuredTypeImpl.structuredType(name(type));
		return create(entity, type);
	}

	@SuppressWarnings("unchecked")
	public static <T extends StructuredType<T>> T create(StructuredType<?> entity, Class<T> type) {
		// The proxy implements only the given interface and gets its own handler, so each proxy is
		// bound to exactly one entity.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new ProxyHandler<>(entity, type));
	}

	public static StructuredType<?> entity(Proxy proxy) {
		var handler = Proxy.getInvocationHandler(proxy);
		// Only proxies made by this class carry a ProxyHandler; any other Proxy instance ends in
		// the CdsException below.
		if (handler instanceof ProxyHandler<?> h) {
			return h.entity;
		}
		throw new CdsException("Cannot extract entity from proxy. Proxy is not a StructuredTypeProxy.");
	}

	private static String name(Class<?> type) {
		CdsName anno = type.getAnnotation(CdsName.class);
		// For a nested interface the binary name keeps the "$", so Outer$Books_ becomes
		// "Outer$Books".
		return anno != null ? anno.value() : type.getName().substring(0, type.getName().length() - 1);
	}

	private static class ProxyHandler<T extends StructuredType<T>> implements InvocationHandler {

		/**
		 * The interface the proxy implements; results are wrapped in it again, and lambda
		 * arguments receive a proxy of it.
		 */
		private Class<T> type;
		/**
		 * Every call on the proxy is answered from or forwarded to this entity.
		 */
		private final StructuredType<?> entity;

		private ProxyHandler(StructuredType<?> entity, Class<T> type) {
			this.entity = entity;
			this.type = type;
		}

		/**
		 * Lambdas and getType receive a proxy over StructuredTypeImpl.builder(), not over this
		 * handler's entity.
		 */
		private static <T extends StructuredType<T>> T proxy(Class<T> type) {
			return StructuredTypeProxy.create(StructuredTypeImpl.builder(), type);
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

			// don't dispatch to Java class if it is mapped to CdsModel
			if ("isRef".equals(method.getName())) {
				// These name checks run before the return-type dispatch, so interface methods with
				// these names never reach the generic branch below.
				return true;
			} else if ("asRef".equals(method.getName())) {
				return entity.asRef();
			} else if ("getType".equals(method.getName())) {
				return proxy(type);
			}

			// ensure working methods of StructuredType
			else if ("inline".equals(method.getName()) && args != null) {
				Selectable[] slis = getSelectListItems(args, method.getParameterTypes()[0]);
				return entity.inline(slis);
			} else if ("filter".equals(method.getName()) && method.getParameterCount() == 1) {
				Predicate filter = getFilter(args[0], type);
				// The filtered entity is wrapped in a new proxy; this proxy keeps its unfiltered
				// entity.
				return create(entity.filter(filter), type);
			} else if ("as".equals(method.getName()) && method.getParameterCount() == 1) {
				// The value returned by entity.as is discarded, and the same proxy is returned to
				// the caller.
				entity.as((String) args[0]);
				return proxy;
			} else if ("anyMatch".equals(method.getName()) && method.getParameterCount() == 1) {
				Predicate filter = getFilter(args[0], type);
				return entity.anyMatch(filter);
			} else if ("allMatch".equals(method.getName()) && method.getParameterCount() == 1) {
				Predicate filter = getFilter(args[0], type);
				return entity.allMatch(filter);
			} else if ("matching".equals(method.getName()) && method.getParameterCount() == 1
					&& Map.class == method.getParameterTypes()[0]) {
				Predicate filter = getFilter((Map<?, ?>) args[0]);
				return create(entity.filter(filter), type);
			}

			// don't dispatch to Java class if it is mapped to CdsModel
			else if ("get".equals(method.getName()) || "to".equals(method.getName())) {
				// The interface's Method object is invoked on the entity, which works only if the
				// entity is an instance of the method's declaring class.
				return method.invoke(entity, args);
			}

			else if ("exists".equals(method.getName()) && args != null) {
				// The lambda receives a proxy of the same interface rooted at
				// CqnExistsSubquery.OUTER, so paths it builds address the enclosing query; its
				// select becomes the exists predicate.
				@SuppressWarnings("unchecked") Function<StructuredType<?>, Select<?>> sq = (Function<StructuredType<?>, Select<?>>) args[0];
				StructuredType<?> outer = StructuredTypeImpl.builder().to(CqnExistsSubquery.OUTER);
				T e = StructuredTypeProxy.create(outer, this.type);
				CqnSelect subquery = sq.apply(e);
				return new ExistsSubquery(subquery);
			}

			// dispatch to Java class if it defines non-standard CQN behavior
			else {

				// The order of these checks decides the result when a return type implements more
				// than one of Expand, ElementRef and StructuredType; Expand wins first.
				Class<?> returnType = method.getReturnType();
				if (hasType(returnType, Expand.class)) {

					ExpandBuilder<T> expand = ExpandBuilder.expand(create(entity, type));
					// With no arguments, all elements of the association are expanded; otherwise
					// the first parameter's type decides how the items are converted.
					if (args == null) {
						expand.all();
					} else {
						Selectable[] slis = getSelectListItems(args, method.getParameterTypes()[0]);
						expand.items(Lists.newArrayList(slis));
					}

					return expand;
				}

				else if (hasType(returnType, ElementRef.class)) {
					// The element name comes from @CdsName or the method name, and its Java type
					// from the return type's first generic argument.
					return entity.get(name(method), type(method));
				}

				else if (hasType(returnType, StructuredType.class)) {
					// The association target is named by the method, and the returned proxy
					// implements the method's return type. A single argument is treated as a
					// filter on the target, and it is built against that target interface.
					StructuredType<?> entity = this.entity.to(name(method));
					@SuppressWarnings("unchecked") Class<T> t = (Class<T>) returnType;
					if (method.getParameterCount() == 1) {
						entity = entity.filter(getFilter(args[0], t));
					}
					return create(entity, t);
				}

				else {
					return method.invoke(entity, args);
				}
			}
		}

		private static boolean hasType(Class<?> a, Class<?> b) {
			// True when a is b or a subtype of b.
			return b.isAssignableFrom(a);
		}

		/**
		 * Conversion is chosen by the declared type of the first parameter. Varargs arrive as one
		 * array in args[0], while a single Function parameter streams all of args. For example,
		 * inline(String...) with "title" and "author" yields CQL.get("title") and
		 * CQL.get("author").
		 */
		private Selectable[] getSelectListItems(Object[] args, Class<?> argType) {
			
			Stream<Object> arguments;
			Function<Object, Selectable> converter = SELECTABLE;
			if (argType == Selectable[].class) {
				arguments = Arrays.stream((Selectable[]) args[0]);
			} else if (argType == String[].class) {
				arguments = Arrays.stream((String[]) args[0]);
				converter = STRING;
			} else if (argType == Function[].class) {
				arguments = Arrays.stream((Function<?, ?>[]) args[0]);
				converter = FUNCTION;
			} else if (argType == Function.class) {
				arguments = Arrays.stream(args);
				converter = FUNCTION;
			} else if (argType == Iterable.class) {
				@SuppressWarnings("unchecked") Iterable<Object> items = (Iterable<Object>) args[0];
				// Iterable elements must already be Selectable; the SELECTABLE cast converts them.
				arguments = Streams.stream(items);
				// converter is selectable
			} else if (argType == List.class) {
				@SuppressWarnings("unchecked") List<Object> fns = (List<Object>) args[0];
				arguments = fns.stream();
				converter = FUNCTION;
			} else {
				throw new UnsupportedOperationException("Unsupported argument type: " + argType.getCanonicalName());
			}

			// An empty argument array yields an empty select list.
			return arguments.map(converter).toArray(c -> new Selectable[c]);
		}

		private final static Function<Object, Selectable> SELECTABLE = (s) -> (Selectable) s;
		private final static Function<Object, Selectable> STRING = (s) -> CQL.get(String.class.cast(s));
		/**
		 * This is an instance field, not static like the others, because it reads the handler's
		 * type to build the proxy passed to each function.
		 */
		private final Function<Object, Selectable> FUNCTION = (f) ->  {
			// invoke the custom transformation on the Java class
			@SuppressWarnings("unchecked") Selectable sli = ((Function<StructuredType<?>, Selectable>) f).apply(proxy(type));
			return sli;
		};
		
		

		@SuppressWarnings({ "unchecked", "rawtypes" })
		private Predicate getFilter(Object arg, Class<T> type) {
			// arg must be non-null, since getClass is called on it. An argument that implements
			// both Predicate and Function is used as a Predicate.
			Class<?> argType = arg.getClass();
			if (Predicate.class.isAssignableFrom(argType)) {
				return (Predicate) arg;
			} else if (Function.class.isAssignableFrom(argType)) {
				// invoke the custom transformation on the Java class
				return (Predicate) ((Function) arg).apply(proxy(type));
			} else {
				throw new CdsReflectiveOperationException(
						"Argument '" + arg + "' is not a filter predicate");
			}
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		private Predicate getFilter(Map values) {
			return ExpressionImpl.matching(values);
		}

		private Class<?> type(Method method) {
			// The method's generic return type must be parameterized: ElementRef<String> gives
			// String.class, and ElementRef<List<String>> gives the raw List.class.
			ParameterizedType returnType = (ParameterizedType) method.getGenericReturnType();
			Type type = returnType.getActualTypeArguments()[0];
			if ((type instanceof ParameterizedType)) {
				return (Class<?>) ((ParameterizedType) type).getRawType();
			}
			return (Class<?>) type;
		}

		private String name(Method method) {
			CdsName anno = method.getAnnotation(CdsName.class);
			// Without @CdsName, the Java method name is used as the CDS element name.
			return anno != null ? anno.value() : method.getName();
		}
	}
}
