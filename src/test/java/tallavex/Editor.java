package tallavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.microemu.DisplayAccess;

import emulator.Run;

/** Drives the editor for the effect and selection tests: a 16x16 white picture, the grids, menus and boxes. */
class Editor {

    /**
     * Palette indices in 3-3-2: WHITE is index 255 and RED is 7*32 = 224.
     */
    static final byte WHITE = -1, BLACK = 0, RED = (byte) 224;

    DisplayAccess display;
    byte[][] before;

    static Editor started;

    /** The editor, started once for the test class's methods. */
    static Editor start() throws Exception {
        // One running program is shared by the class's tests, so each test resets the picture
        // itself.
        if (started == null) {
            started = new Editor();
            started.display = TallaVexTest.toEditor();
        }
        return started;
    }

    /** White 16x16 picture, black at (5,5), red at (7,7); black foreground, red background; all selected. */
    void picture() throws Exception {
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                EditorCanvas.pixels[x][y] = WHITE;
            }
        }
        EditorCanvas.pixels[5][5] = BLACK;
        EditorCanvas.pixels[7][7] = RED;
        EditorCanvas.curColor = BLACK;
        EditorCanvas.altColor = RED;
        // Resets a palette a previous test left inverted.
        EditorCanvas.initPalette();
        EditorCanvas.selectAll();
        // The snapshot that undo() compares with.
        before = copy();
    }

    /** The picture on the inverted palette: white shows black and black white. */
    void invertedPicture() throws Exception {
        picture();
        PaintCanvas.invertPalette();
    }

    static byte[][] copy() {
        // Only the 16x16 area is copied, so larger pictures are compared only there.
        byte[][] c = new byte[16][];
        for (int x = 0; x < 16; x++) {
            c[x] = new byte[16];
            System.arraycopy(EditorCanvas.pixels[x], 0, c[x], 0, 16);
        }
        return c;
    }

    /** '*' or '#', then the grid's cell. */
    void grid(int key, int cell) throws Exception {
        Run.key(display, key);
        Run.await(display, ToolGridCanvas.class);
        // Lets the grid paint, so selectedIndex is current.
        Run.settle(display);
        for (int i = 0; ToolGridCanvas.selectedIndex != cell; i++) {
            assertTrue(i < 20);
            // The grid has 5 cells a row: down (-2) moves to another row, right (-4) moves along
            // it. The loop is bounded at 20 presses.
            Run.key(display, ToolGridCanvas.selectedIndex / 5 != cell / 5 ? -2 : -4);
        }
        Object grid = display.getCurrent();
        Run.key(display, -7);
        leave(grid);
    }

    /** The item of the menu shown (RIGHT opens the commands menu, the effects grid's Add.effs the effects menu). */
    void menu(int item) throws Exception {
        ListMenuCanvas menu = (ListMenuCanvas) Run.await(display, ListMenuCanvas.class);
        Run.settle(display);
        for (int i = 0; UiPainter.getCursorIndex(menu.menuState) != item; i++) {
            assertTrue(i < 20);
            Run.key(display, -2);
        }
        Run.key(display, -7);
        leave(menu);
    }

    void box(int value) throws Exception {
        ValueBox box = (ValueBox) Run.await(display, ValueBox.class);
        box.setString(Integer.toString(value));
        // Sends the OK command directly, with the label from Strings entry 15.
        display.commandAction(new Command(Strings.get(15), Command.OK, 1), box);
        leave(box);
    }

    /** Options: the first or the second choice. */
    void option(boolean first) throws Exception {
        Object options = Run.await(display, Options.class);
        // Up (-1) switches between the two choices.
        if (Options.firstChosen != first) {
            Run.key(display, -1);
        }
        Run.key(display, -7);
        leave(options);
    }

    /** Waits until the screen has gone and the one after it has painted. */
    void leave(Object screen) throws Exception {
        for (int i = 0; display.getCurrent() == screen; i++) {
            assertTrue(i < 500);
            Thread.sleep(10);
        }
        Run.settle(display);
        Run.settle(display);
    }

    /** The "press any key" notice of the worker, then back in the editor. A key released on the
     *  worker's screen before its first paint may have run it already. */
    void run() throws Exception {
        // Waits up to 2 s for the notice. If it never comes, the operation has already run or
        // shows none.
        for (int i = 0; i < 200 && !(display.getCurrent() instanceof PaintCanvas); i++) {
            Thread.sleep(10);
        }
        if (display.getCurrent() instanceof PaintCanvas) {
            // 5 dismisses the notice.
            Run.key(display, 53);
        }
        Run.await(display, EditorCanvas.class);
        Run.settle(display);
    }

    void key(int code) throws Exception {
        Run.key(display, code);
    }

    void await(Class screen) throws Exception {
        Run.await(display, screen);
        Run.settle(display);
    }

    /** Moves the editor's cursor with 4, 6, 2 and 8 to the picture's (x, y). */
    void cursor(int x, int y) throws Exception {
        // The picture position is the view cursor plus the scroll. 6 and 4 move right and left, 8
        // and 2 move down and up.
        for (int i = 0; EditorCanvas.viewCursorX + EditorCanvas.scrollX != x; i++) {
            assertTrue(i < 40);
            Run.key(display, EditorCanvas.viewCursorX + EditorCanvas.scrollX < x ? 54 : 52);
        }
        for (int i = 0; EditorCanvas.viewCursorY + EditorCanvas.scrollY != y; i++) {
            assertTrue(i < 40);
            Run.key(display, EditorCanvas.viewCursorY + EditorCanvas.scrollY < y ? 56 : 50);
        }
    }

    /** Select from the '#' grid, then 5 on two opposite corners. */
    void select(int x1, int y1, int x2, int y2) throws Exception {
        grid('#', 0);
        cursor(x1, y1);
        Run.key(display, 53);
        cursor(x2, y2);
        Run.key(display, 53);
    }

    void expect(int x, int y, byte value) {
        assertEquals("(" + x + "," + y + ")", value, EditorCanvas.pixels[x][y]);
    }

    /** Each {x, y, value}; then up undoes. */
    void expectAndUndo(int[][] checks) throws Exception {
        for (int[] c : checks) {
            expect(c[0], c[1], (byte) c[2]);
        }
        undo();
    }

    /** Up undoes: the picture is as before the operation. */
    void undo() throws Exception {
        Run.key(display, -1);
        // Only the 16x16 area is compared.
        assertArrayEquals(before, copy());
    }
}
