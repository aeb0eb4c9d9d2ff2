/*
 * Lets the user edit one palette entry as red, green and blue values from 0 to 255, with a swatch
 * of the result beside the numbers. On its first paint a new instance copies entry colorIndex from
 * EditorCanvas.palette into red, green and blue, and keeps a saved copy so a change can be
 * detected later. Key events are handed to MultiME, and the editing itself is in __keyPressed.
 * There the right soft key writes the three values back to the palette and the left soft key
 * leaves the palette alone; both return to a new PaletteCanvas. The colour fields are static, so
 * every instance shares them.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;
import multime.misc.PublicKeys;

public class ColorPickerCanvas extends Canvas implements CommandListener, PublicKeys {
   /**
    * This flag is per instance, so each new ColorPickerCanvas reloads its colour from the palette
    * on its first paint.
    */
   boolean needsInit = true;
   /**
    * True only while a key repeats: __keyRepeated sets it and __keyPressed clears it after each
    * key, so a held key steps by 10 and a single press steps by 1.
    */
   static boolean coarseStep;
   /**
    * Palette entry being edited; its three bytes sit at colorIndex*3 to colorIndex*3+2, so entry 4
    * uses bytes 12, 13 and 14.
    */
   static int colorIndex;
   static int red;
   static int green;
   /**
    * savedRed, savedGreen and savedBlue keep the colour as loaded, so accepting can tell whether
    * anything was edited.
    */
   static int savedRed;
   static int blue;
   static int savedGreen;
   static int savedBlue;

   static {
      MultiME.classLoaded("tallavex.ao");
      coarseStep = false;
   }

   /**
    * Exceptions from the platform check, the full-screen switch or the listener setup are caught,
    * so the canvas is still built.
    */
   public ColorPickerCanvas() {
      try {
         if (MainCanvas.getPlatform() == 2) {
            this.setFullScreenMode(true);
         }
      } catch (Exception e) {
      }

      try {
         this.setupCommands();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Only registers the listener and adds no commands, so the soft keys arrive as raw key codes in
    * __keyPressed.
    */
   private void setupCommands() throws Exception {
      this.setCommandListener(this);
   }

   @Override
   public void commandAction(Command command, Displayable displayable) {
      if (MultiME.previewCommandAction(this, command, displayable)) {
         ;
      }
   }

   @Override
   public void keyRepeated(int keyCode) {
      MultiME.globalKeyRepeated(this, keyCode);
   }

   @Override
   public void keyPressed(int keyCode) {
      MultiME.globalKeyPressed(this, keyCode);
   }

   protected void paint(Graphics graphics) {
      if (this.needsInit) {
         this.needsInit = false;
         // Because the colour is read here, colorIndex only has to be set before the first paint,
         // not before construction.
         red = EditorCanvas.toUnsigned(EditorCanvas.palette[colorIndex * 3]);
         green = EditorCanvas.toUnsigned(EditorCanvas.palette[colorIndex * 3 + 1]);
         blue = EditorCanvas.toUnsigned(EditorCanvas.palette[colorIndex * 3 + 2]);
         savedRed = red;
         savedGreen = green;
         savedBlue = blue;
      }

      UiPainter.drawTitleBarIcon(graphics, Strings.get(345), PaletteCanvas.titleIcon);
      graphics.setColor(255, 0, 0);
      // The outline is one pixel larger on each side than the swatch filled below. On a
      // 132-pixel-wide screen the swatch spans x 5 to 65 and the outline spans x 4 to 66.
      graphics.drawRoundRect(4, 16, EditorCanvas.screenWidth / 2 - 5 + 1, EditorCanvas.screenHeight - 35 + 1, 5, 5);
      graphics.setColor(red, green, blue);
      graphics.fillRect(5, 17, EditorCanvas.screenWidth / 2 - 5, EditorCanvas.screenHeight - 35);
      // The three values are listed to the right of the swatch, one row every 20 pixels.
      UiPainter.drawShadowTextSmall(graphics, "R: " + Integer.toString(red), 5 + EditorCanvas.screenWidth / 2, 17, Graphics.TOP | Graphics.LEFT, 0, 0, 0, true);
      UiPainter.drawShadowTextSmall(graphics, "G: " + Integer.toString(green), 5 + EditorCanvas.screenWidth / 2, 37, Graphics.TOP | Graphics.LEFT, 0, 0, 0, true);
      UiPainter.drawShadowTextSmall(graphics, "B: " + Integer.toString(blue), 5 + EditorCanvas.screenWidth / 2, 57, Graphics.TOP | Graphics.LEFT, 0, 0, 0, true);
      UiPainter.drawTwoLabelBar(graphics, Strings.get(190), true, Strings.get(15), true);
   }

   /**
    * Repeats the static initializer, so the class statics can be set up again.
    */
   public static void staticClinitSuperClone() {
      MultiME.classLoaded("tallavex.ao");
      coarseStep = false;
   }

   public void __keyPressed(int keyCode) {
      // Cancel returns to PaletteCanvas without writing the palette.
      if (keyCode == EditorCanvas.keySoftLeft) {
         EditorCanvas.setDisplay(new PaletteCanvas());
      }

      if (keyCode == EditorCanvas.keySoftRight) {
         // Only mark the picture as changed when the colour was actually edited
         if (savedRed != red | savedGreen != green | savedBlue != blue) {
            // If the buffer image already exists it is rebuilt at once; rebuildPending is set in
            // either case.
            if (EditorCanvas.bufferReady) {
               EditorCanvas.rebuildBufferImage();
            }

            EditorCanvas.rebuildPending = true;
         }

         // The cast keeps the low eight bits, so 200 is stored as -56. The palette is written even
         // when nothing was edited.
         EditorCanvas.palette[colorIndex * 3] = (byte)red;
         EditorCanvas.palette[colorIndex * 3 + 1] = (byte)green;
         EditorCanvas.palette[colorIndex * 3 + 2] = (byte)blue;
         PaletteCanvas.needsRedraw = true;
         EditorCanvas.setDisplay(new PaletteCanvas());
      }

      // Keys 2, 5 and 8 zero red, green and blue. Calling serviceRepaints after repaint finishes
      // the redraw before the next key is handled.
      if (keyCode == KEY_NUM2) {
         red = 0;
         this.repaint();
         this.serviceRepaints();
      }

      if (keyCode == KEY_NUM5) {
         green = 0;
         this.repaint();
         this.serviceRepaints();
      }

      if (keyCode == KEY_NUM8) {
         blue = 0;
         this.repaint();
         this.serviceRepaints();
      }

      // Keys 3 and 1 raise and lower red. Going past either end wraps to the other end instead of
      // stopping there: with coarseStep set, 250 + 10 gives 260, which becomes 0, and 5 - 10 gives
      // -5, which becomes 255.
      if (keyCode == KEY_NUM3) {
         if (coarseStep) {
            red += 10;
         } else {
            ++red;
         }

         if (red > 255) {
            red = 0;
         }

         this.repaint();
         this.serviceRepaints();
      }

      if (keyCode == KEY_NUM1) {
         if (coarseStep) {
            red -= 10;
         } else {
            --red;
         }

         if (red < 0) {
            red = 255;
         }

         this.repaint();
         this.serviceRepaints();
      }

      // Keys 6 and 4 do the same for green, and keys 9 and 7 below do it for blue.
      if (keyCode == KEY_NUM6) {
         if (coarseStep) {
            green += 10;
         } else {
            ++green;
         }

         if (green > 255) {
            green = 0;
         }

         this.repaint();
         this.serviceRepaints();
      }

      if (keyCode == KEY_NUM4) {
         if (coarseStep) {
            green -= 10;
         } else {
            --green;
         }

         if (green < 0) {
            green = 255;
         }

         this.repaint();
         this.serviceRepaints();
      }

      if (keyCode == KEY_NUM9) {
         if (coarseStep) {
            blue += 10;
         } else {
            ++blue;
         }

         if (blue > 255) {
            blue = 0;
         }

         this.repaint();
         this.serviceRepaints();
      }

      if (keyCode == KEY_NUM7) {
         if (coarseStep) {
            blue -= 10;
         } else {
            --blue;
         }

         if (blue < 0) {
            blue = 255;
         }

         this.repaint();
         this.serviceRepaints();
      }

      // Reset after every key, so a single press after a repeat steps by 1 again.
      coarseStep = false;
   }

   /**
    * A repeated soft key also runs its accept or cancel action, and opens a new PaletteCanvas each
    * time.
    */
   public void __keyRepeated(int keyCode) {
      coarseStep = true;
      this.__keyPressed(keyCode);
   }

   @Override
   public void keyReleased(int keyCode) {
      MultiME.globalKeyReleased(this, keyCode);
   }

   public void __keyReleased(int keyCode) {
   }

   /**
    * Sets every colour field back to zero and coarseStep to false.
    */
   public static void staticSuperCleaningRoutine() {
      coarseStep = false;
      colorIndex = 0;
      red = 0;
      green = 0;
      blue = 0;
      savedRed = 0;
      savedGreen = 0;
      savedBlue = 0;
   }
}
