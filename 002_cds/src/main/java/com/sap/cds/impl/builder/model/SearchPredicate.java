/*
 * Wraps a free-text search term; its tokens are those of a non-constant string literal, so a null
 * term is rejected with IllegalArgumentException.
 */
package com.sap.cds.impl.builder.model;

import com.sap.cds.ql.cqn.CqnSearchPredicate;
import com.sap.cds.ql.cqn.CqnToken;

import java.util.stream.Stream;

public class SearchPredicate extends AbstractPredicate implements CqnSearchPredicate {

	private final String searchTerm;

	public SearchPredicate(String searchTerm) {
		this.searchTerm = searchTerm;
	}

	@Override
	public String searchTerm() {
		return searchTerm;
	}

	@Override
	public Stream<CqnToken> tokens() {
		return LiteralImpl.val(searchTerm).tokens();
	}
}
