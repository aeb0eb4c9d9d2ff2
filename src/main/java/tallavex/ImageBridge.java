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
  
  /**
   * Platform 2 picks backend 2, or 3 for the matching device model; the ExtendedImage check runs
   * afterwards and overrides either with 1 when that class exists.
   */
  static void detectImageBackend()
  {
    imageBackend=0;
    try
     {
      
      if (MainCanvas.getPlatform() == 2)
        {
          imageBackend=2;
          // Compares with == on strings, which matches only the same string instance, not equal
          // text.
          if (MainCanvas.deviceModel == "-=Siemens=-") imageBackend=3;
        }
     }catch(Exception e)
     {
     }
    
    {
      try{Class.forName("com.siemens.mp.game.ExtendedImage");imageBackend=1;}catch(ClassNotFoundException e){}
    }
  }
  
  /**
   * Only the ExtendedImage backend supports these options; on other backends this does nothing.
   */
  static void applyImageOptions(Image i, int option1, int option2)
  {
    if(imageBackend==1)ExtendedImageOps.applyImageOptions(i,option1,option2);
  }
  
  static void prepareImage(Image i)
  {
    if(imageBackend==1)ExtendedImageOps.prepareImage(i);
    if(imageBackend==2)Midp2ImageOps.prepareImage(i);
    if(imageBackend==3)SiemensMidp2ImageOps.prepareImage(i);
  }
  
  /**
   * Returns 0 when no image backend was detected.
   */
  static int scaleValue(int value, int range)
  {
    if(imageBackend==1)return ExtendedImageOps.scaleValue(value,range);
    if(imageBackend==2)return Midp2ImageOps.scaleValue(value,range);
    if(imageBackend==3)return SiemensMidp2ImageOps.scaleValue(value,range);    
    return 0;
  }
  
  static void applyValue(int indexOrWidth, int typeOrHeight, int value)
  {
    if(imageBackend==1)ExtendedImageOps.applyValue(indexOrWidth,typeOrHeight,value);
    if(imageBackend==2)Midp2ImageOps.applyValue(indexOrWidth,typeOrHeight,value);
    if(imageBackend==3)SiemensMidp2ImageOps.applyValue(indexOrWidth,typeOrHeight,value);
  }

  public static void staticClinitSuperClone() {MultiME.classLoaded("tallavex.x");}

  public static void staticSuperCleaningRoutine()
  {
    imageBackend = 0;
  }
}
