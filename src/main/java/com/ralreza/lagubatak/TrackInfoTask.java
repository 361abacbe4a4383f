/*
 * Lets a screen hold any track-info fetch under one type and stop it with a single call.
 */
package com.ralreza.lagubatak;

/**
 * A running track-info fetch that the screens keep so they can cancel it; AsyncTask's
 * cancel(boolean) implements it.
 */
public interface TrackInfoTask {

	boolean cancel(boolean mayInterruptIfRunning);
}
