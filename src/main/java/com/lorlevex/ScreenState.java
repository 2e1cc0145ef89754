/*
 * Values for LorleVexState's screen state; TEL, MAILTO and GEO mark links opened in other apps.
 */
package com.lorlevex;

public enum ScreenState {
	DEFAULT, INBOX, VIEW, SHARE, TEL, MAILTO, GEO
}
