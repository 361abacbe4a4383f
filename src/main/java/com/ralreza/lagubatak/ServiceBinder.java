/*
 * Holds one object in a Binder so that a client binding in the same process can take it back
 * through getService.
 */
package com.ralreza.lagubatak;

import android.os.Binder;

/**
 * Hands a bound service's own instance to its connections.
 */
public class ServiceBinder<T> extends Binder {

	private final T service;

	public ServiceBinder(T service) {
		this.service = service;
	}

	public T getService() {
		return service;
	}

}
