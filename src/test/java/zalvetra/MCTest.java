/*
 * Checks zalvetra.MC's mixer canvas through its static fields: RIGHT sets selected to 1, UP raises
 * green by 1, a repeat raises it by 20, and 0 quits, clearing MC.instance.
 */
package zalvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.DisplayAccess;

import emulator.Run;

public class MCTest {

    @Test
    public void mixerStepsWrapsAndQuits() throws Exception {
        DisplayAccess display = Run.start("zalvetra.MC");
        MixerCanvas canvas = (MixerCanvas) Run.await(display, MixerCanvas.class);
        int right = canvas.getKeyCode(Canvas.RIGHT);
        int up = canvas.getKeyCode(Canvas.UP);

        Run.key(display, right);
        assertEquals(1, MixerCanvas.selected);

        display.keyPressed(up);
        Run.settle(display);
        assertEquals(1, MixerCanvas.green);
        display.keyRepeated(up);
        Run.settle(display);
        assertEquals(21, MixerCanvas.green);

        // From 250, a repeat's step of 20 would pass 255, and the value wraps to 0 rather than to
        // 14.
        MixerCanvas.green = 250;
        display.keyRepeated(up);
        Run.settle(display);
        assertEquals(0, MixerCanvas.green);

        Run.key(display, Canvas.KEY_NUM0);
        assertNull(MC.instance);
    }
}
