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
        a canvas = (a) Run.await(display, a.class);
        int right = canvas.getKeyCode(Canvas.RIGHT);
        int up = canvas.getKeyCode(Canvas.UP);

        Run.key(display, right);
        assertEquals(1, a.selected);

        display.keyPressed(up);
        Run.settle(display);
        assertEquals(1, a.green);
        display.keyRepeated(up);
        Run.settle(display);
        assertEquals(21, a.green);

        a.green = 250;
        display.keyRepeated(up);
        Run.settle(display);
        assertEquals(0, a.green);

        Run.key(display, Canvas.KEY_NUM0);
        assertNull(MC.instance);
    }
}
