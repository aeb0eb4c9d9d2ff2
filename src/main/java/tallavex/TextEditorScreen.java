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

/**
 * Canvas for placing text on the working image. It scrolls the view, styles the text and asks for
 * the string through a TextBox. State is static and shared between instances.
 */
public class TextEditorScreen extends Canvas implements CommandListener, PublicKeys {
	private TextBox textBox;
	String label;
	Displayable previousScreen;
	static int alignLongStrFix;
	static int alignLongStrFix2;
	static boolean canTypeText;
	static boolean repeat1;
	static int step;
	static int xAdd;
	static int yAdd;
	static boolean needsLayout;
	static boolean pendingInput;
	static boolean showHelp;
	static Image buffer;
	static int newX;
	static int newY;
	static int dX1;
	static int dY1;
	static int X1;
	static int Y1;
	static int align;
	static int anchor;
	static int font;
	static int textstyle;
	static int size;
	static int cl;
	static int lh;
	static int visHeight;
	static int visWidth;
	static int repeat2;
	static boolean bold;
	static boolean italic;
	static boolean underlined;
	static boolean textFieldMode;
	static String text;

	static {
		MultiME.classLoaded("tallavex.as");
		repeat1 = false;
		xAdd = 0;
		yAdd = 0;
		needsLayout = true;
		showHelp = true;
		repeat2 = 0;
		textFieldMode = false;
		text = "";
	}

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

	private void init() throws Exception {
		needsLayout = true;
		this.setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		if (MultiME.previewCommandAction(this, c, d)) {
			return;
		}
		// Command type 4 (OK) keeps the typed string and goes back to the screen that was current
		// when the TextBox opened. Type 3 (cancel) drops the text and goes to settings.
		if (c.getCommandType() == 4) {
			text = textBox.getString();
			EditorCanvas.setDisplay(previousScreen);
		}
		if (c.getCommandType() == 3) {
			text = "";
			EditorCanvas.flipped = true;
			EditorCanvas.setDisplay(TallaVex.settings);
		}
	}

	public void keyRepeated(int key) {
		MultiME.globalKeyRepeated(this, key);
	}

	public void keyPressed(int key) {
		MultiME.globalKeyPressed(this, key);
	}

	/**
	 * needsLayout makes the first paint after construction reset position, style and view. It also
	 * opens the TextBox instead of drawing, so the canvas is drawn only on a later paint.
	 */
	protected void paint(Graphics gd) {
		// The snapshot buffer is taken only before typing is allowed. gridHeight is passed as the
		// width, matching how the grid is drawn below.
		if (!canTypeText & TextEditorScreen.needsLayout) {
			TextEditorScreen.needsLayout = false;
			TextEditorScreen.lh = UiPainter.lineHeight();
			X1 = EditorCanvas.cursorX2 + EditorCanvas.scrollX;
			Y1 = EditorCanvas.cursorY + EditorCanvas.scrollY;
			dX1 = 0;
			dY1 = 0;
			align = 4;
			anchor = 16;
			TextEditorScreen.font = 0;
			textstyle = 0;
			TextEditorScreen.size = 8;
			TextEditorScreen.bold = false;
			TextEditorScreen.italic = false;
			TextEditorScreen.underlined = false;
			buffer = Image.createImage(EditorCanvas.gridHeight, EditorCanvas.gridWidth);
			buffer.getGraphics().drawImage(EditorCanvas.workImage, 0, 0, 20);
			TextEditorScreen.visWidth = EditorCanvas.gridHeight < EditorCanvas.screenWidth + 1 ? EditorCanvas.gridHeight : EditorCanvas.screenWidth;
			TextEditorScreen.visHeight = EditorCanvas.gridWidth < EditorCanvas.screenHeight + 1 ? EditorCanvas.gridWidth : EditorCanvas.screenHeight;
		}
		if (TextEditorScreen.needsLayout) {
			TextEditorScreen.needsLayout = false;
			TextEditorScreen.lh = UiPainter.lineHeight();
			X1 = EditorCanvas.cursorX2 + EditorCanvas.scrollX;
			Y1 = EditorCanvas.cursorY + EditorCanvas.scrollY;
			dX1 = 0;
			dY1 = 0;
			align = 4;
			anchor = 16;
			TextEditorScreen.font = 0;
			textstyle = 0;
			TextEditorScreen.size = 8;
			TextEditorScreen.bold = false;
			TextEditorScreen.italic = false;
			TextEditorScreen.underlined = false;
			// The visible area is the smaller of grid and screen. For example, a 100-wide grid on
			// a 176-wide screen gives visWidth 100.
			if (EditorCanvas.gridHeight < EditorCanvas.screenWidth + 1) {
				TextEditorScreen.visWidth = EditorCanvas.gridHeight;
			} else {
				TextEditorScreen.visWidth = EditorCanvas.screenWidth;
			}
			if (EditorCanvas.gridWidth < EditorCanvas.screenHeight + 1) {
				TextEditorScreen.visHeight = EditorCanvas.gridWidth;
			} else {
				TextEditorScreen.visHeight = EditorCanvas.screenHeight;
			}
			Command OK = new Command(Strings.get(15), 4, 1);
			Command CANCEL = new Command(Strings.get(14), 3, 2);
			(textBox = new TextBox(Strings.get(291), text, 255, 0)).addCommand(OK);
			this.textBox.addCommand(CANCEL);
			this.textBox.setCommandListener(this);
			this.previousScreen = FakeDisplay.getDisplay(TallaVex.instance).getCurrent();
			EditorCanvas.setDisplay(textBox);
		}
		if (!TextEditorScreen.needsLayout) {
			// scroll the view so that the text position stays on screen
			newX = X1;
			newY = Y1;
			// The view scrolls only while the offset stays inside the grid. For example, with X1 =
			// -5 and dX1 = 10, dX1 becomes 5 and X1 becomes 0. Once dX1 reaches 0, X1 may stay
			// negative.
			if (newX < 0 && dX1 + newX >= 0) {
				dX1 += newX;
				newX = 0;
			}
			if (newX > TextEditorScreen.visWidth - 1 && newX <= EditorCanvas.gridHeight - 1 - dX1) {
				dX1 = dX1 + newX - (TextEditorScreen.visWidth - 1);
				newX = TextEditorScreen.visWidth - 1;
			}
			if (newY < 0 && dY1 + newY >= 0) {
				dY1 += newY;
				newY = 0;
			}
			if (newY > TextEditorScreen.visHeight - 1 && newY <= EditorCanvas.gridWidth - 1 - dY1) {
				dY1 = dY1 + newY - (TextEditorScreen.visHeight - 1);
				newY = TextEditorScreen.visHeight - 1;
			}
			TextEditorScreen.X1 = newX;
			TextEditorScreen.Y1 = newY;
			// Key 0 sets pendingInput, so the TextBox opens from paint, not from the key handler.
			if (TextEditorScreen.pendingInput) {
				TextEditorScreen.pendingInput = false;
				final Command OK = new Command(Strings.get(15), 4, 1);
				final Command CANCEL = new Command(Strings.get(14), 3, 2);
				(textBox = new TextBox(Strings.get(291), text, 255, 0)).addCommand(OK);
				this.textBox.addCommand(CANCEL);
				this.textBox.setCommandListener(this);
				this.previousScreen = FakeDisplay.getDisplay(TallaVex.instance).getCurrent();
				EditorCanvas.setDisplay(textBox);
			}
			gd.setColor(196, 196, 196);
			gd.fillRect(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);
			gd.clipRect(0 - dX1, 0 - dY1, EditorCanvas.gridHeight, EditorCanvas.gridWidth);
			gd.drawImage(EditorCanvas.workImage, 0 - dX1, 0 - dY1, 20);
			EditorCanvas.drawGuides(gd, 0 - dX1, 0 - dY1, EditorCanvas.gridHeight, EditorCanvas.gridWidth, dX1, dY1);
			gd.setClip(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);
			gd.setColor(EditorCanvas.paletteColor(EditorCanvas.curColor));
			gd.setFont(Font.getFont(TextEditorScreen.font, TextEditorScreen.textstyle, TextEditorScreen.size));
			// Text is clipped to the last image's bounds, so it cannot be placed outside the
			// image.
			gd.clipRect(EditorCanvas.mapOriginX - dX1, EditorCanvas.mapOriginY - dY1, EditorCanvas.lastImageWidth, EditorCanvas.lastImageHeight);
			if (!FontManager.fontLoaded) {
				gd.drawString(TextEditorScreen.text, TextEditorScreen.X1, TextEditorScreen.Y1, align | anchor);
			} else {
				TextEditorScreen.alignLongStrFix = 0;
				TextEditorScreen.alignLongStrFix2 = 0;
				if (align == 1) {
					// Custom metrics need manual alignment. Width is the glyph width plus xAdd
					// spacing between characters. For example, a width of 30 with 4 chars and xAdd
					// 2 gives 36, shifted left 18 when centred (align 1) or 36 when right-aligned
					// (align 8).
					TextEditorScreen.alignLongStrFix = -1 * (FontManager.measureText(TextEditorScreen.text, (textstyle & 0x1) != 0x0, TextEditorScreen.canTypeText, TextEditorScreen.italic) + (TextEditorScreen.text.length() - 1) * TextEditorScreen.xAdd) / 2;
				}
				if (align == 8) {
					TextEditorScreen.alignLongStrFix = -1 * (FontManager.measureText(TextEditorScreen.text, (textstyle & 0x1) != 0x0, TextEditorScreen.canTypeText, TextEditorScreen.italic) + (TextEditorScreen.text.length() - 1) * TextEditorScreen.xAdd);
				}
				if (anchor == 32) {
					// Anchor 32 puts the baseline at Y1, so the text is raised by its full height.
					TextEditorScreen.alignLongStrFix2 = -1 * FontManager.fontHeight;
				}
				FontManager.drawText(gd, TextEditorScreen.text, TextEditorScreen.X1 + TextEditorScreen.alignLongStrFix, TextEditorScreen.Y1 + TextEditorScreen.alignLongStrFix2, (textstyle & 0x1) != 0x0, TextEditorScreen.xAdd, TextEditorScreen.yAdd, TextEditorScreen.italic, TextEditorScreen.canTypeText);
			}
			gd.setClip(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);
			if (TextEditorScreen.showHelp) {
				if (TextEditorScreen.canTypeText) {
					UiPainter.drawShadowTextSmall(gd, Strings.get(291), EditorCanvas.screenWidth / 2, 2, 17, 0, 0, 0, true);
				} else {
					UiPainter.drawShadowTextSmall(gd, Strings.get(292), EditorCanvas.screenWidth / 2, 2, 17, 0, 0, 0, true);
				}
				UiPainter.drawShadowTextSmall(gd, String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Integer.toString(X1 + dX1)))).append(";").append(Integer.toString(Y1 + dY1)))), EditorCanvas.screenWidth - 5, 17, 24, 0, 0, 0, true);
				if (!FontManager.fontLoaded) {
					// Grey (128) marks an option as off, black (0) as on.
					cl = underlined ? 0 : 128;
					UiPainter.drawShadowTextSmall(gd, Strings.get(293), EditorCanvas.screenWidth - 10, 17 + lh, 17, cl, cl, cl, underlined);
					cl = italic ? 0 : 128;
					UiPainter.drawShadowTextSmall(gd, Strings.get(294), EditorCanvas.screenWidth - 20, 17 + lh, 17, cl, cl, cl, italic);
				} else {
					cl = italic ? 0 : 128;
					UiPainter.drawShadowTextSmall(gd, "x2", EditorCanvas.screenWidth - 10, 17 + lh, 17, cl, cl, cl, italic);
				}
				cl = bold ? 0 : 128;
				UiPainter.drawShadowTextSmall(gd, Strings.get(295), EditorCanvas.screenWidth - 30, 17 + lh, 17, cl, cl, cl, bold);
				if (!FontManager.fontLoaded) {
					if (TextEditorScreen.font == 0) {
						label = Strings.get(296);
					}
					if (TextEditorScreen.font == 32) {
						label = Strings.get(297);
					}
					if (TextEditorScreen.font == 64) {
						label = Strings.get(298);
					}
					UiPainter.drawShadowTextSmall(gd, label, EditorCanvas.screenWidth - 5, 17 + lh * 2, 24, 0, 0, 0, true);
				} else {
					UiPainter.drawShadowTextSmall(gd, String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Integer.toString(TextEditorScreen.xAdd)))).append(" ").append(Integer.toString(TextEditorScreen.yAdd)))), EditorCanvas.screenWidth - 5, 17 + lh * 2, 24, 0, 0, 0, true);
				}
				if (!FontManager.fontLoaded) {
					if (TextEditorScreen.size == 8) {
						label = Strings.get(299);
					}
					if (TextEditorScreen.size == 0) {
						label = Strings.get(300);
					}
					if (TextEditorScreen.size == 16) {
						label = Strings.get(301);
					}
					UiPainter.drawShadowTextSmall(gd, label, EditorCanvas.screenWidth - 5, 17 + lh * 3, 24, 0, 0, 0, true);
				}
				label = "";
				if (align == 4) {
					label += Strings.get(302);
				}
				if (align == 1) {
					label += Strings.get(303);
				}
				if (align == 8) {
					label += Strings.get(304);
				}
				if (anchor == 16) {
					label += Strings.get(305);
				}
				if (anchor == 32) {
					label += Strings.get(306);
				}
				UiPainter.drawShadowTextSmall(gd, label, EditorCanvas.screenWidth - 5, 17 + lh * 4, 24, 0, 0, 0, true);
				UiPainter.drawTwoLabelShadowBar(gd, Strings.get(14), true, Strings.get(15), true);
			}
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("tallavex.as");
		TextEditorScreen.repeat1 = false;
		TextEditorScreen.xAdd = 0;
		TextEditorScreen.yAdd = 0;
		TextEditorScreen.needsLayout = true;
		TextEditorScreen.showHelp = true;
		TextEditorScreen.repeat2 = 0;
		TextEditorScreen.textFieldMode = false;
		TextEditorScreen.text = "";
	}

	public void __keyPressed(final int key) {
		if (key == EditorCanvas.keySoftLeft) {
			TextEditorScreen.showHelp = !TextEditorScreen.showHelp;
			this.repaint();
			this.serviceRepaints();
		}
		if (key == EditorCanvas.keyEdit | key == EditorCanvas.keyClear) {
			if (key == EditorCanvas.keyEdit) {
				TextEditorScreen.canTypeText = true;
				EditorCanvas.flipped = true;
				EditorCanvas.setDisplay(TallaVex.settings);
			}
			if (key == EditorCanvas.keyClear) {
				EditorCanvas.dirty3 = TextEditorScreen.canTypeText;
				TextEditorScreen.canTypeText = true;
				EditorCanvas.flipped = true;
				EditorCanvas.ready = true;
				EditorCanvas.setDisplay(TallaVex.settings);
			}
		} else {
			// textstyle is rebuilt on every key from the flags: bold adds 1, italic 2, underline
			// 4. Underline only counts without custom metrics.
			textstyle = 0;
			if (key == 49) {
				bold = !bold;
			}
			if (key == 50) {
				italic = !italic;
			}
			if (TextEditorScreen.bold) {
				++textstyle;
			}
			if (TextEditorScreen.italic) {
				textstyle += 2;
			}
			if (!FontManager.fontLoaded) {
				if (key == 51) {
					underlined = !underlined;
				}
				if (TextEditorScreen.underlined) {
					textstyle += 4;
				}
				if (key == 52) {
					TextEditorScreen.font = 0;
				}
				if (key == 53) {
					TextEditorScreen.font = 32;
				}
				if (key == 54) {
					TextEditorScreen.font = 64;
				}
			} else {
				// With custom metrics, keys 3 to 6 adjust character and line spacing instead of
				// the font face. 4 and 5 change xAdd, 3 and 6 change yAdd.
				if (key == 54) {
					++yAdd;
				}
				if (key == 52) {
					--xAdd;
				}
				if (key == 53) {
					++xAdd;
				}
				if (key == 51) {
					--yAdd;
				}
			}
			if (key == 55) {
				if (TextEditorScreen.size == 8) {
					TextEditorScreen.size = 0;
				} else if (TextEditorScreen.size == 0) {
					TextEditorScreen.size = 16;
				} else if (TextEditorScreen.size == 16) {
					TextEditorScreen.size = 8;
				}
			}
			// held keys move faster the longer they repeat
			if (TextEditorScreen.repeat1) {
				++repeat2;
			} else {
				repeat2 = 0;
			}
			if (repeat1) {
				if (TextEditorScreen.repeat2 < 3) {
					TextEditorScreen.step = 5;
				} else if (TextEditorScreen.repeat2 < 6) {
					TextEditorScreen.step = 10;
				} else {
					TextEditorScreen.step = 20;
				}
				repeat1 = false;
			} else {
				TextEditorScreen.step = 1;
			}
			// Digit keys that double as game actions are excluded, so pressing 2, 8, 4 or 6 only
			// does its style job. The * and # keys also move left and right.
			if (this.getGameAction(key) == 1 & key != 50) {
				Y1 -= TextEditorScreen.step;
			}
			if (this.getGameAction(key) == 6 & key != 56) {
				Y1 += TextEditorScreen.step;
			}
			if ((this.getGameAction(key) == 2 & key != 52 | key == 42)) {
				X1 -= TextEditorScreen.step;
			}
			if ((this.getGameAction(key) == 5 & key != 54 | key == 35)) {
				X1 += TextEditorScreen.step;
			}
			// Alignment cycles left (4), centre (1), right (8), then back to left. The else branch
			// keeps 1 becoming 8 from being undone by the check that follows it.
			if (key == 56) {
				if (align == 8) {
					align = 4;
				} else {
					if (align == 1) {
						align = 8;
					}
					if (align == 4) {
						align = 1;
					}
				}
			}
			if (key == 57) {
				if (anchor == 16) {
					anchor = 32;
				} else {
					anchor = 16;
				}
			}
			if ((key == 48 & TextEditorScreen.canTypeText)) {
				pendingInput = true;
			}
			this.repaint();
			this.serviceRepaints();
		}
	}

	public void __keyRepeated(final int key) {
		TextEditorScreen.repeat1 = true;
		this.__keyPressed(key);
	}

	public void keyReleased(int key) {
		MultiME.globalKeyReleased(this, key);
	}

	public void __keyReleased(int par1) {
	}

	/**
	 * Zeroes every static. needsLayout is false afterwards, so staticClinitSuperClone must run
	 * before the screen is shown again.
	 */
	public static void staticSuperCleaningRoutine() {
		alignLongStrFix = 0;
		alignLongStrFix2 = 0;
		canTypeText = false;
		repeat1 = false;
		step = 0;
		xAdd = 0;
		yAdd = 0;
		needsLayout = false;
		pendingInput = false;
		showHelp = false;
		buffer = null;
		newX = 0;
		newY = 0;
		dX1 = 0;
		dY1 = 0;
		X1 = 0;
		Y1 = 0;
		align = 0;
		anchor = 0;
		font = 0;
		textstyle = 0;
		size = 0;
		cl = 0;
		lh = 0;
		visHeight = 0;
		visWidth = 0;
		repeat2 = 0;
		bold = false;
		italic = false;
		underlined = false;
		textFieldMode = false;
		text = null;
	}
}
