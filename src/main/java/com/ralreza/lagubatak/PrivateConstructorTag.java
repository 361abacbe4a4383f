/*
 * Token type. Only its package-private byte constructor lets other code create one.
 */
package com.ralreza.lagubatak;

public final class PrivateConstructorTag {
	
	private PrivateConstructorTag() {
		super();
	}
	
	PrivateConstructorTag(byte b) {
		this();
	}
	
}
