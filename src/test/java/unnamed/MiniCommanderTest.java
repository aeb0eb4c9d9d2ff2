/*
 * Drives the MiniCommander MIDlet in MicroEmulator by key presses and checks the first panel's
 * path and selection. It first builds e/docs, holding folder sub and file a.txt, under the
 * emulator's file system root. It then walks into e/ and reopens the parent folder of each item
 * chosen from the path list. Last, it climbs from an empty folder back to the root.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.DisplayAccess;

import emulator.Run;

public class MiniCommanderTest {

    private DisplayAccess display;
    private FileManager manager;

    @Test
    public void pathListOpensParentWithItemSelected() throws Exception {
        File card = new File(System.getProperty("user.home"), ".microemulator/filesystem");
        new File(card, "e/docs/sub").mkdirs();
        new File(card, "e/docs/a.txt").createNewFile();
        display = Run.start("unnamed.MiniCommander");
        manager = (FileManager) Run.await(display, FileManager.class);
        FilePanel panel = manager.panels[0];
        choose(panel.fileList, "e/");
        assertEquals("/e/", panel.path);
        for (String item : new String[] {"/e/docs/a.txt", "/e/docs/sub/"}) {
            Run.key(display, Canvas.KEY_STAR);
            choose(((PathList) Run.await(display, PathList.class)).fileList, item);
            assertEquals(manager, Run.await(display, FileManager.class));
            assertEquals("/e/docs/", panel.path);
            // item.substring(8) drops the eight characters of "/e/docs/", so choosing
            // "/e/docs/sub/" must leave "sub/" selected.
            assertEquals(item.substring(8), panel.fileList.getItem(panel.fileList.selected));
        }
        new File(card, "e/docs/sub/empty").mkdirs();
        choose(panel.fileList, "sub/");
        choose(panel.fileList, "empty/");
        Run.key(display, Canvas.KEY_STAR);
        // Star on an empty folder opens a path list with no items; key -7 then returns to the same
        // manager with the path unchanged.
        assertEquals(0, ((PathList) Run.await(display, PathList.class)).fileList.items.size());
        Run.key(display, -7);
        assertEquals(manager, Run.await(display, FileManager.class));
        assertEquals("/e/docs/sub/empty/", panel.path);
        choose(panel.fileList, "..");
        choose(panel.fileList, "..");
        choose(panel.fileList, "..");
        choose(panel.fileList, "..");
        // Four ".." steps climb out of empty, sub, docs and e to the root, whose path is empty and
        // where e/, the folder just left, is selected.
        assertEquals("", panel.path);
        assertEquals("e/", panel.fileList.getItem(panel.fileList.selected));
    }

    /** Moves the selection down to the item and presses fire. */
    private void choose(FileList list, String item) throws InterruptedException {
        for (int i = 0; !list.getItem(list.selected).equals(item); i++) {
            // Bounds the search, so an item missing from the list fails with its name instead of
            // looping forever.
            assertTrue(item, i < list.items.size());
            Run.key(display, manager.getKeyCode(Canvas.DOWN));
        }
        Run.key(display, manager.getKeyCode(Canvas.FIRE));
    }
}
