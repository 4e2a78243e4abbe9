/*
 * Represents contains, starts-with and ends-with tests as boolean function calls whose function
 * name comes from the position. The argument list is value, then term, with a TRUE literal
 * appended third only for case-insensitive tests. value(), term() and caseInsensitive() read the
 * arguments back by index, so they depend on that order. create sends a Position to the matching
 * factory.
 */
package com.sap.cds.impl.builder.model;

import com.sap.cds.impl.parser.token.CqnBoolLiteral;
import com.sap.cds.ql.cqn.CqnBooleanLiteral;
import com.sap.cds.ql.cqn.CqnContainmentTest;
import com.sap.cds.ql.cqn.CqnValue;
import com.sap.cds.ql.cqn.CqnVisitor;

import java.util.Arrays;
import java.util.List;

public class ContainmentTest extends BooleanFunctionCall implements CqnContainmentTest {

	/**
	 * Appended as the third argument to mark case-insensitive matching; without it, the test is
	 * case-sensitive.
	 */
	private final static CqnBooleanLiteral CASE_INSENSITIVE = CqnBoolLiteral.TRUE;

	private final Position position;

	private ContainmentTest(CqnValue value, Position position, CqnValue term, boolean caseInsensitive) {
		super(position.func(), args(value, term, caseInsensitive));
		this.position = position;
	}

	private static List<? extends CqnValue> args(CqnValue value, CqnValue term, boolean caseInsensitive) {
		// For example, caseInsensitive false gives [value, term] of size 2, which
		// caseInsensitive() then reports as false.
		if (caseInsensitive) {
			return Arrays.asList(value, term, CASE_INSENSITIVE);
		} else {
			return Arrays.asList(value, term);
		}
	}

	public static ContainmentTest create(Position position, CqnValue value, CqnValue term, boolean caseInsensitive) {
		// ANY, START and END each map to one factory; any other position throws
		// UnsupportedOperationException.
		switch (position) {
		case ANY:
			return contains(value, term, caseInsensitive);
		case START:
			return startsWith(value, term, caseInsensitive);
		case END:
			return endsWith(value, term, caseInsensitive);
		default:
			throw new UnsupportedOperationException("Position '" + position + "' is not supported");
		}
	}

	public static ContainmentTest startsWith(CqnValue value, CqnValue term, boolean caseInsensitive) {
		return new ContainmentTest(value, Position.START, term, caseInsensitive);
	}

	public static ContainmentTest startsWith(CqnValue value, CqnValue term) {
		return startsWith(value, term, false);
	}

	public static ContainmentTest contains(CqnValue value, CqnValue term) {
		return contains(value, term, false);
	}

	public static ContainmentTest contains(CqnValue value, CqnValue term, boolean caseInsensitive) {
		return new ContainmentTest(value, Position.ANY, term, caseInsensitive);
	}

	public static ContainmentTest endsWith(CqnValue value, CqnValue term, boolean caseInsensitive) {
		return new ContainmentTest(value, Position.END, term, caseInsensitive);
	}

	public static ContainmentTest endsWith(CqnValue value, CqnValue term) {
		return endsWith(value, term, false);
	}

	@Override
	public CqnValue value() {
		return args().get(0);
	}

	@Override
	public CqnValue term() {
		return args().get(1);
	}

	@Override
	public boolean caseInsensitive() {
		// The flag is read from the stored literal rather than a field, so it follows the argument
		// list; three arguments ending in TRUE give true.
		if (args().size() > 2) {
			return args().get(2).asLiteral().asBoolean().value();
		} else {
			return false;
		}
	}

	@Override
	public void accept(CqnVisitor visitor) {
		// Calls the CqnContainmentTest default accept rather than the one inherited from the
		// superclass.
		CqnContainmentTest.super.accept(visitor);
	}

	@Override
	public Position position() {
		return position;
	}

}
