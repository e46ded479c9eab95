/*
 * An empty class with only a no-argument constructor.
 */
package com.cyvivex.plm.tmpgp;

public class GiantplusErpAdapter {

	public GiantplusErpAdapter() {
	}

}
