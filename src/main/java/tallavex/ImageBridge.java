/*
 * Picks a pixel-access backend once in detectImageBackend. It then dispatches prepareImage,
 * getPixel and setPixel to ExtendedImageOps (1), Midp2ImageOps (2) or SiemensMidp2ImageOps (3).
 * With backend 0 the calls do nothing and getPixel returns 0.
 */
package tallavex;

import javax.microedition.lcdui.Image;

import multime.MultiME;

public class ImageBridge
{
  
  static int imageBackend;

  static
  {
    MultiME.classLoaded("tallavex.x");
  }
  
  static void detectImageBackend()
  {
    imageBackend=0;
    // An exception from the platform check is swallowed, leaving imageBackend at 0 before the
    // class probe.
    try
     {
      
      if (MainCanvas.getPlatform() == 2)
        {
          imageBackend=2;
          if (MainCanvas.deviceModel == "-=Siemens=-") imageBackend=3;
        }
     }catch(Exception e)
     {
     }
    
    {
      // This runs after the platform check, so when the ExtendedImage class is present, backend 1
      // replaces 2 or 3.
      try{Class.forName("com.siemens.mp.game.ExtendedImage");imageBackend=1;}catch(ClassNotFoundException e){}
    }
  }
  
  /**
   * Only the ExtendedImage backend puts i straight on the screen at x, y; others do nothing.
   */
  static void blitToScreen(Image i, int x, int y)
  {
    if(imageBackend==1)ExtendedImageOps.blitToScreen(i,x,y);
  }
  
  static void prepareImage(Image i)
  {
    if(imageBackend==1)ExtendedImageOps.prepareImage(i);
    if(imageBackend==2)Midp2ImageOps.prepareImage(i);
    if(imageBackend==3)SiemensMidp2ImageOps.prepareImage(i);
  }
  
  static int getPixel(int x, int y)
  {
    if(imageBackend==1)return ExtendedImageOps.getPixel(x,y);
    if(imageBackend==2)return Midp2ImageOps.getPixel(x,y);
    if(imageBackend==3)return SiemensMidp2ImageOps.getPixel(x,y);    
    return 0;
  }
  
  static void setPixel(int x, int y, int value)
  {
    if(imageBackend==1)ExtendedImageOps.setPixel(x,y,value);
    if(imageBackend==2)Midp2ImageOps.setPixel(x,y,value);
    if(imageBackend==3)SiemensMidp2ImageOps.setPixel(x,y,value);
  }

  public static void staticClinitSuperClone() {MultiME.classLoaded("tallavex.x");}

  public static void staticSuperCleaningRoutine()
  {
    // The backend is back to 0 until detectImageBackend runs again.
    imageBackend = 0;
  }
}
