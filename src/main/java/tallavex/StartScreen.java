/*
 * Shows a start menu one entry at a time: left and right step through nine entries and wrap around
 * at either end. Confirming an entry sets shared state on EditorCanvas, FileBrowser and
 * ListMenuCanvas, then switches the display to the editor or to a new FileBrowser. The menu data
 * and the selection live in static fields, so a new StartScreen opens on the entry that was last
 * selected. The static initializer, staticSuperCleaningRoutine and staticClinitSuperClone set up,
 * clear and restore that static state.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;
import multime.misc.PublicKeys;

public class StartScreen extends Canvas implements PublicKeys {
	// index into icons for every menu entry
	static int[] entryIcons;
	/**
	 * Label for each entry, parallel to entryIcons; selected indexes both, and paint also uses it
	 * to pick a description string.
	 */
	static String[] menuLabels;
	/**
	 * Current entry, kept between 0 and lastEntry by the wrap-around in __keyPressed.
	 */
	static int selected;
	static int lastEntry;
	static Image[] icons;
	static Image rightArrow;
	static Image leftArrow;
	static boolean active;

	static {
		MultiME.classLoaded("tallavex.ar");
		entryIcons = new int[]{0, 1, 1, 1, 1, 1, 3, 3, 3};
		menuLabels = new String[]{"FILE", "BMP/BMX", "???", "GIF", "WBMP", "16x64", "GIFs->ANIM", "ANIM->GIFs", "BMPs->GIFs"};
		selected = 0;
		// Last valid index into entryIcons and menuLabels. It must stay at their length minus one,
		// or the wrap-around in __keyPressed indexes past the arrays.
		lastEntry = 8;
		icons = new Image[4];
		active = true;
	}

	/**
	 * Full screen is requested only on platform 2, and any exception from that request is
	 * swallowed so construction still reaches init.
	 */
	public StartScreen() {
		try {
			if (MainCanvas.getPlatform() == 2) {
				setFullScreenMode(true);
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
	}

	public void keyPressed(int key) {
		MultiME.globalKeyPressed(this, key);
	}

	/**
	 * On platform 2 the entry is drawn as the icon that entryIcons maps it to; elsewhere it is
	 * drawn as its bold label. For example, selected = 3 draws icons[1] or "GIF", with
	 * Strings.get(7) below it.
	 */
	protected void paint(final Graphics gd) {
		UiPainter.drawTitleBarIcon(gd, Strings.get(13), EditorCanvas.appIcon);
		gd.drawImage(leftArrow, 5, EditorCanvas.screenHeight / 2 - 5, Graphics.VCENTER | Graphics.LEFT);
		gd.drawImage(rightArrow, EditorCanvas.screenWidth - 5, EditorCanvas.screenHeight / 2 - 5, Graphics.VCENTER | Graphics.RIGHT);
		if (MainCanvas.getPlatform() == 2) {
			gd.drawImage(StartScreen.icons[entryIcons[selected]], EditorCanvas.screenWidth / 2, EditorCanvas.screenHeight / 2 - 5, Graphics.HCENTER | Graphics.VCENTER);
		} else {
			UiPainter.drawOutlineTextLargeBold(gd, menuLabels[selected], EditorCanvas.screenWidth / 2, EditorCanvas.screenHeight / 2 - 10, Graphics.TOP | Graphics.HCENTER, 111, 0, 0, 222, 0, 0);
		}
		// Description strings are expected at Strings indices 4 to 12, one per entry in menu order.
		UiPainter.drawOutlineTextBold(gd, Strings.get(4 + selected), EditorCanvas.screenWidth / 2, EditorCanvas.screenHeight / 2 + 10, Graphics.TOP | Graphics.HCENTER, 48, 111, 160, 96, 222, 255);
		UiPainter.drawTwoLabelBar(gd, Strings.get(14), true, Strings.get(15), true);
	}

	/**
	 * The checks are separate ifs, not else-ifs, so a key that matches several of them triggers
	 * each matching action. Left from 0 drops to -1 and wraps to lastEntry; right from 8 rises to
	 * 9 and wraps to 0.
	 */
	public void __keyPressed(final int key) {
		if (getGameAction(key) == LEFT) {
			if (--this.selected < 0) {
				this.selected = this.lastEntry;
			}
			this.repaint();
			this.serviceRepaints();
		}
		if (getGameAction(key) == RIGHT) {
			if (++this.selected > this.lastEntry) {
				this.selected = 0;
			}
			this.repaint();
			this.serviceRepaints();
		}
		// Back or the left soft key clears the command token and the path and restores the BMP
		// format before returning to the editor.
		if (key == EditorCanvas.keySoftLeft | key == EditorCanvas.keyBack) {
			EditorCanvas.pictureType = 0;
			EditorCanvas.commandToken = "";
			FileBrowser.lastPath = "";
			ListMenuCanvas.selectedFormat = "BMP";
			TallaVex.display.setCurrent(TallaVex.editor);
		}
		// Only entry 0 opens a FileBrowser; entries 1 to 8 each hand a command token and a picture
		// type to the editor.
		if (key == EditorCanvas.keySoftRight | key == EditorCanvas.keyFire) {
			if (this.selected == 0) {
				FileBrowser.nextScreen = 1;
				TallaVex.display.setCurrent(new FileBrowser());
			}
			// The path is cleared for every entry, but only after the FileBrowser for entry 0 has
			// been constructed.
			FileBrowser.lastPath = "";
			if (this.selected == 1) {
				EditorCanvas.pictureType = 0;
				EditorCanvas.commandToken = "Открыть BM";
				ListMenuCanvas.selectedFormat = "BMP";
				TallaVex.display.setCurrent(TallaVex.editor);
			}
			// Entry 2 leaves ListMenuCanvas.selectedFormat as it was, unlike entry 1.
			if (this.selected == 2) {
				EditorCanvas.pictureType = 0;
				EditorCanvas.commandToken = "Импорт хз";
				TallaVex.display.setCurrent(TallaVex.editor);
			}
			if (this.selected == 4) {
				EditorCanvas.pictureType = 0;
				EditorCanvas.commandToken = "Импорт WBMP";
				TallaVex.display.setCurrent(TallaVex.editor);
			}
			if (this.selected == 5) {
				// Entry 5 is the only one that sets pictureType to 2; every other entry uses 0.
				EditorCanvas.pictureType = 2;
				EditorCanvas.commandToken = "Импорт 16\u044564";
				TallaVex.display.setCurrent(TallaVex.editor);
			}
			if (this.selected == 6) {
				EditorCanvas.pictureType = 0;
				EditorCanvas.commandToken = "Видео-GIF";
				TallaVex.display.setCurrent(TallaVex.editor);
			}
			if (this.selected == 7) {
				EditorCanvas.pictureType = 0;
				EditorCanvas.commandToken = "Разбор GIF";
				TallaVex.display.setCurrent(TallaVex.editor);
			}
			if (this.selected == 8) {
				EditorCanvas.pictureType = 0;
				EditorCanvas.commandToken = "BMPs->GIFs";
				TallaVex.display.setCurrent(TallaVex.editor);
			}
			// Checking entry 3 last changes nothing, because selected does not change inside this
			// block.
			if (this.selected == 3) {
				EditorCanvas.pictureType = 0;
				EditorCanvas.commandToken = "Импорт GIF";
				TallaVex.display.setCurrent(TallaVex.editor);
			}
		}
	}

	public void keyRepeated(int key) {
		MultiME.globalKeyRepeated(this, key);
	}

	/**
	 * Has no body; menu movement comes only from __keyPressed.
	 */
	public void __keyRepeated(int key) {
	}

	public void keyReleased(int key) {
		MultiME.globalKeyReleased(this, key);
	}

	public void __keyReleased(int key) {
	}

	/**
	 * Drops every static reference and clears the flags. staticClinitSuperClone must run before
	 * the screen is used again, because entryIcons and menuLabels are null here.
	 */
	public static void staticSuperCleaningRoutine() {
		entryIcons = null;
		menuLabels = null;
		selected = 0;
		lastEntry = 0;
		icons = null;
		rightArrow = null;
		leftArrow = null;
		active = false;
	}

	/**
	 * Sets the same values as the static initializer, so the two must stay identical, with
	 * lastEntry still matching the array lengths.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("tallavex.ar");
		entryIcons = new int[]{0, 1, 1, 1, 1, 1, 3, 3, 3};
		menuLabels = new String[]{"FILE", "BMP/BMX", "???", "GIF", "WBMP", "16x64", "GIFs->ANIM", "ANIM->GIFs", "BMPs->GIFs"};
		selected = 0;
		lastEntry = 8;
		icons = new Image[4];
		active = true;
	}
}
