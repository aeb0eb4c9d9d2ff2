// Stand-in for the MultiME runtime: the display a bundled program sees, that of its own MIDlet.
package multime;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class FakeDisplay {

    private final Display display;

    private FakeDisplay(Display display) {
        this.display = display;
    }

    public static FakeDisplay getDisplay(FakeMIDlet midlet) {
        return new FakeDisplay(Display.getDisplay(midlet));
    }

    public void setCurrent(Displayable next) {
        display.setCurrent(next);
    }

    public Displayable getCurrent() {
        return display.getCurrent();
    }
}
