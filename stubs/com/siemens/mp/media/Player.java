/*
 * Stand-in for Siemens' com.siemens.mp.media.Player, the phone's speaker, which no registry serves
 * and these machines lack: start() prints the sound's locator on standard output instead.
 */
package com.siemens.mp.media;

public class Player {

	private final String locator;

	Player(String locator) {
		this.locator = locator;
	}

	public void realize() {
	}

	public void prefetch() {
	}

	public void start() {
		System.out.println("sound: " + locator);
	}
}
