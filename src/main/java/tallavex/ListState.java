package tallavex;

import multime.MultiME;

  class ListState
  {
         /**
          * Plain holder for one text list and the position within it; all counters start
          * at 0 and items at null.
          */
         int cursor = 0;
         int rows = 0;
         int count = 0;
         int offset = 0;
         String[] items = null;

    /**
     * The class registers with MultiME under the name tallavex.t on load; staticClinitSuperClone
     * repeats that call.
     */
    static
    {
      MultiME.classLoaded("tallavex.t");
    }

    public static void staticClinitSuperClone()
    {
      MultiME.classLoaded("tallavex.t");
    }

    /**
     * Nothing to clear here: every field of this class belongs to an instance, so no static state
     * outlives one list.
     */
    public static void staticSuperCleaningRoutine()
    {
    }
  }
