/*
 * Switches between two file panels on one full-screen canvas, drawing the active panel with a
 * header of its index and folder, and passing most keys on to it. The star key walks the active
 * panel's folder tree depth-first through list and find, collecting full paths, and shows them in
 * a PathList on the MiniCommander display. The font and icons are static, shared with the panels
 * and lists.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * The file manager's main screen: shows the active one of two panels (left/right switch them) and
 * hands it the other keys; '*' lists every file and folder under the active panel's folder in a
 * PathList.
 */
public final class FileManager extends Canvas implements PublicKeys {
	static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static Image[] icons = {icon(0xffc000), icon(0x808080)};
	FilePanel[] panels = {new FilePanel(this), new FilePanel(this)};
	int activePanel;

	static {
		MultiME.classLoaded("unnamed.FileManager");
	}

	FileManager(){
		setFullScreenMode(true);
	}
	private static Image icon(int color){
		Image image = Image.createImage(10, 10);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(1, 1, 8, 8);
		return image;
	}
	/** The names in a folder ("/" or "" = the roots); folder names end in "/". */
	static Vector list(String dir) throws IOException {
		Vector names = new Vector();
		FileConnection fc = null;
		Enumeration e;
		// A path of length 0 or 1 names no folder, so the file system roots are listed instead of
		// opening a connection.
		if(dir.length() <= 1){
			e = FileSystemRegistry.listRoots();
		}else{
			fc = (FileConnection)Connector.open("file://" + dir, Connector.READ);
			e = fc.list();
		}
		while(e.hasMoreElements()) names.addElement(e.nextElement());
		if(fc != null) fc.close();
		return names;
	}
	private static void find(String dir, Vector found) throws IOException {
		Vector names = list(dir);
		for(int i = 0; i < names.size(); i++){
			String item = dir + names.elementAt(i);
			found.addElement(item);
			// Each name is appended to dir, so folder "/a/" plus entry "b/" gives "/a/b/", which
			// is searched at once; every folder is added before its contents.
			if(item.endsWith("/")) find(item, found);
		}
	}
	void showPanel(int index){
		activePanel = index;
		repaint();
	}

	protected void paint(Graphics g){
		panels[activePanel].paint(g);
		g.setColor(0);
		g.setFont(font);
		g.drawString(activePanel + ": " + panels[activePanel].dir(), 14, 2, Graphics.TOP | Graphics.LEFT);
	}

	public void keyPressed(int keyCode) {
		MultiME.globalKeyPressed(this, keyCode);
	}
	public void __keyPressed(int k) {
		if(k == KEY_STAR){
			Vector found = new Vector();
			try{
				find(panels[activePanel].dir(), found);
			}catch(IOException ex){
				ex.printStackTrace();
			}
			// If the walk fails part way, the paths already found are still shown.
			FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(new PathList(this, icons[1], found));
		}else if(getGameAction(k) == LEFT || getGameAction(k) == RIGHT){
			// Toggles between panels 0 and 1.
			showPanel(1 - activePanel);
		}else{
			panels[activePanel].__keyPressed(k);
			repaint();
		}
	}
	public void __keyRepeated(int k) {}
	public void __keyReleased(int k) {}
}
