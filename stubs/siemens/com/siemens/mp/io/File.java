// Stand-in for the Siemens device API: com.siemens.mp.io.File, the phone's own file access (a file
// is opened by name and then read, written and sought through the descriptor that open returns;
// exists gives 1 for a name that is there). On the compile path only, so that FileBridge finds the
// class on a Siemens phone alone.
package com.siemens.mp.io;

import java.io.IOException;

public class File {
    /**
     * Always -1 here; on a Siemens phone open returns a descriptor for the named file.
     */
    public int open(String name) throws IOException { return -1; }
    public int close(int fd) throws IOException { return -1; }
    public int read(int fd, byte[] buf, int off, int len) throws IOException { return -1; }
    public int write(int fd, byte[] buf, int off, int len) throws IOException { return -1; }
    public int seek(int fd, int pos) throws IOException { return -1; }
    public int length(int fd) throws IOException { return -1; }
    public static int truncate(int fd, int size) throws IOException { return -1; }
    public static int exists(String name) throws IOException { return -1; }
    public static boolean isDirectory(String name) throws IOException { return false; }
    public static String[] list(String dir) throws IOException { return null; }
    public static int mkdir(String name) throws IOException { return -1; }
    public static int rename(String from, String to) throws IOException { return -1; }
    public static int delete(String name) throws IOException { return -1; }
}
