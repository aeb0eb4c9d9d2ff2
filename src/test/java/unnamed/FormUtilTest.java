/*
 * Checks the FormUtil helpers against MicroEmulator: a spacer is added to the form, the item gets
 * the requested layout, and the computed y centres a line of the given font.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import emulator.Run;

public class FormUtilTest {

    @Test
    public void buildsFormItems() throws Exception {
        // Starts a MIDlet first, so the lcdui classes have a running display behind them.
        Run.start("unnamed.MiniCommander");
        Form form = new Form("t");
        StringItem item = new StringItem(null, "x");
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        FormUtil.addSpacer(form, 10, 5);
        // (setItemFont is not checked: MicroEmulator's StringItem keeps no font)
        FormUtil.setItemLayout(item, Item.LAYOUT_CENTER);
        assertTrue(form.get(0) instanceof Spacer);
        assertEquals(Item.LAYOUT_CENTER, item.getLayout());
        int y = FormUtil.getCenteredY(form, font);
        // Centring means the space above and below the line are equal: 2y + font height equals the
        // form height, within 2 for rounding.
        assertEquals(form.getHeight(), 2 * y + font.getHeight(), 2);
    }
}
