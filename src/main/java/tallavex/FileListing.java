package tallavex;

import multime.MultiME;

  class FileListing
  {
         /**
          * Plain holder for one directory listing and the position within it; all counters start
          * at 0 and entries at null.
          */
         int fileIndex = 0;
         int fileSize = 0;
         int fileCount = 0;
         int fileOffset = 0;
         String[] entries = null;

    static
    {
      MultiME.classLoaded("tallavex.t");
    }

    public static void staticClinitSuperClone()
    {
      MultiME.classLoaded("tallavex.t");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
  }
