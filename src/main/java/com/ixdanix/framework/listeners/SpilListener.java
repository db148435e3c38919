/*
 * Marker type that Spil casts to its ads, settings or in-game listener.
 */
package com.ixdanix.framework.listeners;

public interface SpilListener {
}
