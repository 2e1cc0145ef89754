/*
 * Implemented by views that re-check connectivity and then show or hide themselves.
 */
package com.lorlevex;

/**
 * A view whose visibility follows the network state.
 */
public interface NetworkController {
	void updateVisibility();
}
