import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Pingu extends MIDlet {
 
	public static Pingu instance;
 
	public Pingu() {
		instance = this;
	}

	public void startApp() {
        new PingCanvas(Display.getDisplay(this));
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
