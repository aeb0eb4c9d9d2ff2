package unnamed;

import java.io.IOException;
import java.util.Vector;

import multime.MultiME;

/**
 * One panel of the file manager: the entries of the folder `path` ("" = the roots), with ".." on
 * top of the others. The manager draws it and hands it the keys.
 */
final public class FilePanel extends BrowserBase {
	String path = "";

	static {
		MultiME.classLoaded("unnamed.FilePanel");
	}

	FilePanel(FileManager fileManager){
		manager = fileManager;
		icon = FileManager.icons[0];
		initialize();
	}
	String dir(){
		// The empty path stands for the roots. dir gives "/" for it, so dir() + name still forms a
		// full path.
		return path.length() == 0 ? "/" : path;
	}
	public void populateList(){
		fileList = new FileList(this, FileManager.font, FileManager.icons);
		int n = 0;
		// ".." appears only below the roots, always at index 0.
		if(path.length() > 0) fileList.setItem(n++, "..");
		try{
			Vector names = FileManager.list(path);
			for(int i = 0; i < names.size(); i++) fileList.setItem(n++, (String)names.elementAt(i));
		}catch(IOException ex){
			ex.printStackTrace();
		}
	}
	void reload(){
		populateList();
	}
	void selectItem(String fullPath){
		for(int i = 0; i < fileList.items.size(); i++){
			if(fullPath.equals(dir() + fileList.getItem(i))) fileList.selected = i;
		}
	}
	void refresh(){
		manager.repaint();
	}
	public void onItemSelected(int index, String item){
		if(item.equals("..")){
			String from = path;
			path = PathUtil.getDirParent(path);
			// Leaving a root gives "/", which is stored as "" so the roots are listed.
			if(path.equals("/")) path = "";
			reload();
			// Selects the folder just left. From "/e/dir/" the parent is "/e/", and "/e/" + "dir/"
			// matches it.
			selectItem(from);
		}else if(item.endsWith("/")){
			path = dir() + item;
			reload();
		}
		refresh();
	}
}
