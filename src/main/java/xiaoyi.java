import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class xiaoyi extends MIDlet {

	private MenuCanvas gameScreen;
	private Display display = null;

	public xiaoyi() {
		// quit() reaches the MIDlet through this static field, which is cleared after the MIDlet
		// is destroyed.
		instance = this;
		display = Display.getDisplay(this);
	}

	public final void startApp() throws MIDletStateChangeException {
		// Each call, including a resume after pauseApp, replaces the canvas with a new MenuCanvas.
		gameScreen = new MenuCanvas(display);
		display.setCurrent(gameScreen);
   }
	
	public final void pauseApp() {
	}
	
	public final void destroyApp(boolean arg0) throws MIDletStateChangeException {
		gameScreen = null;
	}

	public static xiaoyi instance;

	/**
	 * destroyApp must run before notifyDestroyed.
	 */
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
