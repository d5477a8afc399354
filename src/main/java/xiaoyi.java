/*
 * The MIDlet entry point. The constructor stores the instance in a static field and gets the
 * Display. startApp creates a MenuCanvas and shows it. The static quit method uses the stored
 * instance to clean up and notify the platform that the MIDlet has been destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class xiaoyi extends MIDlet {

	private MenuCanvas menuCanvas;
	private Display display = null;

	public xiaoyi() {
		instance = this;
		display = Display.getDisplay(this);
	}

	public final void startApp() throws MIDletStateChangeException {
		menuCanvas = new MenuCanvas(display);
		display.setCurrent(menuCanvas);
   }
	
	public final void pauseApp() {
	}
	
	public final void destroyApp(boolean arg0) throws MIDletStateChangeException {
		menuCanvas = null;
	}

	public static xiaoyi instance;

	public final static void quit() {
		try {
			xiaoyi.instance.destroyApp(true);
		} 
		catch (MIDletStateChangeException e) {
		}
		xiaoyi.instance.notifyDestroyed();
		xiaoyi.instance = null;
	}

}
