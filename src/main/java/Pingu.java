import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Pingu extends MIDlet {
 
	public static Pingu instance;
 
	public Pingu() {
		instance = this;
	}

	// The game, made on the first start; a resume after a pause goes on with it.
	PingCanvas canvas;

	public void startApp() {
        if (canvas == null) canvas = new PingCanvas(Display.getDisplay(this));
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Relies on instance, which the constructor sets; calling it earlier throws a
	 * NullPointerException.
	 */
	public static void exit()
	{ 		
		instance.notifyDestroyed(); 
	}
}
