/*
 * Makes toString of each subclass return its JSON form.
 */
package com.sap.cds.impl.parser.token;

import com.sap.cds.JSONizable;

public abstract class AbstractJSONizable implements JSONizable {

	@Override
	public String toString() {
		return toJson();
	}

}
