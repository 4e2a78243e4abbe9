/*
 * Exposes an expression as its token list, whose size is its length.
 */
package com.sap.cds.ql.impl;

import com.sap.cds.ql.cqn.CqnToken;

import java.util.List;

public interface Xpr {

	List<CqnToken> xpr();
	
	default int length() {
		return xpr().size();
	}
}
