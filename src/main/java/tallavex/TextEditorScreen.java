/*
 * Lets the user place a string of text on the picture being edited: it shows the editor's work
 * image, draws the text at a movable position in the chosen face, style, size and alignment, and
 * overlays a help panel. The first paint after needsLayout resets the layout from the editor's
 * cursor and scroll. When canTypeText is false that paint takes a snapshot of the work image;
 * otherwise it opens a TextBox whose OK command stores the string in text. Key handlers change
 * style, spacing, size, alignment and position, with bigger steps while a key repeats, and soft
 * keys hand control back to the editor.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

public class TextEditorScreen extends Canvas implements CommandListener, PublicKeys {
	/**
	 * Input box built during paint; commandAction reads its string on OK.
	 */
	private TextBox textBox;
	String label;
	/**
	 * Screen that was current when the TextBox opened; OK returns to it.
	 */
	Displayable previousScreen;
	static int alignShiftX;
	static int alignShiftY;
	static boolean canTypeText;
	static boolean repeating;
	/**
	 * Pixels moved per arrow press: 1 on a fresh press, 5, 10 or 20 while the key repeats.
	 */
	static int step;
	/**
	 * Extra horizontal and vertical spacing passed to FontManager, changed with keys 3 to 6 only
	 * when a font is loaded.
	 */
	static int xAdd;
	static int yAdd;
	static boolean needsLayout;
	static boolean pendingInput;
	static boolean showHelp;
	static Image buffer;
	static int newX;
	static int newY;
	/**
	 * Offset of the picture under the screen; textX plus viewX is the text position in picture
	 * coordinates, as the help panel shows.
	 */
	static int viewX;
	static int viewY;
	/**
	 * Text position relative to the screen; key handling moves it, and paint brings it back into
	 * range by scrolling the view.
	 */
	static int textX;
	static int textY;
	static int align;
	static int anchor;
	static int font;
	/**
	 * Style bits rebuilt on each key: bold adds 1, italic 2 and underlined 4, the values of
	 * Font.STYLE_BOLD, STYLE_ITALIC and STYLE_UNDERLINED.
	 */
	static int textstyle;
	static int size;
	static int shade;
	static int lineHeight;
	/**
	 * Visible part of the picture: the smaller of the picture size and the screen size.
	 */
	static int visHeight;
	static int visWidth;
	/**
	 * Count of consecutive repeated key events; it decides step.
	 */
	static int repeatCount;
	static boolean bold;
	static boolean italic;
	static boolean underlined;
	static boolean textFieldMode;
	static String text;

	static {
		MultiME.classLoaded("tallavex.as");
		repeating = false;
		xAdd = 0;
		yAdd = 0;
		needsLayout = true;
		showHelp = true;
		repeatCount = 0;
		textFieldMode = false;
		text = "";
	}

	/**
	 * Full screen is requested only on platform 2, and a failure there is swallowed so init still
	 * runs.
	 */
	public TextEditorScreen() {
		try {
			if (MainCanvas.getPlatform() == 2) {
				this.setFullScreenMode(true);
			}
		} catch (Exception ex) {
		}
		try {
			init();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Marks the layout as stale so the next paint resets position and style for this instance.
	 */
	private void init() throws Exception {
		needsLayout = true;
		this.setCommandListener(this);
	}

	/**
	 * A command that MultiME.previewCommandAction consumes is not handled again here.
	 */
	public void commandAction(Command c, Displayable d) {
		if (MultiME.previewCommandAction(this, c, d)) {
			return;
		}
		// OK keeps the typed string and goes back to the screen that was current when the TextBox
		// opened. CANCEL drops the text and goes to the editor.
		if (c.getCommandType() == Command.OK) {
			text = textBox.getString();
			EditorCanvas.setDisplay(previousScreen);
		}
		if (c.getCommandType() == Command.CANCEL) {
			text = "";
			EditorCanvas.repaintAll = true;
			EditorCanvas.setDisplay(TallaVex.editor);
		}
	}

	public void keyRepeated(int key) {
		MultiME.globalKeyRepeated(this, key);
	}

	public void keyPressed(int key) {
		MultiME.globalKeyPressed(this, key);
	}

	/**
	 * A reset stage runs when needsLayout is set, and both reset stages clear it, so the drawing
	 * stage below also runs in the same call.
	 */
	protected void paint(Graphics gd) {
		// The snapshot buffer is taken only before typing is allowed. pictureWidth is passed as the
		// width, matching how the grid is drawn below.
		if (!canTypeText & TextEditorScreen.needsLayout) {
			TextEditorScreen.needsLayout = false;
			TextEditorScreen.lineHeight = UiPainter.lineHeight();
			// The text starts at the editor's drawn cursor plus its scroll, which puts it where
			// the cursor was on the picture.
			textX = EditorCanvas.drawnCursorX + EditorCanvas.scrollX;
			textY = EditorCanvas.drawnCursorY + EditorCanvas.scrollY;
			viewX = 0;
			viewY = 0;
			align = Graphics.LEFT;
			anchor = Graphics.TOP;
			TextEditorScreen.font = Font.FACE_SYSTEM;
			textstyle = 0;
			TextEditorScreen.size = Font.SIZE_SMALL;
			TextEditorScreen.bold = false;
			TextEditorScreen.italic = false;
			TextEditorScreen.underlined = false;
			buffer = Image.createImage(EditorCanvas.pictureWidth, EditorCanvas.pictureHeight);
			buffer.getGraphics().drawImage(EditorCanvas.workImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			// Comparing with screenWidth + 1 means "at most the screen width": a 100-wide picture
			// on a 240-wide screen gives 100, and a 300-wide one gives 240.
			TextEditorScreen.visWidth = EditorCanvas.pictureWidth < EditorCanvas.screenWidth + 1 ? EditorCanvas.pictureWidth : EditorCanvas.screenWidth;
			TextEditorScreen.visHeight = EditorCanvas.pictureHeight < EditorCanvas.screenHeight + 1 ? EditorCanvas.pictureHeight : EditorCanvas.screenHeight;
		}
		// Reached only when canTypeText is true, because the block above clears needsLayout
		// otherwise; it resets the same layout but opens the TextBox instead of taking a snapshot.
		if (TextEditorScreen.needsLayout) {
			TextEditorScreen.needsLayout = false;
			TextEditorScreen.lineHeight = UiPainter.lineHeight();
			textX = EditorCanvas.drawnCursorX + EditorCanvas.scrollX;
			textY = EditorCanvas.drawnCursorY + EditorCanvas.scrollY;
			viewX = 0;
			viewY = 0;
			align = Graphics.LEFT;
			anchor = Graphics.TOP;
			TextEditorScreen.font = Font.FACE_SYSTEM;
			textstyle = 0;
			TextEditorScreen.size = Font.SIZE_SMALL;
			TextEditorScreen.bold = false;
			TextEditorScreen.italic = false;
			TextEditorScreen.underlined = false;
			if (EditorCanvas.pictureWidth < EditorCanvas.screenWidth + 1) {
				TextEditorScreen.visWidth = EditorCanvas.pictureWidth;
			} else {
				TextEditorScreen.visWidth = EditorCanvas.screenWidth;
			}
			if (EditorCanvas.pictureHeight < EditorCanvas.screenHeight + 1) {
				TextEditorScreen.visHeight = EditorCanvas.pictureHeight;
			} else {
				TextEditorScreen.visHeight = EditorCanvas.screenHeight;
			}
			Command OK = new Command(Strings.get(15), Command.OK, 1);
			Command CANCEL = new Command(Strings.get(14), Command.CANCEL, 2);
			(textBox = new TextBox(Strings.get(291), text, 255, 0)).addCommand(OK);
			this.textBox.addCommand(CANCEL);
			this.textBox.setCommandListener(this);
			// Captured before the switch, so OK returns to this screen and not to the TextBox.
			this.previousScreen = FakeDisplay.getDisplay(TallaVex.instance).getCurrent();
			EditorCanvas.setDisplay(textBox);
		}
		if (!TextEditorScreen.needsLayout) {
			// scroll the view so that the text position stays on screen
			newX = textX;
			newY = textY;
			// The view scrolls only while the offset stays inside the grid. For example, with textX =
			// -5 and viewX = 10, viewX becomes 5 and textX becomes 0. Once viewX reaches 0, textX may stay
			// negative.
			if (newX < 0 && viewX + newX >= 0) {
				viewX += newX;
				newX = 0;
			}
			// For example, visWidth = 240, pictureWidth = 300, viewX = 0 and textX = 250 give
			// viewX = 11 and textX = 239, which is still picture column 250. Scrolling stops when
			// the view would pass the far edge of the picture.
			if (newX > TextEditorScreen.visWidth - 1 && newX <= EditorCanvas.pictureWidth - 1 - viewX) {
				viewX = viewX + newX - (TextEditorScreen.visWidth - 1);
				newX = TextEditorScreen.visWidth - 1;
			}
			if (newY < 0 && viewY + newY >= 0) {
				viewY += newY;
				newY = 0;
			}
			if (newY > TextEditorScreen.visHeight - 1 && newY <= EditorCanvas.pictureHeight - 1 - viewY) {
				viewY = viewY + newY - (TextEditorScreen.visHeight - 1);
				newY = TextEditorScreen.visHeight - 1;
			}
			TextEditorScreen.textX = newX;
			TextEditorScreen.textY = newY;
			// Set by key 0 once typing is allowed; the TextBox is reopened from paint with the
			// current text.
			if (TextEditorScreen.pendingInput) {
				TextEditorScreen.pendingInput = false;
				final Command OK = new Command(Strings.get(15), Command.OK, 1);
				final Command CANCEL = new Command(Strings.get(14), Command.CANCEL, 2);
				(textBox = new TextBox(Strings.get(291), text, 255, 0)).addCommand(OK);
				this.textBox.addCommand(CANCEL);
				this.textBox.setCommandListener(this);
				this.previousScreen = FakeDisplay.getDisplay(TallaVex.instance).getCurrent();
				EditorCanvas.setDisplay(textBox);
			}
			// Grey fills the screen outside the picture; the picture and its guides are clipped to
			// the picture's area at the view offset.
			gd.setColor(196, 196, 196);
			gd.fillRect(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);
			gd.clipRect(0 - viewX, 0 - viewY, EditorCanvas.pictureWidth, EditorCanvas.pictureHeight);
			gd.drawImage(EditorCanvas.workImage, 0 - viewX, 0 - viewY, Graphics.TOP | Graphics.LEFT);
			EditorCanvas.drawGuides(gd, 0 - viewX, 0 - viewY, EditorCanvas.pictureWidth, EditorCanvas.pictureHeight, viewX, viewY);
			gd.setClip(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);
			gd.setColor(EditorCanvas.paletteColor(EditorCanvas.curColor));
			gd.setFont(Font.getFont(TextEditorScreen.font, TextEditorScreen.textstyle, TextEditorScreen.size));
			// The text is clipped to the editor's selection rectangle, shifted by the view offset.
			gd.clipRect(EditorCanvas.selectedX - viewX, EditorCanvas.selectedY - viewY, EditorCanvas.selectedWidth, EditorCanvas.selectedHeight);
			if (!FontManager.fontLoaded) {
				gd.drawString(TextEditorScreen.text, TextEditorScreen.textX, TextEditorScreen.textY, align | anchor);
			} else {
				TextEditorScreen.alignShiftX = 0;
				TextEditorScreen.alignShiftY = 0;
				if (align == Graphics.HCENTER) {
					// Centering shifts left by half of the measured width plus the spacing between
					// characters. For example, three characters of width 18 with xAdd = 2 give
					// -(18 + 4) / 2 = -11, while RIGHT shifts by the full -22.
					TextEditorScreen.alignShiftX = -1 * (FontManager.measureText(TextEditorScreen.text, (textstyle & 0x1) != 0x0, TextEditorScreen.canTypeText, TextEditorScreen.italic) + (TextEditorScreen.text.length() - 1) * TextEditorScreen.xAdd) / 2;
				}
				if (align == Graphics.RIGHT) {
					TextEditorScreen.alignShiftX = -1 * (FontManager.measureText(TextEditorScreen.text, (textstyle & 0x1) != 0x0, TextEditorScreen.canTypeText, TextEditorScreen.italic) + (TextEditorScreen.text.length() - 1) * TextEditorScreen.xAdd);
				}
				if (anchor == Graphics.BOTTOM) {
					// BOTTOM puts the baseline at textY, so the text is raised by its full height.
					TextEditorScreen.alignShiftY = -1 * FontManager.fontHeight;
				}
				FontManager.drawText(gd, TextEditorScreen.text, TextEditorScreen.textX + TextEditorScreen.alignShiftX, TextEditorScreen.textY + TextEditorScreen.alignShiftY, (textstyle & 0x1) != 0x0, TextEditorScreen.xAdd, TextEditorScreen.yAdd, TextEditorScreen.italic, TextEditorScreen.canTypeText);
			}
			gd.setClip(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);
			if (TextEditorScreen.showHelp) {
				if (TextEditorScreen.canTypeText) {
					UiPainter.drawShadowTextSmall(gd, Strings.get(291), EditorCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER, 0, 0, 0, true);
				} else {
					UiPainter.drawShadowTextSmall(gd, Strings.get(292), EditorCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER, 0, 0, 0, true);
				}
				UiPainter.drawShadowTextSmall(gd, Integer.toString(textX + viewX) + ";" + Integer.toString(textY + viewY), EditorCanvas.screenWidth - 5, 17, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
				if (!FontManager.fontLoaded) {
					// Each indicator is drawn black when its option is on and grey (128) when it
					// is off.
					shade = underlined ? 0 : 128;
					UiPainter.drawShadowTextSmall(gd, Strings.get(293), EditorCanvas.screenWidth - 10, 17 + lineHeight, Graphics.TOP | Graphics.HCENTER, shade, shade, shade, underlined);
					shade = italic ? 0 : 128;
					UiPainter.drawShadowTextSmall(gd, Strings.get(294), EditorCanvas.screenWidth - 20, 17 + lineHeight, Graphics.TOP | Graphics.HCENTER, shade, shade, shade, italic);
				} else {
					shade = italic ? 0 : 128;
					// With a loaded font this slot shows the italic state as "x2", the spacing
					// values replace the face name, and no size line is drawn.
					UiPainter.drawShadowTextSmall(gd, "x2", EditorCanvas.screenWidth - 10, 17 + lineHeight, Graphics.TOP | Graphics.HCENTER, shade, shade, shade, italic);
				}
				shade = bold ? 0 : 128;
				UiPainter.drawShadowTextSmall(gd, Strings.get(295), EditorCanvas.screenWidth - 30, 17 + lineHeight, Graphics.TOP | Graphics.HCENTER, shade, shade, shade, bold);
				if (!FontManager.fontLoaded) {
					if (TextEditorScreen.font == Font.FACE_SYSTEM) {
						label = Strings.get(296);
					}
					if (TextEditorScreen.font == Font.FACE_MONOSPACE) {
						label = Strings.get(297);
					}
					if (TextEditorScreen.font == Font.FACE_PROPORTIONAL) {
						label = Strings.get(298);
					}
					UiPainter.drawShadowTextSmall(gd, label, EditorCanvas.screenWidth - 5, 17 + lineHeight * 2, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
				} else {
					UiPainter.drawShadowTextSmall(gd, Integer.toString(TextEditorScreen.xAdd) + " " + Integer.toString(TextEditorScreen.yAdd), EditorCanvas.screenWidth - 5, 17 + lineHeight * 2, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
				}
				if (!FontManager.fontLoaded) {
					if (TextEditorScreen.size == Font.SIZE_SMALL) {
						label = Strings.get(299);
					}
					if (TextEditorScreen.size == Font.SIZE_MEDIUM) {
						label = Strings.get(300);
					}
					if (TextEditorScreen.size == Font.SIZE_LARGE) {
						label = Strings.get(301);
					}
					UiPainter.drawShadowTextSmall(gd, label, EditorCanvas.screenWidth - 5, 17 + lineHeight * 3, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
				}
				// The alignment and anchor names are joined into one label.
				label = "";
				if (align == Graphics.LEFT) {
					label += Strings.get(302);
				}
				if (align == Graphics.HCENTER) {
					label += Strings.get(303);
				}
				if (align == Graphics.RIGHT) {
					label += Strings.get(304);
				}
				if (anchor == Graphics.TOP) {
					label += Strings.get(305);
				}
				if (anchor == Graphics.BOTTOM) {
					label += Strings.get(306);
				}
				UiPainter.drawShadowTextSmall(gd, label, EditorCanvas.screenWidth - 5, 17 + lineHeight * 4, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
				UiPainter.drawTwoLabelShadowBar(gd, Strings.get(14), true, Strings.get(15), true);
			}
		}
	}

	/**
	 * Restores the values of the static initializer after staticSuperCleaningRoutine; other fields
	 * keep whatever they hold.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("tallavex.as");
		TextEditorScreen.repeating = false;
		TextEditorScreen.xAdd = 0;
		TextEditorScreen.yAdd = 0;
		TextEditorScreen.needsLayout = true;
		TextEditorScreen.showHelp = true;
		TextEditorScreen.repeatCount = 0;
		TextEditorScreen.textFieldMode = false;
		TextEditorScreen.text = "";
	}

	/**
	 * keyCall is not a soft key, so after toggling the help panel it also falls through to the
	 * style and movement handling below.
	 */
	public void __keyPressed(final int key) {
		if (key == EditorCanvas.keyCall) {
			TextEditorScreen.showHelp = !TextEditorScreen.showHelp;
			this.repaint();
			this.serviceRepaints();
		}
		if (key == EditorCanvas.keySoftLeft | key == EditorCanvas.keySoftRight) {
			if (key == EditorCanvas.keySoftLeft) {
				TextEditorScreen.canTypeText = true;
				EditorCanvas.repaintAll = true;
				EditorCanvas.setDisplay(TallaVex.editor);
			}
			if (key == EditorCanvas.keySoftRight) {
				// multilineText takes the value canTypeText had before this press, so it must be
				// copied before canTypeText is set to true.
				EditorCanvas.multilineText = TextEditorScreen.canTypeText;
				TextEditorScreen.canTypeText = true;
				EditorCanvas.repaintAll = true;
				EditorCanvas.textPending = true;
				EditorCanvas.setDisplay(TallaVex.editor);
			}
		} else {
			// The style is rebuilt from the flags on every key that is not a soft key, so bold
			// plus underlined gives 1 + 4 = 5. Underline counts only when no font is loaded.
			textstyle = 0;
			if (key == KEY_NUM1) {
				bold = !bold;
			}
			if (key == KEY_NUM2) {
				italic = !italic;
			}
			if (TextEditorScreen.bold) {
				++textstyle;
			}
			if (TextEditorScreen.italic) {
				textstyle += 2;
			}
			if (!FontManager.fontLoaded) {
				if (key == KEY_NUM3) {
					underlined = !underlined;
				}
				if (TextEditorScreen.underlined) {
					textstyle += 4;
				}
				if (key == KEY_NUM4) {
					TextEditorScreen.font = Font.FACE_SYSTEM;
				}
				if (key == KEY_NUM5) {
					TextEditorScreen.font = Font.FACE_MONOSPACE;
				}
				if (key == KEY_NUM6) {
					TextEditorScreen.font = Font.FACE_PROPORTIONAL;
				}
			} else {
				// With a loaded font, keys 4 and 5 change the horizontal spacing and keys 3 and 6
				// the vertical spacing, instead of choosing the face and underline.
				if (key == KEY_NUM6) {
					++yAdd;
				}
				if (key == KEY_NUM4) {
					--xAdd;
				}
				if (key == KEY_NUM5) {
					++xAdd;
				}
				if (key == KEY_NUM3) {
					--yAdd;
				}
			}
			// Size cycles from small to medium to large and back to small.
			if (key == KEY_NUM7) {
				if (TextEditorScreen.size == Font.SIZE_SMALL) {
					TextEditorScreen.size = Font.SIZE_MEDIUM;
				} else if (TextEditorScreen.size == Font.SIZE_MEDIUM) {
					TextEditorScreen.size = Font.SIZE_LARGE;
				} else if (TextEditorScreen.size == Font.SIZE_LARGE) {
					TextEditorScreen.size = Font.SIZE_SMALL;
				}
			}
			// held keys move faster the longer they repeat
			if (TextEditorScreen.repeating) {
				++repeatCount;
			} else {
				repeatCount = 0;
			}
			// repeatCount is raised before this check: the first repeat gives 1 and step 5, the
			// third gives step 10, and the sixth and later give step 20. repeating is then cleared
			// so the next plain press moves by 1.
			if (repeating) {
				if (TextEditorScreen.repeatCount < 3) {
					TextEditorScreen.step = 5;
				} else if (TextEditorScreen.repeatCount < 6) {
					TextEditorScreen.step = 10;
				} else {
					TextEditorScreen.step = 20;
				}
				repeating = false;
			} else {
				TextEditorScreen.step = 1;
			}
			// Keys 2, 8, 4 and 6 are excluded so that, on devices that map them to game actions,
			// they keep their style roles and do not also move the text. The * and # keys also
			// move the text left and right.
			if (this.getGameAction(key) == UP & key != KEY_NUM2) {
				textY -= TextEditorScreen.step;
			}
			if (this.getGameAction(key) == DOWN & key != KEY_NUM8) {
				textY += TextEditorScreen.step;
			}
			if ((this.getGameAction(key) == LEFT & key != KEY_NUM4 | key == KEY_STAR)) {
				textX -= TextEditorScreen.step;
			}
			if ((this.getGameAction(key) == RIGHT & key != KEY_NUM6 | key == KEY_POUND)) {
				textX += TextEditorScreen.step;
			}
			if (key == KEY_NUM8) {
				// LEFT goes to HCENTER, HCENTER to RIGHT and RIGHT to LEFT. The HCENTER check must
				// come before the LEFT check, or one press would go from LEFT straight to RIGHT.
				if (align == Graphics.RIGHT) {
					align = Graphics.LEFT;
				} else {
					if (align == Graphics.HCENTER) {
						align = Graphics.RIGHT;
					}
					if (align == Graphics.LEFT) {
						align = Graphics.HCENTER;
					}
				}
			}
			if (key == KEY_NUM9) {
				if (anchor == Graphics.TOP) {
					anchor = Graphics.BOTTOM;
				} else {
					anchor = Graphics.TOP;
				}
			}
			// Key 0 asks paint to reopen the TextBox, but only once typing has been enabled.
			if ((key == KEY_NUM0 & TextEditorScreen.canTypeText)) {
				pendingInput = true;
			}
			this.repaint();
			this.serviceRepaints();
		}
	}

	/**
	 * Flags the event as a repeat, then runs the normal press handling, which reads the flag and
	 * clears it.
	 */
	public void __keyRepeated(final int key) {
		TextEditorScreen.repeating = true;
		this.__keyPressed(key);
	}

	public void keyReleased(int key) {
		MultiME.globalKeyReleased(this, key);
	}

	public void __keyReleased(int key) {
	}

	/**
	 * Clears all static state; text becomes null and needsLayout false until
	 * staticClinitSuperClone sets them back.
	 */
	public static void staticSuperCleaningRoutine() {
		alignShiftX = 0;
		alignShiftY = 0;
		canTypeText = false;
		repeating = false;
		step = 0;
		xAdd = 0;
		yAdd = 0;
		needsLayout = false;
		pendingInput = false;
		showHelp = false;
		buffer = null;
		newX = 0;
		newY = 0;
		viewX = 0;
		viewY = 0;
		textX = 0;
		textY = 0;
		align = 0;
		anchor = 0;
		font = 0;
		textstyle = 0;
		size = 0;
		shade = 0;
		lineHeight = 0;
		visHeight = 0;
		visWidth = 0;
		repeatCount = 0;
		bold = false;
		italic = false;
		underlined = false;
		textFieldMode = false;
		text = null;
	}
}
