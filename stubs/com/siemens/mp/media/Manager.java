/*
 * Stand-in for Siemens' com.siemens.mp.media.Manager, which no registry serves: only the member
 * PingCanvas calls.
 */
package com.siemens.mp.media;

public class Manager {

	public static Player createPlayer(String locator) {
		return new Player(locator);
	}
}
