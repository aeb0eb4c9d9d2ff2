package unnamed;

import multime.MultiME;

/**
 * Parents of the full paths the file manager uses ("/e/dir/file", folders end in "/").
 */
final public class PathUtil {

	static {
		MultiME.classLoaded("unnamed.PathUtil");
	}

	static String getParent(String path){
		// Keeps the trailing "/": "/e/a/b.txt" gives "/e/a/". A path with no "/" gives "".
		return path.substring(0, path.lastIndexOf('/') + 1);
	}
	static String getDirParent(String path){
		// Drops the final "/" first, so "/e/a/" gives "/e/". path must not be empty.
		return getParent(path.substring(0, path.length() - 1));
	}
}
