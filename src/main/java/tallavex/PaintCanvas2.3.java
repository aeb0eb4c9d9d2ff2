package tallavex;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import multime.MultiME;
import multime.misc.PublicKeys;

public class PaintCanvas2 extends Canvas implements CommandListener, PublicKeys {

    static boolean running;
    static Graphics backGraphics;
    static int keyMenu;
    static int keyAlt;
    static int keyHelp;
    static boolean autoClean;
    static boolean dirty3;
    static boolean confirmPending;
    static int canvasHeight2;
    static Image backBuffer;
    static boolean loaded;
    static boolean isSaving;
    static boolean doubleSize;
    static boolean fillPending;
    static int currentDir;
    static int cursor2X;
    static int cursor2Y;
    static int colorCount;
    static int charCount;
    static int deviceId;
    static int cursorCount;
    int lastX;
    int lastY;
    static Image[] iconImages;
    static Image[] buttonImages;
    static byte curColor;
    static byte altColor;
    static byte[][] pixels;
    static byte[] palette;
    static Image workImage;
    static boolean firstRun;
    static int borderWidth;
    static int gridWidth2;
    static int cursorCol;
    static int cursorPixelY;
    static int cursorX2;
    static int cursorY;
    static int anchorX;
    static int anchorY;
    static int selectionHeight;
    static int maxUndo;
    static int gridWidth;
    static int gridHeight;
    static int brushSize2;
    static int brushHeight;
    static int viewWidth;
    static int viewHeight;
    static int mapOriginX;
    static int mapOriginY;
    static int lastImageWidth;
    static int lastImageHeight;
    static int screenWidth;
    static int screenHeight;
    static byte[] bmpHeader;
    int fgRed = 255;
    int fgGreen = 0;
    int fgBlue = 0;
    int bgRed = 255;
    int bgGreen = 0;
    int bgBlue = 0;

    // Periodically repaints the canvas while the timer flag is set.
    class RepaintTask extends TimerTask {
        private final PaintCanvas2 canvas;

        static {
            MultiME.classLoaded("tallavex.a2$a");
        }

        RepaintTask() {
            canvas = PaintCanvas2.this;
        }

        public void run() {
            if(PaintCanvas2.timerRunning) {
                canvas.repaint();
                canvas.serviceRepaints();
            }
        }

        public static void staticClinitSuperClone() {
            MultiME.classLoaded("tallavex.a2$a");
        }

        public static void staticSuperCleaningRoutine() {}
    }

    public void paintEditor(Graphics graphics) {
        if(!doubleSize) {
            if(!(gridWidth == 32 & gridHeight == 32 & isSaving)) {
                if(fillPending) {
                    ImageDrawer.draw(iconImages[0], screenWidth - 23, screenHeight - 29);
                    this.renderPreview();
                    fillPending = false;
                }

                if(confirmPending & running) {
                    graphics.setColor(196, 196, 196);
                    graphics.fillRect(screenWidth - 23, screenHeight - 29, 17, 27);
                }

                graphics.clipRect(borderWidth, gridWidth2, viewWidth, viewHeight);
                graphics.drawImage(workImage, borderWidth - anchorX, gridWidth2 - anchorY, 20);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(160, 160, 255);
                graphics.drawRoundRect(borderWidth - 1, gridWidth2 - 1, viewWidth + 1, viewHeight + 1, 5, 5);
            }

            // A 32x32 image is shown as four 16x16 quadrants with a gap between them
            if(gridWidth == 32 & gridHeight == 32 & isSaving) {
                if(fillPending) {
                    ImageDrawer.draw(iconImages[0], screenWidth - 23, screenHeight - 29);
                    this.renderPreview();
                    fillPending = false;
                }

                if(confirmPending & running) {
                    graphics.setColor(196, 196, 196);
                    graphics.fillRect(screenWidth - 23, screenHeight - 29, 17, 27);
                }

                graphics.clipRect(borderWidth, gridWidth2, 16, 16);
                graphics.drawImage(workImage, borderWidth, gridWidth2, 20);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.clipRect(borderWidth + 19, gridWidth2 + 19, 16, 16);
                graphics.drawImage(workImage, borderWidth + 3, gridWidth2 + 3, 20);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.clipRect(borderWidth + 19, gridWidth2, 16, 16);
                graphics.drawImage(workImage, borderWidth + 3, gridWidth2, 20);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.clipRect(borderWidth, gridWidth2 + 19, 16, 16);
                graphics.drawImage(workImage, borderWidth, gridWidth2 + 3, 20);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(160, 160, 255);
                graphics.drawRoundRect(borderWidth - 1, gridWidth2 - 1, 17, 17, 5, 5);
                graphics.drawRoundRect(borderWidth + 19 - 1, gridWidth2 - 1, 17, 17, 5, 5);
                graphics.drawRoundRect(borderWidth - 1, gridWidth2 + 19 - 1, 17, 17, 5, 5);
                graphics.drawRoundRect(borderWidth + 19 - 1, gridWidth2 + 19 - 1, 17, 17, 5, 5);
            }

            graphics.clipRect(borderWidth, gridWidth2, viewWidth, viewHeight);
            if(cursorCount > 0) {
                this.lastX = 0;
                this.lastY = 0;
                if(isSaving) {
                    if(cursor2X > 15) {
                        this.lastX = 3;
                    }

                    if(cursor2Y > 15) {
                        this.lastY = 3;
                    }
                }

                graphics.setColor(contrastColor((int) pixels[cursor2X][cursor2Y]));
                graphics.fillRect(borderWidth + cursor2X + this.lastX - anchorX, gridWidth2 + cursor2Y + this.lastY - anchorY, 1, 1);
                if(cursorCount == 2) {
                    this.lastX = 0;
                    this.lastY = 0;
                    if(isSaving) {
                        if(colorCount > 15) {
                            this.lastX = 3;
                        }

                        if(charCount > 15) {
                            this.lastY = 3;
                        }
                    }

                    graphics.setColor(contrastColor((int) pixels[colorCount][charCount]));
                    graphics.fillRect(borderWidth + colorCount + this.lastX - anchorX, gridWidth2 + charCount + this.lastY - anchorY, 1, 1);
                }
            }

            graphics.setClip(0, 0, screenWidth, screenHeight);
            if(!confirmPending) {
                graphics.drawImage(buttonImages[currentDir], screenWidth - 41, gridWidth2, 20);
                if(currentDir == 2) {
                    UiPainter.drawShadowTextBold(graphics, "BMX", screenWidth - 7, gridWidth2 + 1, 24, 0, 0, 0, true);
                } else {
                    UiPainter.drawShadowTextBold(graphics, "BMP", screenWidth - 7, gridWidth2 + 1, 24, 0, 0, 0, true);
                }

                UiPainter.drawShadowTextSmall(graphics, "" + Integer.toString(gridHeight) + "x" + Integer.toString(gridWidth), screenWidth - 3, gridWidth2 + 1 + deviceId, 24, 0, 0, 0, true);
            }

            if(currentDir == 2 & !isSaving) {
                graphics.clipRect(borderWidth - 1, gridWidth2 - 1, viewWidth + 2, viewHeight + 2);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(borderWidth + viewWidth, gridWidth2 - 1 + gridWidth / 4 - anchorY, 1, 1);
                graphics.fillRect(borderWidth + viewWidth, gridWidth2 - 1 + gridWidth / 4 * 2 - anchorY, 1, 1);
                graphics.fillRect(borderWidth + viewWidth, gridWidth2 - 1 + gridWidth / 4 * 3 - anchorY, 1, 1);
                graphics.fillRect(borderWidth + viewWidth, gridWidth2 - 1 + gridWidth / 4 * 4 - anchorY, 1, 1);
                graphics.fillRect(borderWidth - 1, gridWidth2 - 1 + gridWidth / 4 - anchorY, 1, 1);
                graphics.fillRect(borderWidth - 1, gridWidth2 - 1 + gridWidth / 4 * 2 - anchorY, 1, 1);
                graphics.fillRect(borderWidth - 1, gridWidth2 - 1 + gridWidth / 4 * 3 - anchorY, 1, 1);
                graphics.fillRect(borderWidth - 1, gridWidth2 - 1 + gridWidth / 4 * 4 - anchorY, 1, 1);
                if(gridWidth == 32 & gridHeight == 32) {
                    graphics.fillRect(borderWidth + gridHeight / 2, gridWidth2 - 1, 1, 1);
                    graphics.fillRect(borderWidth + gridHeight / 2, gridWidth2 + gridWidth, 1, 1);
                }

                graphics.setClip(0, 0, screenWidth, screenHeight);
            }

            if(pixels[cursorCol][cursorPixelY] != 0) {
                graphics.setColor(fgRed, fgGreen, fgBlue);
            } else {
                graphics.setColor(bgRed, bgGreen, bgBlue);
            }

            if(gridWidth == 32 & gridHeight == 32 & isSaving) {
                if(cursorCol < 16) {
                    this.lastX = 0;
                } else {
                    this.lastX = 3;
                }

                if(cursorPixelY < 16) {
                    this.lastY = 0;
                } else {
                    this.lastY = 3;
                }
            } else {
                this.lastX = 0;
                this.lastY = 0;
            }

            graphics.fillRect(borderWidth + this.lastX + cursorCol, gridWidth2 + this.lastY + cursorPixelY, 1, 1);
        } else {
            if(!(gridWidth == 32 & gridHeight == 32 & isSaving)) {
                if(fillPending) {
                    ImageDrawer.draw(iconImages[0], screenWidth - 23, screenHeight - 29);
                    this.renderPreview();
                    fillPending = false;
                }

                if(confirmPending & running) {
                    graphics.setColor(196, 196, 196);
                    graphics.fillRect(screenWidth - 23, screenHeight - 29, 17, 27);
                }

                graphics.clipRect(borderWidth, gridWidth2, viewWidth * 2, viewHeight * 2);
                PaintCanvas.drawZoomedPixels(graphics, borderWidth, gridWidth2, viewWidth, viewHeight, anchorX, anchorY);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(160, 160, 255);
                graphics.drawRoundRect(borderWidth - 1, gridWidth2 - 1, viewWidth * 2 + 1, viewHeight * 2 + 1, 5, 5);
            }

            if(gridWidth == 32 & gridHeight == 32 & isSaving) {
                if(fillPending) {
                    ImageDrawer.draw(iconImages[0], screenWidth - 23, screenHeight - 29);
                    this.renderPreview();
                    fillPending = false;
                }

                if(confirmPending & running) {
                    graphics.setColor(196, 196, 196);
                    graphics.fillRect(screenWidth - 23, screenHeight - 29, 17, 27);
                }

                PaintCanvas.drawZoomedPixels(graphics, borderWidth, gridWidth2, 16, 16, 0, 0);
                PaintCanvas.drawZoomedPixels(graphics, borderWidth + 3 + 32, gridWidth2 + 3 + 32, 16, 16, 16, 16);
                PaintCanvas.drawZoomedPixels(graphics, borderWidth + 3 + 32, gridWidth2, 16, 16, 16, 0);
                PaintCanvas.drawZoomedPixels(graphics, borderWidth, gridWidth2 + 3 + 32, 16, 16, 0, 16);
                graphics.setColor(160, 160, 255);
                graphics.drawRoundRect(borderWidth - 1, gridWidth2 - 1, 33, 33, 5, 5);
                graphics.drawRoundRect(borderWidth + 35 - 1, gridWidth2 - 1, 33, 33, 5, 5);
                graphics.drawRoundRect(borderWidth - 1, gridWidth2 + 35 - 1, 33, 33, 5, 5);
                graphics.drawRoundRect(borderWidth + 35 - 1, gridWidth2 + 35 - 1, 33, 33, 5, 5);
            }

            if(cursorCount > 0) {
                this.lastX = 0;
                this.lastY = 0;
                if(isSaving) {
                    if(cursor2X > 15) {
                        this.lastX = 3;
                    }

                    if(cursor2Y > 15) {
                        this.lastY = 3;
                    }
                }

                graphics.clipRect(borderWidth, gridWidth2, this.lastX + viewWidth * 2, this.lastY + viewHeight * 2);
                graphics.setColor(contrastColor((int) pixels[cursor2X][cursor2Y]));
                graphics.fillRect(borderWidth + cursor2X * 2 + this.lastX - anchorX * 2, gridWidth2 + cursor2Y * 2 + this.lastY - anchorY * 2, 2, 2);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if(cursorCount == 2) {
                    this.lastX = 0;
                    this.lastY = 0;
                    if(isSaving) {
                        if(colorCount > 15) {
                            this.lastX = 3;
                        }

                        if(charCount > 15) {
                            this.lastY = 3;
                        }
                    }

                    graphics.clipRect(borderWidth, gridWidth2, this.lastX + viewWidth * 2, this.lastY + viewHeight * 2);
                    graphics.setColor(contrastColor((int) pixels[colorCount][charCount]));
                    graphics.fillRect(borderWidth + colorCount * 2 + this.lastX - anchorX * 2, gridWidth2 + charCount * 2 + this.lastY - anchorY * 2, 2, 2);
                }
            }

            graphics.setClip(0, 0, screenWidth, screenHeight);
            if(!confirmPending) {
                graphics.drawImage(buttonImages[currentDir], screenWidth - 41, gridWidth2, 20);
                if(currentDir == 2) {
                    UiPainter.drawShadowTextBold(graphics, "BMX", screenWidth - 7, gridWidth2 + 1, 24, 0, 0, 0, true);
                } else {
                    UiPainter.drawShadowTextBold(graphics, "BMP", screenWidth - 7, gridWidth2 + 1, 24, 0, 0, 0, true);
                }

                UiPainter.drawShadowTextSmall(graphics, "" + Integer.toString(gridHeight) + "x" + Integer.toString(gridWidth), screenWidth - 3, gridWidth2 + 1 + deviceId, 24, 0, 0, 0, true);
            }

            if(currentDir == 2 & !isSaving) {
                graphics.clipRect(borderWidth - 1, gridWidth2 - 1, viewWidth * 2 + 2, viewHeight * 2 + 2);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(borderWidth + viewWidth * 2, gridWidth2 - 1 + gridWidth / 2 - anchorY * 2, 1, 1);
                graphics.fillRect(borderWidth + viewWidth * 2, gridWidth2 - 1 + gridWidth / 2 * 2 - anchorY * 2, 1, 1);
                graphics.fillRect(borderWidth + viewWidth * 2, gridWidth2 - 1 + gridWidth / 2 * 3 - anchorY * 2, 1, 1);
                graphics.fillRect(borderWidth + viewWidth * 2, gridWidth2 - 1 + gridWidth / 2 * 4 - anchorY * 2, 1, 1);
                graphics.fillRect(borderWidth - 1, gridWidth2 - 1 + gridWidth / 2 - anchorY * 2, 1, 1);
                graphics.fillRect(borderWidth - 1, gridWidth2 - 1 + gridWidth / 2 * 2 - anchorY * 2, 1, 1);
                graphics.fillRect(borderWidth - 1, gridWidth2 - 1 + gridWidth / 2 * 3 - anchorY * 2, 1, 1);
                graphics.fillRect(borderWidth - 1, gridWidth2 - 1 + gridWidth / 2 * 4 - anchorY * 2, 1, 1);
                if(gridWidth == 32 & gridHeight == 32) {
                    graphics.fillRect(borderWidth + gridHeight, gridWidth2 - 1, 1, 1);
                    graphics.fillRect(borderWidth + gridHeight, gridWidth2 + gridWidth * 2, 1, 1);
                }

                graphics.setClip(0, 0, screenWidth, screenHeight);
            }

            if(pixels[cursorCol][cursorPixelY] == 0) {
                graphics.setColor(fgRed, fgGreen, fgBlue);
            } else {
                graphics.setColor(bgRed, bgGreen, bgBlue);
            }

            if(gridWidth == 32 & gridHeight == 32 & isSaving) {
                if(cursorCol < 16) {
                    this.lastX = 0;
                } else {
                    this.lastX = 3;
                }

                if(cursorPixelY < 16) {
                    this.lastY = 0;
                } else {
                    this.lastY = 3;
                }
            } else {
                this.lastX = 0;
                this.lastY = 0;
            }

            graphics.clipRect(borderWidth, gridWidth2, this.lastX + viewWidth * 2, this.lastY + viewHeight * 2);
            graphics.fillRect(borderWidth + cursorCol * 2 + this.lastX, gridWidth2 + cursorPixelY * 2 + this.lastY, 2, 2);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    public void renderTitle() {
        saveState();
        backGraphics = backBuffer.getGraphics();
        backGraphics.setColor(255, 255, 255);
        backGraphics.fillRect(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
        backGraphics.setColor(0, 0, 0);
        if(!TextMetrics.customFont) {
            backGraphics.setFont(Font.getFont(TextEditorScreen.fontFace, TextEditorScreen.fontStyle, TextEditorScreen.fontSize));
            backGraphics.drawString(TextEditorScreen.text, TextEditorScreen.originX + TextEditorScreen.scrollX, TextEditorScreen.originY + TextEditorScreen.scrollY, TextEditorScreen.horizontalAlign | TextEditorScreen.verticalAnchor);
        } else {
            TextMetrics.drawText(backGraphics, TextEditorScreen.text, TextEditorScreen.originX + TextEditorScreen.alignOffsetX + TextEditorScreen.scrollX, TextEditorScreen.originY + TextEditorScreen.alignOffsetY + TextEditorScreen.scrollY, (TextEditorScreen.fontStyle & 1) != 0, TextEditorScreen.charSpacing, TextEditorScreen.lineSpacing, TextEditorScreen.italic, dirty3);
            if(!dirty3) {
                TextEditorScreen.text = "";
            }

            dirty3 = true;
        }

        PaintCanvas.replaceSelection();
    }

    public void initNewImage() {
        cursorCount = 0;
        initPalette();
        curColor = 0;
        altColor = -1;
        PaintCanvas.fillWithSecondary();
        cursorCol = 0;
        cursorPixelY = 0;
        cursorX2 = 0;
        cursorY = 0;
        anchorX = 0;
        anchorY = 0;
        selectionHeight = 0;
        loaded = false;
        maxUndo = 180;
        gridHeight = OpenScreen.newWidth;
        gridWidth = OpenScreen.newHeight;
        if(gridHeight < brushSize2 + 1) {
            viewWidth = gridHeight;
        } else {
            viewWidth = brushSize2;
        }

        if(gridWidth < brushHeight + 1) {
            viewHeight = gridWidth;
        } else {
            viewHeight = brushHeight;
        }

        mapOriginX = 0;
        mapOriginY = 0;
        lastImageWidth = gridHeight;
        lastImageHeight = gridWidth;
        PaintCanvas.loadState();
        Graphics graphics = workImage.getGraphics();
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, gridHeight, gridWidth);
        resetState();
    }

    static int power(int base, int exponent) {
        int result;
        if(exponent == 0) {
            result = 1;
        } else {
            result = base;

            for(int i = 0; i < exponent - 1; ++i) {
                result *= base;
            }
        }

        return result;
    }

    // Fills the palette with a 3-3-2 RGB colour cube
    static void initPalette() {
        for(int i = 0; i < 256; ++i) {
            int red = i / 32;
            int green = i % 32 / 4;
            int blue = i % 4;
            palette[i * 3] = (byte)(red * 3643 / 100);
            palette[1 + i * 3] = (byte)(green * 3643 / 100);
            palette[2 + i * 3] = (byte)(blue * 85);
        }

    }

    static void clearPalette() {
        for(int i = 0; i < 768; ++i) {
            palette[i] = 0;
        }

    }

    static byte rgbToPaletteIndex(int red, int green, int blue) {
        int offset = 0;
        byte index;
        if(!firstRun) {
            index = quantizeColor(red, green, blue);
        } else {
            int unsignedRed = toUnsigned(red);
            int unsignedGreen = toUnsigned(green);
            int unsignedBlue = toUnsigned(blue);
            index = (byte)(unsignedRed / 32 * 32 + unsignedGreen / 32 * 4 + unsignedBlue / 64);
        }

        return index;
    }

    static void setDisplay(Displayable displayable) {
        if(autoClean) {
            System.gc();
        }

        TallaVex.display.setCurrent(displayable);
    }

    // Centres the view on the cursor, clamped to the image bounds
    static void recalcViewport() {
        if(gridHeight < brushSize2 + 1) {
            viewWidth = gridHeight;
        } else {
            viewWidth = brushSize2;
        }

        if(gridWidth < brushHeight + 1) {
            viewHeight = gridWidth;
        } else {
            viewHeight = brushHeight;
        }

        int absoluteX = anchorX + cursorCol;
        int absoluteY = anchorY + cursorPixelY;
        anchorX = absoluteX - brushSize2 / 2;
        anchorY = absoluteY - brushHeight / 2;
        cursorCol = brushSize2 / 2;
        cursorPixelY = brushHeight / 2;
        cursorX2 = cursorCol;
        cursorY = cursorPixelY;
        if(anchorX < 0) {
            cursorCol += anchorX;
            anchorX = 0;
            cursorX2 = cursorCol;
        }

        if(anchorY < 0) {
            cursorPixelY += anchorY;
            anchorY = 0;
            cursorY = cursorPixelY;
        }

        if(anchorX > gridHeight - viewWidth) {
            cursorCol = cursorCol + anchorX - gridHeight + viewWidth;
            anchorX = gridHeight - viewWidth;
            cursorX2 = cursorCol;
        }

        if(anchorY > gridWidth - viewHeight) {
            cursorPixelY = cursorPixelY + anchorY - gridWidth + viewHeight;
            anchorY = gridWidth - viewHeight;
            cursorY = cursorPixelY;
        }

    }
}
