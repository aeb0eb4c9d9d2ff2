/*
 * Holds the rows of a browser canvas and draws only the window of them that fits, one line per
 * item, moving the first drawn row so the selected row stays visible.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * The rows of a BrowserBase: one line each, with a folder icon (icons[0]) for items ending in "/"
 * and a file icon (icons[1]) for the others.
 */
final public class FileList {
	BrowserBase owner;
	Font font;
	Image[] icons;
	boolean multiSelect;
	Vector items = new Vector();
	int selected;
	int top;

	static {
		MultiME.classLoaded("unnamed.FileList");
	}

	FileList(BrowserBase owner, Font font, Image[] icons){
		this.owner = owner;
		this.font = font;
		this.icons = icons;
	}
	void setItem(int index, String item){
		// Writing past the end grows the vector first; any slots skipped over stay null.
		if(index >= items.size()) items.setSize(index + 1);
		items.setElementAt(item, index);
	}
	String getItem(int index){
		return (String)items.elementAt(index);
	}
	void move(int step){
		// Wraps at both ends: with three items, selected 0 and step -1 gives (0 - 1 + 3) % 3 = 2.
		if(items.size() > 0) selected = (selected + step + items.size()) % items.size();
	}
	void draw(Graphics g, int y, int height){
		int line = font.getHeight() + 2;
		int rows = Math.max(1, height / line);
		// Scrolls only as far as needed to show the selection: with 5 rows, top 0 and selected 7,
		// top becomes 7 - 5 + 1 = 3.
		if(selected < top) top = selected;
		if(selected >= top + rows) top = selected - rows + 1;
		g.setFont(font);
		for(int i = top; i < items.size() && i < top + rows; i++, y += line){
			g.setColor(i == selected ? 0x0000a0 : 0xffffff);
			g.fillRect(0, y, owner.getWidth(), line);
			g.drawImage(icons[getItem(i).endsWith("/") ? 0 : 1], 2, y + 1, Graphics.TOP | Graphics.LEFT);
			g.setColor(i == selected ? 0xffffff : 0);
			g.drawString(getItem(i), 14, y + 1, Graphics.TOP | Graphics.LEFT);
		}
	}
}
