package tallavex;

import java.io.IOException;

import com.siemens.mp.io.File;

/**
 * FileBridge's backend over the Siemens file API: one file open at a time. Folders are listed with
 * a trailing "/", as on the JSR-75 backend.
 */
class SiemensFileOps
{
  static File file = new File();
  /**
   * -1 means no file is open. close uses it to skip closing twice.
   */
  static int fd = -1;
  /**
   * Tracked here, so position() does not ask the file.
   */
  static int pos;

  static void open(String f) throws IOException
  {
    // Closes any file still open, so at most one handle is held.
    close();
    fd = file.open(f);
    pos = 0;
  }

  static void create(String f) throws IOException
  {
    // Deletes an existing file so the new one starts empty.
    if (File.exists(f) > 0) File.delete(f);
    open(f);
  }

  static void close() throws IOException
  {
    if (fd >= 0) file.close(fd);
    fd = -1;
  }

  static int read(byte[] buf, int offset, int len) throws IOException
  {
    int n = file.read(fd, buf, offset, len);
    // A result of 0 or less leaves pos unchanged.
    if (n > 0) pos += n;
    return n;
  }

  static int readBlock(byte[] b, int off, int len) throws IOException
  {
    return read(b, off, len);
  }

  static void write(byte[] data, int offset, int len) throws IOException
  {
    file.write(fd, data, offset, len);
    // pos advances by len, whatever file.write does.
    pos += len;
  }

  static void writeBlock(byte[] b, int off, int len) throws IOException
  {
    write(b, off, len);
  }

  /** Writes go straight to the file, so there is nothing to flush. */
  static void flush()
  {
  }

  static void seek(int offset) throws IOException
  {
    file.seek(fd, offset);
    pos = offset;
  }

  static int position()
  {
    return pos;
  }

  static void truncate(int size) throws IOException
  {
    // pos is not changed, even if it now lies past the new end.
    File.truncate(fd, size);
  }

  static int length() throws IOException
  {
    return file.length(fd);
  }

  static String[] list(String dir) throws IOException
  {
    // Adds the separator once, so "a" and "a/" list the same folder.
    String d = dir.endsWith("/") ? dir : dir + "/";
    String[] names = File.list(d);
    // A null list passes through unchanged. Folders get a trailing "/".
    for (int i = 0; names != null && i < names.length; i++)
      if (File.isDirectory(d + names[i])) names[i] += "/";
    return names;
  }

  /** A path ending in "/" exists only as a folder. */
  static boolean exists(String path) throws IOException
  {
    // The trailing "/" is removed before the folder check.
    if (path.endsWith("/")) return File.isDirectory(path.substring(0, path.length() - 1));
    return File.exists(path) > 0;
  }

  /** Size in bytes, or -1 for a missing file; the open file stays open. */
  static int size(String path) throws IOException
  {
    if (File.exists(path) <= 0) return -1;
    int h = file.open(path);
    int n = file.length(h);
    file.close(h);
    return n;
  }

  static void mkdir(String path) throws IOException
  {
    File.mkdir(path);
  }

  static void rename(String oldName, String newName) throws IOException
  {
    File.rename(oldName, newName);
  }

  static void delete(String path) throws IOException
  {
    File.delete(path);
  }
}
