/*
 * Six constants, compared by identity like any enum value, that a PlaylistStore operation reports.
 */
package com.ralreza.lagubatak;

/**
 * Progress of a PlaylistStore load or save; CANCELLED is set from another thread to stop it.
 */
public enum StoreState {
	LOADING, LOADED, SAVING, SAVED, FAILED, CANCELLED
}
