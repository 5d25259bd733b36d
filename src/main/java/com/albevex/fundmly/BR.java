/*
 * Declares integer ids for binding variables: 0 for _all and 1 for m.
 */
package com.albevex.fundmly;

public class BR {
	public static final int _all = 0;

	public static final int m = 1;
}
