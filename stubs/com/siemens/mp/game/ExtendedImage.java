/*
 * Stand-in for Siemens' com.siemens.mp.game.ExtendedImage, which no registry serves: only the
 * members PingCanvas calls. blitToScreen draws the wrapped image straight onto MicroEmulator's
 * screen image, then has the emulator repaint that area.
 */
package com.siemens.mp.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

public class ExtendedImage {

	private final Image image;

	public ExtendedImage(Image image) {
		this.image = image;
	}

	// Draws the image at (x, y) of the canvas; the screen image is null until its first repaint.
	public void blitToScreen(int x, int y) {
		J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		Image screen = display.getDisplayImage();
		if (screen == null) return;
		Rectangle canvas = display.getDisplayPaintable();
		screen.getGraphics().drawImage(image, canvas.x + x, canvas.y + y, Graphics.TOP | Graphics.LEFT);
		display.repaint(x, y, image.getWidth(), image.getHeight());
	}
}
