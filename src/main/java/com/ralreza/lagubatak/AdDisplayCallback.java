package com.ralreza.lagubatak;

/**
 * Handed to a network that shows an ad in a view group.
 */
public interface AdDisplayCallback {
}
