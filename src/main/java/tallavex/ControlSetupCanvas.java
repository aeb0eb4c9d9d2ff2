package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * Main-menu screen with two radio options; the choice is kept in the static joystickCursor flag, so it
 * survives replacing the canvas instance.
 */
public class ControlSetupCanvas extends Canvas implements CommandListener,PublicKeys
{
	/**
	 * EditorCanvas.saveSettings stores this flag as the fourth record. When it is false, the
	 * editor swaps the digit keys 2, 4, 6 and 8 with its up, left, right and down codes.
	 */
	static boolean joystickCursor;

	public ControlSetupCanvas()
	{
		try
		{
			// Full-screen mode is only requested on platform 2; any exception is swallowed so the
			// canvas is still usable.
			if (MainCanvas.getPlatform() == 2)
			{
				setFullScreenMode(true);
			}
		} catch (Exception ex)
		{
		}
		try
		{
			initCommands();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initCommands() throws Exception
	{
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable s)
	{
		if (MultiME.previewCommandAction(this, c, s))
			return;
	}

	/**
	 * Key events are routed through MultiME first; the real handling is in __keyPressed.
	 */
	public void keyPressed(int keyCode)
	{
		MultiME.globalKeyPressed(this, keyCode);
	}
	
	protected void paint(Graphics g)
	{
		int radioX = 20;
		UiPainter.drawTitleBarIcon(g, Strings.get(25), EditorCanvas.appIcon);

		if (MainCanvas.getPlatform() == 2)
		{
			g.drawImage(MessageBox.icons[1], 3, 20, Graphics.LEFT | Graphics.TOP);
		}

		UiPainter.drawShadowTextBold(g, Strings.get(26), EditorCanvas.screenWidth - 2, 20, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);

		// The first radio is marked when joystickCursor is true and the second when it is false, so
		// exactly one is always marked.
		UiPainter.drawRadioWithLabel(g, Strings.get(27), radioX, EditorCanvas.fontLineHeight + 30, joystickCursor);
		UiPainter.drawRadioWithLabel(g, Strings.get(28), radioX, EditorCanvas.fontLineHeight * 2 + 35, !joystickCursor);

		UiPainter.drawTwoLabelBar(g, "", true, Strings.get(15), true);
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("tallavex.z");
		joystickCursor = true;
	}

	public void __keyPressed(int keyCode)
	{
		// UP and DOWN both just toggle, which is enough with only two options.
		if ((getGameAction(keyCode) == Canvas.UP) | getGameAction(keyCode) == Canvas.DOWN)
		{
			joystickCursor = !joystickCursor;
			repaint();
			// Forces the repaint to finish before the next key event is handled.
			serviceRepaints();
		}
		// The bitwise | tests both keys. Either one leaves the screen with the choice already
		// applied.
		if ((keyCode == EditorCanvas.keySoftRight) | (keyCode == EditorCanvas.keyFire))
		{
			// The repaintAll flag is set before switching to the editor.
			EditorCanvas.repaintAll = true;
			EditorCanvas.setDisplay(TallaVex.editor);
		}
	}

	public void keyRepeated(int keyCode)
	{
		MultiME.globalKeyRepeated(this, keyCode);
	}

	/**
	 * Repeats are ignored, so holding UP toggles only once.
	 */
	public void __keyRepeated(int keyCode)
	{
	}

	public void keyReleased(int keyCode)
	{
		MultiME.globalKeyReleased(this, keyCode);
	}

	public void __keyReleased(int keyCode)
	{
	}

	/**
	 * Resets to false, while class loading and staticClinitSuperClone set it to true.
	 */
	public static void staticSuperCleaningRoutine()
	{
		joystickCursor = false;
	}

	static { MultiME.classLoaded("tallavex.z"); joystickCursor = true; }
}
