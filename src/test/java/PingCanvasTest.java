/*
 * Drives the Pingu MIDlet in a headless MicroEmulator and checks its PingCanvas by reading and
 * setting the canvas's fields directly. Keys go either through the emulator's display access or
 * straight to keyPressed. The tests run in name order and depend on the game state the previous
 * step left. waitFor polls a condition against a five-second limit, pixel reads one colour, and
 * assertArtLoaded checks image fields by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Plays the game in MicroEmulator without a window, one step of play a test, in the order a
 * player meets them: the tests share one running game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PingCanvasTest {

	static PingCanvas canvas;

	@BeforeClass
	public static void startHost() throws InterruptedException {
		Headless.main(new String[] {"--appclassloader", "system", "Pingu"});
		// current() stays null until the MIDlet sets its canvas, so the display is polled before
		// the field is filled.
		waitFor("the game's canvas", () -> current() != null);
		canvas = current();
	}

	static PingCanvas current() {
		// The cast throws if anything other than a PingCanvas is current.
		return (PingCanvas) Display.getDisplay(Pingu.instance).getCurrent();
	}

	static void key(int code) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// The deadline is checked before each 1 ms sleep, so a missed state fails with its name
		// instead of hanging.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(1);
		}
	}

	static void assertArtLoaded(PingCanvas c) throws IllegalAccessException {
		// Only fields that hold an Image or an Image array are checked, each array element on its
		// own; fields of other types pass untouched.
		for (Field f : PingCanvas.class.getDeclaredFields()) {
			Object value = f.get(c);
			if (value instanceof Image[]) {
				for (Image image : (Image[]) value) assertNotNull(f.getName(), image);
			} else if (f.getType() == Image.class) {
				assertNotNull(f.getName(), value);
			}
		}
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Masking drops the alpha byte, so an opaque yellow 0xffffff00 compares as 0xffff00.
		return rgb[0] & 0xffffff;
	}

	@Test
	public void step1StartStandsThenLooks() throws Exception {
		assertArtLoaded(canvas);
		assertEquals(0, canvas.state);
		waitFor("look", () -> canvas.state == 1);
		// A resume after a pause goes on with the same game and starts no second one.
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		// The pause lets a second canvas appear if the resume were to start one, which assertSame
		// would then catch.
		Thread.sleep(100);
		assertSame(canvas, current());
		assertEquals(1, canvas.state);
	}

	@Test
	public void step2RoundTakesOffAndSlides() throws Exception {
		waitFor("look", () -> canvas.state == 1);
		key('5');
		// The first key starts the fall; the second is pressed shortly after y reaches 49 and
		// should give a landing well past x 1000.
		waitFor("fall", () -> canvas.state == 2 && canvas.y == 49);
		Thread.sleep(25);
		key('5');
		waitFor("flight", () -> canvas.state == 3);
		waitFor("slide", () -> canvas.state == 4);
		waitFor("result", () -> canvas.state == 5);
		assertFalse(canvas.crashed);
		assertTrue("x " + canvas.x, canvas.x > 1000);
		// Corner (1, 1) of the result image is expected to be 0xffff00. Any other colour in the 28
		// by 12 area from (2, 2) counts as drawn digits.
		assertEquals(0xffff00, pixel(canvas.result, 1, 1));
		boolean digits = false;
		for (int x = 2; x < 30; x++)
			for (int y = 2; y < 14; y++) digits |= pixel(canvas.result, x, y) != 0xffff00;
		assertTrue("distance drawn", digits);
	}

	@Test
	public void step3PlayAgainResets() throws Exception {
		waitFor("result", () -> canvas.state == 5);
		key('5');
		waitFor("reset", () -> canvas.state == 0);
		assertEquals(0, canvas.x);
		assertEquals(7, canvas.y);
	}

	@Test
	public void step4LateKeyMissesTakeOff() throws Exception {
		waitFor("look", () -> canvas.state == 1);
		key('5');
		// A key after y passes 60 ends the round with no flight, so x stays 0.
		waitFor("late fall", () -> canvas.state == 2 && canvas.y > 60);
		key('5');
		waitFor("result", () -> canvas.state == 5);
		assertEquals(0, canvas.x);
	}

	@Test
	public void step5PaintWithoutExtendedImageDrawsBackBuffer() {
		Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
		// The flag is cleared only for this one paint and then restored. Back-buffer pixel (103,
		// 79) must then appear shifted by left and top on the screen.
		canvas.hasExtendedImage = false;
		canvas.paint(screen.getGraphics());
		canvas.hasExtendedImage = true;
		assertEquals(pixel(canvas.back_buffer, 103, 79), pixel(screen, canvas.left + 103, canvas.top + 79));
	}

	@Test
	public void step6BlackAndWhiteDisplayLoadsBwArt() throws Exception {
		canvas.running = false;
		J2SEDeviceDisplay device = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		// Colour is off only while the constructor runs, so the new canvas picks the
		// black-and-white art. Pixel (0, 0) of its stand image is then black.
		device.setIsColor(false);
		PingCanvas bw = new PingCanvas(canvas.display);
		device.setIsColor(true);
		assertFalse(bw.colorDisplay);
		assertArtLoaded(bw);
		assertEquals(0, pixel(bw.ping_stand, 0, 0));
	}

	@Test
	public void step7ClearKeyLeaves() throws Exception {
		PingCanvas current = current();
		key(-12);
		// Both the game loop and the MIDlet must give way after the key.
		waitFor("the loop to stop", () -> !current.running);
		waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() != Pingu.instance);
	}

	// The first canvas's loop is stopped by step 6, so its keys are handled here alone.
	@Test
	public void step8TakeOffSpeedDependsOnHeight() {
		// At y 44 the launch is steep: vy must be at most -72 and vx at most 104. At y 58, vx must
		// be at least 117.
		fallAt(44);
		assertEquals(3, canvas.state);
		assertTrue("vy " + canvas.vy, canvas.vy <= -72);
		assertTrue("steep launch loses vx " + canvas.vx, canvas.vx <= 104);
		assertEquals(canvas.vx / 12, canvas.x);
		fallAt(58);
		assertEquals(3, canvas.state);
		assertTrue("flat launch keeps vx " + canvas.vx, canvas.vx >= 117);
	}

	@Test
	public void step9OnlyFirstKeyOfFallCounts() {
		fallAt(30);
		assertEquals(2, canvas.state);
		// The fall's first key records its y in keyY. Moving y to 50 and pressing again must leave
		// both keyY and the state unchanged.
		assertEquals(canvas.y, canvas.keyY);
		int y = canvas.y;
		canvas.y = 50;
		canvas.keyPressed('5');
		assertEquals(2, canvas.state);
		assertEquals(y, canvas.keyY);
	}

	// A key in the fall with y set, at the frame's deadline so only the -2 to 1 jitter is added.
	static void fallAt(int y) {
		canvas.state = 2;
		canvas.keyY = 0;
		canvas.x = 0;
		canvas.y = y;
		canvas.vy = 40;
		canvas.time = System.currentTimeMillis() + 50;
		canvas.keyPressed('5');
	}
}
