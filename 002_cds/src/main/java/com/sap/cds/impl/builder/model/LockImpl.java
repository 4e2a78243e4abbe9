/*
 * Holds a lock mode and an optional wait timeout; the one-argument constructor leaves the timeout
 * null, which timeout() reports as empty and toJson passes as the wait value.
 */
package com.sap.cds.impl.builder.model;

import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.ql.cqn.CqnLock;

import java.util.Optional;

public class LockImpl implements CqnLock {

	private final Integer timeout;
	private final Mode mode;

	public LockImpl(Mode mode, int timeout) {
		this.mode = mode;
		this.timeout = timeout;
	}

	public LockImpl(Mode mode) {
		this.mode = mode;
		this.timeout = null;
	}

	@Override
	public String toJson() {
		Jsonizer waitObject = Jsonizer.object("wait", timeout);
		return waitObject.toJson();
	}

	@Override
	public Mode mode() {
		return mode;
	}

	@Override
	public Optional<Integer> timeout() {
		return Optional.ofNullable(timeout);
	}
}
