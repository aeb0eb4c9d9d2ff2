/*
 * Starts the file manager under MultiME's FakeMIDlet; the constructor stores the instance in a
 * static field, and each startApp call shows a new FileManager.
 */
package unnamed;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

/**
 * The file manager's start class.
 */
public class MiniCommander extends FakeMIDlet {
	static MiniCommander instance;

	static {
		MultiME.classLoaded("unnamed.MiniCommander");
	}

	public MiniCommander() {
		instance = this;
	}
	public void startApp() {
		FakeDisplay.getDisplay(this).setCurrent(new FileManager());
	}
	public void pauseApp() {}
	public void destroyApp(boolean unconditional) {}
}
