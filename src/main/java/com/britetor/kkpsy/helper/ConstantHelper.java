/*
 * Integer action codes, offset from a shared base value.
 */
package com.britetor.kkpsy.helper;

public class ConstantHelper {
	
	public static final int BASE = 0x100;
	
	public static final int ACTION_SEARCH_WORD = BASE + 1;
	
	
}
