package tallavex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * FileBridge's JSR-75 backend. A path such as "e:/Pictures/a.bmp" is opened as
 * "file:///e:/Pictures/a.bmp"; a trailing "/" names a folder. One file is open at a time, read and
 * written at one position.
 */
class Jsr75FileOps
{
  static int driveIndex;
  static int pathDepth;
  static FileConnection file;
  static InputStream in;
  static OutputStream out;
  static int pos;

  static FileConnection connect(String path) throws IOException
  {
    return (FileConnection) Connector.open("file:///" + path);
  }

  /** Opens f, creating it when missing, at position 0. */
  static void open(String f) throws IOException
  {
    // Closing first releases the previous file's streams and connection before the field is
    // replaced.
    close();
    file = connect(f);
    // An existing file keeps its content; only a missing one is created.
    if (!file.exists()) file.create();
    pos = 0;
  }

  static void create(String f) throws IOException
  {
    open(f);
    // Truncating after open empties an existing file; pos is already 0.
    file.truncate(0);
  }

  static void close() throws IOException
  {
    // Streams are closed before the connection, and pos is kept.
    seek(pos);
    if (file != null) file.close();
    file = null;
  }

  /** Closes the streams; the next read or write opens one again at offset. */
  static void seek(int offset) throws IOException
  {
    if (in != null) in.close();
    if (out != null) out.close();
    in = null;
    out = null;
    pos = offset;
  }

  static int position()
  {
    return pos;
  }

  static int read(byte[] buf, int offset, int len) throws IOException
  {
    if (in == null)
    {
      seek(pos);
      in = file.openInputStream();
      // A fresh input stream starts at byte 0, so skip moves it to pos.
      in.skip(pos);
    }
    int n = in.read(buf, offset, len);
    // At end of file n is -1, so pos does not move.
    if (n > 0) pos += n;
    return n;
  }

  /** Reads until len bytes are in or the file ends; returns the count read. */
  static int readBlock(byte[] b, int off, int len) throws IOException
  {
    int done = 0, n;
    while (done < len && (n = read(b, off + done, len - done)) > 0) done += n;
    // A result below len means the file ended first.
    return done;
  }

  static void write(byte[] data, int offset, int len) throws IOException
  {
    if (out == null)
    {
      seek(pos);
      // seek has closed any input stream, so at most one stream is open; the new one starts at
      // pos.
      out = file.openOutputStream(pos);
    }
    out.write(data, offset, len);
    pos += len;
  }

  static void writeBlock(byte[] b, int off, int len) throws IOException
  {
    write(b, off, len);
  }

  static void flush() throws IOException
  {
    if (out != null) out.flush();
  }

  static void truncate(int size) throws IOException
  {
    seek(pos);
    file.truncate(size);
  }

  static int length() throws IOException
  {
    // Flushing first sends buffered writes to the file before its size is read.
    flush();
    return (int) file.fileSize();
  }

  /** Names in dir; folder names end with "/". */
  static String[] list(String dir) throws IOException
  {
    FileConnection c = connect(dir);
    try
    {
      return names(c.list());
    } finally { c.close(); }
  }

  static String[] listRoots()
  {
    return names(FileSystemRegistry.listRoots());
  }

  static String[] names(Enumeration e)
  {
    Vector v = new Vector();
    while (e.hasMoreElements()) v.addElement(e.nextElement());
    // An empty enumeration gives a zero-length array, never null.
    String[] names = new String[v.size()];
    v.copyInto(names);
    return names;
  }

  /** A path ending in "/" exists only as a folder. */
  static boolean exists(String path) throws IOException
  {
    FileConnection c = connect(path);
    try
    {
      return c.exists() && (c.isDirectory() || !path.endsWith("/"));
    } finally { c.close(); }
  }

  /** Size in bytes, or -1 for a missing file. */
  static int size(String path) throws IOException
  {
    FileConnection c = connect(path);
    try
    {
      return c.exists() ? (int) c.fileSize() : -1;
    } finally { c.close(); }
  }

  static void mkdir(String path) throws IOException
  {
    FileConnection c = connect(path.endsWith("/") ? path : path + "/");
    try { c.mkdir(); } finally { c.close(); }
  }

  /** FileConnection renames within the folder, so only the last part of newName is used. */
  static void rename(String oldName, String newName) throws IOException
  {
    FileConnection c = connect(oldName);
    // For "e:/a/b.bmp" the new name is "b.bmp"; a name with no "/" is used whole.
    try { c.rename(newName.substring(newName.lastIndexOf('/') + 1)); } finally { c.close(); }
  }

  static void delete(String path) throws IOException
  {
    FileConnection c = connect(path);
    try { c.delete(); } finally { c.close(); }
  }
}
