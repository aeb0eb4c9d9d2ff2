// Stand-in for the MultiME runtime: each bundled program's MIDlet. It is a real MIDlet, so that
// MicroEmulator starts every program's start class directly.
package multime;

import javax.microedition.midlet.MIDlet;

public abstract class FakeMIDlet extends MIDlet {
}
