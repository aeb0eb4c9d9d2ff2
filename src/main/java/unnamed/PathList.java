/*
 * Shows a given list of paths in a single-select file list, and when one is chosen, sends the file
 * manager's active panel to that path's parent folder, selects the path there and shows the
 * manager again. The constructor stores the manager, icon and items before calling initialize, and
 * only prints any exception it throws. Raw key events are handed to MultiME's global handlers.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

public final class PathList extends unnamed.BrowserBase implements PublicKeys {
	public Vector items;

	static {
		MultiME.classLoaded("cv");
	}

	public PathList(FileManager fileManager, Image titleIcon, Vector items) {
		manager = fileManager;
		icon = titleIcon;
		this.items = items;
		try{
			initialize();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	public final void populateList(){
		fileList = new FileList(this,FileManager.font,FileManager.icons);
		fileList.multiSelect = false;
		viewMode = 2;
		focus = 1;
		// Each item's index in the Vector becomes its row in the list.
		for(int i = 0; i < items.size(); i++){
			fileList.setItem(i,(String)items.elementAt(i));
		}
		repaint();
	}
	public final void onItemSelected(int index, String item) {
		String parent = PathUtil.getParent(item);
		// A path ending in "/" is a folder, so its parent comes from getDirParent instead. A
		// parent of "/" becomes the empty path.
		if(item.endsWith("/")){
			parent = PathUtil.getDirParent(item);
		}
		if(parent.equals("/")){
			parent = "";
		}
		// The path is set before reload, and the item is selected only after the reload.
		manager.panels[manager.activePanel].path = parent;
		manager.panels[manager.activePanel].reload();
		manager.panels[manager.activePanel].selectItem(item);
		manager.panels[manager.activePanel].refresh();
		manager.showPanel(manager.activePanel);
		manager.repaint();
		FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(manager);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cv");
	}

	public void keyPressed(int keyCode) {
		MultiME.globalKeyPressed(this, keyCode);
	}

	public void __keyPressed(int k) {
		// The right soft key closes the list and shows the file manager as it was.
		if(k == -7){
			FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(manager);
			return;
		}
		super.__keyPressed(k);
	}

	public void keyRepeated(int keyCode) {
		MultiME.globalKeyRepeated(this, keyCode);
	}

	public void __keyRepeated(int k) {
		super.__keyRepeated(k);
	}

	public void keyReleased(int keyCode) {
		MultiME.globalKeyReleased(this, keyCode);
	}

	public void __keyReleased(int k) {
		super.__keyReleased(k);
	}

	public static void staticSuperCleaningRoutine() {}
}
