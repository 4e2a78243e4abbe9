package com.sap.cds.ql.cqn;

/**
 * Represents the test whether a string value contains, starts with or ends with a term.
 *
 */
public interface CqnContainmentTest extends CqnPredicate, CqnFunc {

	/**
	 * Where the term is to be found in the value.
	 */
	enum Position {
		START("startswith"), ANY("contains"), END("endswith");

		private final String func;

		Position(String func) {
			this.func = func;
		}

		/**
		 * The name of the function that tests this position.
		 * @return the function name
		 */
		public String func() {
			return func;
		}
	}

	/**
	 * The position of the term.
	 * @return the position
	 */
	Position position();

	/**
	 * The value that is searched.
	 * @return the value
	 */
	CqnValue value();

	/**
	 * The term that is searched for.
	 * @return the term
	 */
	CqnValue term();

	/**
	 * Whether the case is ignored.
	 * @return {@code true} if the test is case insensitive
	 */
	boolean caseInsensitive();

	@Override
	default void accept(CqnVisitor visitor) {
		args().forEach(a -> a.accept(visitor));
		visitor.visit(this);
	}

}
