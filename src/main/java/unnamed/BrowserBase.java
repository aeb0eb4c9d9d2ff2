package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * A list canvas: a title line with the icon, and the fileList below it. Up and down move the
 * selection, fire chooses the selected item.
 */
public abstract class BrowserBase extends Canvas {
	FileManager manager;
	Image icon;
	FileList fileList;
	int viewMode;
	int focus;

	static {
		MultiME.classLoaded("unnamed.BrowserBase");
	}

	/**
	 * Subclasses set manager and icon before calling this. populateList builds fileList, which
	 * paint and the key handling both need.
	 */
	void initialize(){
		setFullScreenMode(true);
		populateList();
	}
	public abstract void populateList();
	public abstract void onItemSelected(int index, String item);

	protected void paint(Graphics g){
		// The list starts one font line plus 4 pixels down, below the icon drawn at (2,2).
		int top = FileManager.font.getHeight() + 4;
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(icon, 2, 2, Graphics.TOP | Graphics.LEFT);
		fileList.draw(g, top, getHeight() - top);
	}

	public void __keyPressed(int k){
		int action = getGameAction(k);
		if(action == UP) fileList.move(-1);
		if(action == DOWN) fileList.move(1);
		// FIRE on an empty list does nothing, since there is no item to fetch.
		if(action == FIRE && fileList.items.size() > 0){
			onItemSelected(fileList.selected, fileList.getItem(fileList.selected));
		}
		repaint();
	}
	public void __keyRepeated(int k){
		// A held key moves the selection the same way repeated presses do.
		__keyPressed(k);
	}
	public void __keyReleased(int k){}
}
