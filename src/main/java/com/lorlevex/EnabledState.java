/*
 * The two values LorleVexState keeps; ENABLED is its starting value.
 */
package com.lorlevex;

public enum EnabledState {
	ENABLED, DISABLED
}
