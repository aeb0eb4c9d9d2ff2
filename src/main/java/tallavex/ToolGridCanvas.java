/*
 * Lets the user pick one of 15 items on a five-by-three grid in one of three modes, stores the
 * pick in an EditorCanvas field and returns to the editor. The static mode chooses the label set
 * in labels, the grid image, and the EditorCanvas field that is read on the first paint and
 * written on commit. The first paint of each instance works out the cell layout from screenWidth
 * and screenHeight, draws every cell and sets the cursor. Later paints only move the highlight
 * frame, using prevSelected to erase the old one. The arrow keys and the digits 1, 3, 7 and 9 move
 * the cursor through the move methods, which wrap within the grid.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;
import multime.misc.PublicKeys;

public class ToolGridCanvas extends Canvas implements CommandListener, PublicKeys {

    /**
     * The screen size. It drives all the layout in paint and the clip reset after each cell.
     */
    static int screenWidth;
    static int screenHeight;
    /**
     * The cell pitch and the grid origin. They are worked out on an instance's first paint and
     * reused by every later frame drawing.
     */
    static int cellWidth;
    static int cellHeight;
    static int gridX;
    static int gridY;
    /**
     * The cursor cell, 0..14, in row-major order: its column is selectedIndex % 5 and its row is
     * selectedIndex / 5.
     */
    static int selectedIndex;
    /**
     * The cell whose frame was last drawn in orange. paint redraws that frame in grey before
     * drawing the new one, so the grid itself need not be repainted.
     */
    static int prevSelected;

    /**
     * A static counter shared by the three cell-drawing loops in paint.
     */
    static int itemIndex;
    /**
     * Must be 0, 1 or 2, and must be set before an instance's first paint, because the grid and
     * the starting cursor are chosen only then.
     */
    static int mode;
    /**
     * Indexed [language][mode][item]: two languages, three modes and 15 items each. The full text
     * goes in the title, and off platform 2 its first two characters go in the cell.
     */
    static String[][][] labels;
    /**
     * This is an instance field, so each new ToolGridCanvas draws the whole grid again on its
     * first paint.
     */
    boolean needsInit = true;
    /**
     * Holds one title icon for each mode, indexed by mode.
     */
    static Image[] icons;

    static {
        MultiME.classLoaded("tallavex.n");
        // staticClinitSuperClone builds this same table again after staticSuperCleaningRoutine has
        // set it to null.
        labels = new String[][][] {
                    {{"Карандаш", "Кисть", "Инвертор", "Заливка",
                      "Заливка 2", "Линия", "Эллипс", "Круг", "Эллипс 2", "Круг 2",
                      "Рамка", "Кывадрат", "Полилиния", "Треугольник", "Текст"
                     },
                     {"Uni-палитра", "Сглаживание", "Огранка", "Градиент",
                      "Цветность", "Контраст", "Яркость", "Цвет", "Гамма",
                      "Доп.эффекты", "Сканлайн 2x", "3D", "Обрисовка", "Тень",
                      "Свечение"
                     },
                     {"Выделить", "Снять выд-ние", "Вырезать", "Копировать",
                      "Вставить", "Очистить", "Закрасить", "Обратить всё",
                      "Обратить", "Спецвставка", "Сдвиг", "Дубликат", "Мозаика",
                      "Отразить", "Повернуть"
                     }
                    },
                    {{"Pen", "Brush", "Invertor", "Fill", "Fill 2", "Line", "Circle",
                      "Fill circle", "Circle 2", "Fill circle 2", "Frame", "Fill frame",
                      "Polyline", "Triangle", "Text"
                     },
                     {"Uni-palette", "Blur", "Bevel", "Gradient", "Colorizer", "Contrast",
                      "Brightness", "Color", "Gamma", "Add.effs", "Scanline 2x", "3D",
                      "Stroke", "Shadow", "Glow"
                     },
                     {"Select", "Deselect", "Cut", "Copy", "Paste", "Clear sel", "Fill sel",
                      "PalInvert", "Invert", "SuperPaste", "Shift", "Duplicate", "Tile",
                      "Mirror", "Rotate"
                     }
                    }
        };

        icons = new Image[3];
    }
    
    public ToolGridCanvas() {
        try {
            // platform type 2 runs in full-screen mode
            if (MainCanvas.getPlatform() == 2) {
                setFullScreenMode(true);
            }
        } catch (Exception e) {
        }
        
        try {
            setupCommands();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupCommands()
        throws Exception {
        setCommandListener(this);
    }

    /**
     * No commands are added in setupCommands, so this only passes events on to MultiME.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (MultiME.previewCommandAction(this, command, displayable)) {
            return;
        }
    }

    protected void paint(Graphics g) {
        if (needsInit) {
            needsInit = false;

            UiPainter.drawTitleBarIcon(g, "", icons[mode]);
            UiPainter.drawTwoLabelBar(g, Strings.get(190),
                    true,
                    Strings.get(240), true);

            // Layout for a 128 by 160 screen: cellWidth = 123/5 = 24, cellHeight = 132/3 = 44,
            // gridX = 13 + 28/8 = 16 and gridY = 24 + 80/5 = 40. Item 7, at column 2 and row 1,
            // then has its 16-pixel cell at (56, 76).
            cellWidth = (screenWidth - 5) / 5;
            cellHeight = (screenHeight - 28) / 3;
            gridX = 13 + (screenWidth - 100) / 8;
            gridY = 24 + (screenHeight - 80) / 5;

            if (mode == 0) {
                for (itemIndex = 0; itemIndex < 15; itemIndex++) {
                    // Each cell is drawn through a 16 by 16 clip. clipRect intersects with the
                    // current clip, so without the reset to the full screen after each cell, every
                    // later cell would be clipped away.
                    g.clipRect(gridX - 8 + cellWidth * (itemIndex % 5), gridY - 8 + (cellHeight * (itemIndex / 5)),
                            16,
                            16);
                    // On platform 2 the grid image is a sheet of 16-pixel icons. It is drawn
                    // 16*column pixels left of the cell and 16*row pixels above it, so the clip
                    // shows the icon at that column and row; for column 2 the visible part starts
                    // at x 32 in the sheet.
                    if (MainCanvas.getPlatform() == 2) {
                        g.drawImage(EditorCanvas.toolGridImages[0],
                                gridX - 8 + (cellWidth - 16) * (itemIndex % 5),
                                gridY - 8 + ((cellHeight - 16) * (itemIndex / 5)),
                                Graphics.LEFT | Graphics.TOP);
                    } else {
                        // Other platforms draw the same generic icon in every cell and put the
                        // first two characters of the item's label over it, so each label needs at
                        // least two characters.
                        g.drawImage(FileBrowser.icons[2], gridX - 8 + cellWidth *
                                (itemIndex % 5), gridY - 8 + ((cellHeight) * (itemIndex / 5)), Graphics.LEFT | Graphics.TOP);
                        UiPainter.drawShadowTextSmall(g,
                                labels[Strings.language][mode][itemIndex].substring(0, 2),
                                gridX + (cellWidth) * (itemIndex % 5),
                                gridY - 6 + ((cellHeight) * (itemIndex / 5)), Graphics.TOP | Graphics.HCENTER,
                                0, 0,
                                0, false);
                    }
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
                // Each mode starts the cursor on the item last chosen in that mode, which is
                // stored in a EditorCanvas field. That field must be in 0..14, since it indexes
                // labels and the grid.
                selectedIndex = EditorCanvas.tool;
            }

            if (mode == 1) {
                for (itemIndex = 0; itemIndex < 15; itemIndex++) {
                    g.clipRect(gridX - 8 + cellWidth * (itemIndex % 5), gridY - 8 + (cellHeight * (itemIndex / 5)),
                            16,
                            16);
                    if (MainCanvas.getPlatform() == 2) {
                        g.drawImage(EditorCanvas.effectGridImages[0],
                                gridX - 8 + (cellWidth - 16) * (itemIndex % 5),
                                gridY - 8 + ((cellHeight - 16) * (itemIndex / 5)),
                                Graphics.LEFT | Graphics.TOP);
                    } else {
                        g.drawImage(FileBrowser.icons[2], gridX - 8 + cellWidth *
                                (itemIndex % 5), gridY - 8 + ((cellHeight) * (itemIndex / 5)), Graphics.LEFT | Graphics.TOP);
                        UiPainter.drawShadowTextSmall(g,
                                labels[Strings.language][mode][itemIndex].substring(0, 2),
                                gridX + (cellWidth) * (itemIndex % 5),
                                gridY - 6 + ((cellHeight) * (itemIndex / 5)), Graphics.TOP | Graphics.HCENTER,
                                0, 0,
                                0, false);
                    }
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
                // The cursor starts the same way as in mode 0, but from the effect field.
                selectedIndex = EditorCanvas.chosenEffect;
            }

            if (mode == 2) {
                for (itemIndex = 0; itemIndex < 15; itemIndex++) {
                    g.clipRect(gridX - 8 + cellWidth * (itemIndex % 5), gridY - 8 + (cellHeight * (itemIndex / 5)),
                            16,
                            16);
                    if (MainCanvas.getPlatform() == 2) {
                        g.drawImage(EditorCanvas.selectionGridImages[0],
                                gridX - 8 + (cellWidth - 16) * (itemIndex % 5),
                                gridY - 8 + ((cellHeight - 16) * (itemIndex / 5)),
                                Graphics.LEFT | Graphics.TOP);
                    } else {
                        g.drawImage(FileBrowser.icons[2], gridX - 8 + cellWidth *
                                (itemIndex % 5), gridY - 8 + ((cellHeight) * (itemIndex / 5)), Graphics.LEFT | Graphics.TOP);
                        UiPainter.drawShadowTextSmall(g,
                                labels[Strings.language][mode][itemIndex].substring(0, 2),
                                gridX + (cellWidth) * (itemIndex % 5),
                                gridY - 6 + ((cellHeight) * (itemIndex / 5)), Graphics.TOP | Graphics.HCENTER,
                                0, 0,
                                0, false);
                    }

                    g.setClip(0, 0, screenWidth, screenHeight);
                }

                selectedIndex = EditorCanvas.chosenSelectionOp;
            }
            // Starting prevSelected at the cursor means the first erase below lands on the cell
            // that is about to be drawn orange.
            prevSelected = selectedIndex;
        }

        // labels is indexed [Strings.language][mode][item]. Strings.language must be 0 or 1, mode 0..2 and
        // selectedIndex 0..14, or this throws.
        UiPainter.drawTitleBarIconPlain(g, labels[Strings.language][mode][selectedIndex],
                icons[mode]);
        // The grey 0xC4 frame erases the old one, then the new one is drawn in orange. A 17-pixel
        // frame that starts one pixel outside the cell surrounds the 16-pixel icon.
        g.setColor(0xC4, 0xC4, 0xC4);
        g.drawRoundRect(gridX - 8 - 1 + (prevSelected % 5) * cellWidth,
                gridY - 8 - 1 + (prevSelected / 5) * cellHeight, 17, 17, 5, 5);
        prevSelected = selectedIndex;
        g.setColor(255, 128, 60);
        g.drawRoundRect(gridX - 8 - 1 + (prevSelected % 5) * cellWidth,
                gridY - 8 - 1 + (prevSelected / 5) * cellHeight, 17, 17, 5, 5);
    }

    /**
     * Wraps within the row. From 4 the step gives 5, a multiple of 5, so the cursor goes back to
     * 0; from 14 it goes to 10.
     */
    public void moveRight() {
        selectedIndex++;
        if ((selectedIndex % 5) == 0) {
            selectedIndex = selectedIndex - 5;
        }
    }

    /**
     * Column 0 wraps to column 4 of the same row, so 5 becomes 9.
     */
    public void moveLeft() {
        if ((selectedIndex % 5) == 0) {
            selectedIndex = selectedIndex + 4;
        } else {
            selectedIndex--;
        }
    }

    /**
     * Wraps within the column: 2 becomes -3 and then 12.
     */
    public void moveUp() {
        selectedIndex = selectedIndex - 5;
        if (selectedIndex < 0) {
            selectedIndex = selectedIndex + 15;
        }
    }

    /**
     * Wraps within the column: 12 becomes 17 and then 2.
     */
    public void moveDown() {
        selectedIndex = selectedIndex + 5;
        if (selectedIndex > 14) {
            selectedIndex = selectedIndex - 15;
        }
    }
    
    /**
     * Key events are passed to MultiME, and the underscore methods hold this screen's own key
     * handling.
     */
    public void keyPressed(int keyCode) { MultiME.globalKeyPressed(this, keyCode); }
    public void keyRepeated(int keyCode) { MultiME.globalKeyRepeated(this, keyCode); }
    public void keyReleased(int keyCode) { MultiME.globalKeyReleased(this, keyCode); }

    /**
     * Sets up again the static state made by the class initializer, including labels and icons,
     * which staticSuperCleaningRoutine sets to null.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("tallavex.n");
        labels = new String[][][] {
                    {{"Карандаш", "Кисть", "Инвертор", "Заливка",
                      "Заливка 2", "Линия", "Эллипс", "Круг", "Эллипс 2", "Круг 2",
                      "Рамка", "Кывадрат", "Полилиния", "Треугольник", "Текст"
                     },
                     {"Uni-палитра", "Сглаживание", "Огранка", "Градиент",
                      "Цветность", "Контраст", "Яркость", "Цвет", "Гамма",
                      "Доп.эффекты", "Сканлайн 2x", "3D", "Обрисовка", "Тень",
                      "Свечение"
                     },
                     {"Выделить", "Снять выд-ние", "Вырезать", "Копировать",
                      "Вставить", "Очистить", "Закрасить", "Обратить всё",
                      "Обратить", "Спецвставка", "Сдвиг", "Дубликат", "Мозаика",
                      "Отразить", "Повернуть"
                     }
                    },
                    {{"Pen", "Brush", "Invertor", "Fill", "Fill 2", "Line", "Circle",
                      "Fill circle", "Circle 2", "Fill circle 2", "Frame", "Fill frame",
                      "Polyline", "Triangle", "Text"
                     },
                     {"Uni-palette", "Blur", "Bevel", "Gradient", "Colorizer", "Contrast",
                      "Brightness", "Color", "Gamma", "Add.effs", "Scanline 2x", "3D",
                      "Stroke", "Shadow", "Glow"
                     },
                     {"Select", "Deselect", "Cut", "Copy", "Paste", "Clear sel", "Fill sel",
                      "PalInvert", "Invert", "SuperPaste", "Shift", "Duplicate", "Tile",
                      "Mirror", "Rotate"
                     }
                    }
        };

        icons = new Image[3];
    }
    

    public void __keyPressed(int keyCode) {
        // The left soft key or back leaves the grid and returns to the editor without storing the
        // highlighted item.
        if ((keyCode == EditorCanvas.keySoftLeft | keyCode == EditorCanvas.keyBack)) {
            EditorCanvas.repaintAll = true;
            TallaVex.display.setCurrent(TallaVex.editor);
        }

        // The right soft key, 5 or fire commits the highlighted item into the EditorCanvas field for
        // the current mode, then returns to the editor. In mode 0 this also resets clickCount and
        // sets penDown and keepTrail.
        if ((keyCode == EditorCanvas.keySoftRight | keyCode == KEY_NUM5 | keyCode == EditorCanvas.keyFire)) {

            // Only mode 0 resets the pen state as well. Modes 1 and 2 store the index together
            // with a commandToken.
            if (mode == 0) {
                EditorCanvas.tool = selectedIndex;
                EditorCanvas.clickCount = 0;
                EditorCanvas.penDown = true;
                EditorCanvas.keepTrail = true;
            }
            if (mode == 1) {
                EditorCanvas.chosenEffect = selectedIndex;
                // In modes 1 and 2, commandToken is also set to a name for the chosen item. These
                // names are separate from the labels table and do not always match its text.
                if (selectedIndex == 0) {
                    EditorCanvas.commandToken = "Uni-Палитра";
                }

                if (selectedIndex == 1) {
                    EditorCanvas.commandToken = "Сглаживание";
                }

                if (selectedIndex == 2) {
                    EditorCanvas.commandToken = "Огранка";
                }

                if (selectedIndex == 3) {
                    EditorCanvas.commandToken = "Градиент";
                }

                if (selectedIndex == 4) {
                    EditorCanvas.commandToken = "Цветность";
                }

                if (selectedIndex == 5) {
                    EditorCanvas.commandToken = "Контраст";
                }

                if (selectedIndex == 6) {
                    EditorCanvas.commandToken = "Яркость";
                }

                if (selectedIndex == 7) {
                    EditorCanvas.commandToken = "Цвет";
                }

                if (selectedIndex == 8) {
                    EditorCanvas.commandToken = "Гамма";
                }

                if (selectedIndex == 9) {
                    EditorCanvas.commandToken = "Эффекты";
                }

                if (selectedIndex == 10) {
                    EditorCanvas.commandToken = "Сканлайн";
                }

                if (selectedIndex == 11) {
                    EditorCanvas.commandToken = "3D";
                }

                if (selectedIndex == 12) {
                    EditorCanvas.commandToken = "Обрисовка";
                }

                if (selectedIndex == 13) {
                    EditorCanvas.commandToken = "Тень";
                }

                if (selectedIndex == 14) {
                    EditorCanvas.commandToken = "Свечение";
                }
            }
            if (mode == 2) {
                EditorCanvas.chosenSelectionOp = selectedIndex;
                if (selectedIndex == 0) {
                    EditorCanvas.commandToken = "Выделить";
                }

                if (selectedIndex == 1) {
                    EditorCanvas.commandToken = "C\u043d\u044f\u0442\u044c \u0432\u044b\u0434-\u0435";
                }

                if (selectedIndex == 2) {
                    EditorCanvas.commandToken = "Вырезать";
                }

                if (selectedIndex == 3) {
                    EditorCanvas.commandToken = "Копировать";
                }

                if (selectedIndex == 4) {
                    EditorCanvas.commandToken = "Вставить";
                }

                if (selectedIndex == 5) {
                    EditorCanvas.commandToken = "Очистить";
                }

                if (selectedIndex == 6) {
                    EditorCanvas.commandToken = "Закрасить";
                }

                if (selectedIndex == 7) {
                    EditorCanvas.commandToken = "Обратить всё";
                }

                if (selectedIndex == 8) {
                    EditorCanvas.commandToken = "Обратить";
                }

                if (selectedIndex == 9) {
                    EditorCanvas.commandToken = "Спецвставка";
                }

                if (selectedIndex == 10) {
                    EditorCanvas.commandToken = "Сдвиг";
                }

                if (selectedIndex == 11) {
                    EditorCanvas.commandToken = "Дубликат";
                }

                if (selectedIndex == 12) {
                    EditorCanvas.commandToken = "Мозаика";
                }

                if (selectedIndex == 13) {
                    EditorCanvas.commandToken = "Отразить";
                }

                if (selectedIndex == 14) {
                    EditorCanvas.commandToken = "Повернуть";
                }
            }

            // All three modes return the same way: repaintAll asks for a full redraw, then the
            // editor becomes the current screen.
            EditorCanvas.repaintAll = true;
            TallaVex.display.setCurrent(TallaVex.editor);
        }

        // These checks are separate if statements rather than else-if, so every test runs for each
        // key, including after a commit has already switched back to the editor.
        if (getGameAction(keyCode) == Canvas.RIGHT) {
            moveRight();
            repaint();
            serviceRepaints();
        }

        if (getGameAction(keyCode) == Canvas.LEFT) {
            moveLeft();
            repaint();
            serviceRepaints();
        }

        if (getGameAction(keyCode) == Canvas.UP) {
            moveUp();
            repaint();
            serviceRepaints();
        }

        if (getGameAction(keyCode) == Canvas.DOWN) {
            moveDown();
            repaint();
            serviceRepaints();
        }

        // The star key in mode 1 and the pound key in mode 2 pick an extra action that has no grid
        // cell. The action is identified only by commandToken.
        if (mode == 1 & keyCode == KEY_STAR) {
            // chosenEffect is not changed here, nor chosenSelectionOp in the pound case below, so
            // the grid's starting cell on the next visit stays the same.
            EditorCanvas.commandToken = "Широкий экран";
            EditorCanvas.repaintAll = true;
            TallaVex.display.setCurrent(TallaVex.editor);
        }

        if (mode == 2 & keyCode == KEY_POUND) {
            EditorCanvas.commandToken = "Центровка";
            EditorCanvas.repaintAll = true;
            TallaVex.display.setCurrent(TallaVex.editor);
        }

        // Digits 1, 3, 7 and 9 move diagonally by combining one vertical and one horizontal step,
        // each wrapping on its own. From 0, key 1 goes up to 10 and then left to 14.
        if (keyCode == KEY_NUM1) {
            moveUp();
            moveLeft();
            repaint();
            serviceRepaints();
        }

        // From 4, key 3 goes up to 14 (4 - 5 + 15) and then right to 10, since 15 is a multiple of
        // 5.
        if (keyCode == KEY_NUM3) {
            moveUp();
            moveRight();
            repaint();
            serviceRepaints();
        }

        if (keyCode == KEY_NUM7) {
            moveDown();
            moveLeft();
            repaint();
            serviceRepaints();
        }

        if (keyCode == KEY_NUM9) {
            moveDown();
            moveRight();
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Only presses act; held and released keys do nothing.
     */
    public void __keyRepeated(int keyCode) {
    }

    public void __keyReleased(int keyCode) {
    }

    /**
     * After this, labels and icons are null and mode is 0. paint would throw at labels[...] or
     * icons[mode] until staticClinitSuperClone rebuilds them.
     */
    public static void staticSuperCleaningRoutine() {
        screenWidth = 0;
        screenHeight = 0;
        cellWidth = 0;
        cellHeight = 0;
        gridX = 0;
        gridY = 0;
        selectedIndex = 0;
        prevSelected = 0;
        itemIndex = 0;
        mode = 0;
        labels = null;
        icons = null;
    }
}
