/*
 * Holds one shared PrivateConstructorTag, created once when this class initializes.
 */
package com.ralreza.lagubatak;

final class AccessTagHolder {
	
	public static final PrivateConstructorTag accessTag = new PrivateConstructorTag((byte) 0);
	
}
