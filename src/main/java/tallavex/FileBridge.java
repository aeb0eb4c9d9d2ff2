/*
 * Routes file operations to one of two backends chosen by detectFileApi: apiType 1 selects
 * SiemensFileOps and 2 selects Jsr75FileOps. detectFileApi must run before any other call, because
 * apiType starts at 0, and with 0 every method does nothing or returns a fixed value (0, null,
 * false or -1). The int handle passed to the read, write, seek and close methods is never
 * forwarded, since the backend calls take no handle. openPath and createFile always return 5.
 */
package tallavex;

import java.io.IOException;

import multime.MultiME;

public class FileBridge
{
  static int apiType;
  static String pathPrefix;

  static
  {
    MultiME.classLoaded("tallavex.o");
  }
  
  /**
   * The checks run in order, so when both classes exist the Siemens check runs last and sets
   * apiType 1 with prefix "a:". With only the JSR-75 FileConnection class, apiType is 2 and the
   * prefix stays "0:".
   */
  static void detectFileApi()
  {
        apiType=0;
        pathPrefix="0:";
        try{Class.forName("javax.microedition.io.file.FileConnection");apiType=2;}catch(ClassNotFoundException e){}
                
                //siemens file api check
                try{Class.forName("com.siemens.mp.io.File");apiType=1;pathPrefix="a:";}catch(ClassNotFoundException e){}
  }
  
  static int openPath(String f) throws IOException
  {
        if(apiType==1)SiemensFileOps.open(f);
        if(apiType==2)Jsr75FileOps.open(f);
        // The value 5 comes back whatever the backend, even when apiType is 0 and nothing was
        // opened.
        return 5;
  }
        
  static void closeFile(int handle) throws IOException
  {
          if(apiType==1)SiemensFileOps.close();
          if(apiType==2)Jsr75FileOps.close();
  }
  
  static int readBytes(int handle,byte[] buf,int offset,int len) throws IOException
  {
          if(apiType==1)return SiemensFileOps.read(buf, offset, len);
          if(apiType==2)return Jsr75FileOps.read(buf, offset, len);
        // With no backend, 0 bytes are reported.
        return 0;
  }
  
  static void writeBytes(int handle,byte[] data,int offset,int len) throws IOException
  {
          if(apiType==1)SiemensFileOps.write(data, offset, len);
          if(apiType==2)Jsr75FileOps.write(data, offset, len);
  }
  
  static void seekTo(int handle,int offset) throws IOException
  {
          if(apiType==1)SiemensFileOps.seek(offset);
          if(apiType==2)Jsr75FileOps.seek(offset);
  }
  
  static int getPosition(int handle) throws IOException
  {
          if(apiType==1) return SiemensFileOps.position();
          if(apiType==2) return Jsr75FileOps.position();
        return 0;
  }
  
  static int createFile(String f) throws IOException
  {
          if(apiType==1)SiemensFileOps.create(f);
          if(apiType==2)Jsr75FileOps.create(f);
        return 5;
  }
  
  static void flushFile(int handle) throws IOException
  {
          if(apiType==1)SiemensFileOps.flush();
          if(apiType==2)Jsr75FileOps.flush();
  }
  
  static int readBlock(int handle,byte[] b,int off,int len) throws IOException
  {
        if(apiType==1)return SiemensFileOps.readBlock(b, off, len);
        if(apiType==2)return Jsr75FileOps.readBlock(b, off, len);
        return 0;
  }
  
  static void writeBlock(int handle,byte[] b,int off,int len) throws IOException
  {
          if(apiType==1)SiemensFileOps.writeBlock(b, off, len);
          if(apiType==2)Jsr75FileOps.writeBlock(b, off, len);
  }
  
  static void truncateFile(int handle,int size) throws IOException
  {
          if(apiType==1)SiemensFileOps.truncate(size);
          if(apiType==2)Jsr75FileOps.truncate(size);          
  }
  
  static int getLength(int handle) throws IOException
  {
          if(apiType==1)return SiemensFileOps.length();
          if(apiType==2)return Jsr75FileOps.length();          
        return 0;
  }
  
  static String[] listFiles(String dir) throws IOException
  {
    if(apiType==1)return SiemensFileOps.list(dir);
    if(apiType==2)return Jsr75FileOps.list(dir);
        // Returns null when no backend was detected, so a caller must handle null before
        // iterating.
        return null;
  }
  
  static String[] listRoots() throws IOException
  {
    // Only the JSR-75 backend can list roots; for apiType 1 as well as 0 the result is null.
    if(apiType==2)return Jsr75FileOps.listRoots();
        return null;
  }
  
  static boolean exists(String path) throws IOException
  {
     if(apiType==1)return SiemensFileOps.exists(path);
     if(apiType==2)return Jsr75FileOps.exists(path);
        return false;
  }
  
  static int getFileSize(String path) throws IOException
  {
    if(apiType==1)return SiemensFileOps.size(path);
    if(apiType==2)return Jsr75FileOps.size(path);
        // -1 marks the no-backend case, apart from any real size.
        return -1;
  }
  
   static void makeDir(String path) throws IOException
   {
    if(apiType==1)SiemensFileOps.mkdir(path);
    if(apiType==2)Jsr75FileOps.mkdir(path);
   }
   
   static void renameFile(String oldName, String newName) throws IOException
   {
        if(apiType==1)SiemensFileOps.rename(oldName, newName);
        if(apiType==2)Jsr75FileOps.rename(oldName, newName);
   }
   
   static void deleteFile(String filename) throws IOException
   {
    if(apiType==1)SiemensFileOps.delete(filename);
    if(apiType==2)Jsr75FileOps.delete(filename);
   }

  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("tallavex.o");
  }

  public static void staticSuperCleaningRoutine()
  {
    // Resets to the no-backend state, so detectFileApi has to run again before file calls do
    // anything.
    apiType = 0;
    pathPrefix = null;
  }
}
