package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * Full-screen adjustment canvas: a background thread repaints every 50 ms and applies held UP/DOWN
 * keys to value, which is clamped to the current mode's range and copied into that mode's field.
 * Modes run 1 to 8 and wrap around in both directions.
 */
public class PhotoAdjust extends Canvas implements Runnable, PublicKeys {
    PhotoEditorMIDlet midlet;
    int width;
    int height;
    boolean stopped=true;
    boolean painting=false;
    boolean changed =true;
    Thread thread;
    int value=0;
	int histShift=0;
	int valMin=-128;
	int valMax=128;
    int saturation=0;
    int contrast=0;
    int brightness=0;
    int alpha=255;
    int histwhite=0;
    int histblack=0;
    int rotate=0;
    Image image;
    Image show;
    int newW=128;
    int newH=128;
    int mode=1; // 1- Saturation, 2- Contrast, 3- Brightness, 4- Alpha Chanel, 5- Hystogram(while), 6- Hystogram(black), 7-rotate.
    String caption;
    boolean graph=false;
    boolean histmove=false;
    boolean red=false,green=false,blue=false;
	int histmode=0;
	 boolean PRESS_UP=false;
	 boolean PRESS_DOWN=false;
	 boolean PRESS_LEFT=false;
	 boolean PRESS_RIGHT=false;
	 Font small_bold_Font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
	 int font_small_bold_Height=small_bold_Font.getHeight();

    static {
        MultiME.classLoaded("PhotoAdjust");
    }
/**
 * Paints the display.
 * @param g the Graphics object to be used for rendering the Canvas
 */
    public void paint(Graphics g) {
		// Set while painting so run() skips repaint and key processing until this frame is
		// finished.
		painting=true;
        g.setColor(0x222426); // fill background 
        g.fillRect(0,0,width,height); //
        if ((mode==5)||(mode==6)) { // if histogramm mode: show histogramm mode.
			// show is rebuilt only when changed is set, so frames with no change reuse the last
			// preview instead of recomputing it.
			if (changed) show=ImageChanels.histogram(image,histwhite,histblack, graph);
			// Without the graph view a histogram shift makes no sense, so histmove is dropped and
			// the caption and value are reloaded.
			if((!graph)&&(histmove)) {
				histmove=false;
				loadMode();
			}
		// In histogram-move mode the preview is shifted sideways by histShift, which ranges from -128
		// to 128.
		if((histmove)&&(graph)) g.drawImage(show,width/2+histShift,height/2,Graphics.HCENTER|Graphics.VCENTER);
		else g.drawImage(show,width/2,height/2,Graphics.HCENTER|Graphics.VCENTER);
			}
			else {
        if (mode==7) {if (changed) show=ImageChanels.rotateImage(image,value);}
			else {
        if (mode==8) {//inverse chanel mode
			if (changed) show=ImageChanels.invertChanels(image, red, green, blue);
			
		}
		else {
			if (changed) show=ImageChanels.adjust(image,value,mode); // image
		}}
 g.drawImage(show,width/2,height/2,Graphics.HCENTER|Graphics.VCENTER);
		}
g.setColor(0x656565); // border for image
// The border follows the preview, so it takes the histShift offset only when the shifted histogram is
// shown.
if((!(mode==5))&&(!(mode==6))||((!histmove)||(!graph)))  g.drawRect(width/2-show.getWidth()/2-1,height/2-show.getHeight()/2-1,show.getWidth()+1,show.getHeight()+1); // border for image
else g.drawRect(histShift+width/2-show.getWidth()/2-1,height/2-show.getHeight()/2-1,show.getWidth()+1,show.getHeight()+1); // border for image
        g.drawRect(1,font_small_bold_Height-1,width-3,height-font_small_bold_Height*2);
        g.setColor(0xCECBCE);
        g.drawLine(0,0,0,height);
        g.drawLine(width-1,0,width-1,height); // draw border of image area
        drawGradient(g,0,0,width,font_small_bold_Height,0,0xcecece); //gradient for title bar and selection bar
        drawGradient(g,0,height-font_small_bold_Height,width,font_small_bold_Height+1,0xcecece,0);
        g.setFont(small_bold_Font);
        g.setColor(0xEEEEEE); // text
        g.drawString(midlet.lng.getString(Language.TXT_ADJUST_TITLE),2,0,Graphics.LEFT|Graphics.TOP); // text on curent bar
        if (mode==8) g.drawString(caption, width/2,height-font_small_bold_Height-2,Graphics.HCENTER|Graphics.BOTTOM);
		else g.drawString(caption +Integer.toString(value), width/2,height-font_small_bold_Height-2,Graphics.HCENTER|Graphics.BOTTOM);
        g.drawString(midlet.lng.getString(Language.TXT_ADJUST_OK),2,height,Graphics.LEFT|Graphics.BOTTOM);
        g.drawString(midlet.lng.getString(Language.TXT_ADJUST_CANCEL),width-2,height,Graphics.RIGHT|Graphics.BOTTOM);

        // Cleared after drawing so later frames reuse show until a key sets changed again.
        changed =false;
		painting=false;
    }
/**
 * Draws a vertical gradient filled box
 * @param g the Graphics object to be used for rendering the box
 * @param x the x location where the box should be drawn
 * @param y the y location where the box should be drawn
 * @param widthbox the width of the box
 * @param heightbox the height of the box
 * @param startColor the color to be used at the gradient start
 * @param endColor the color to be used the gradient end
 */
    
public void drawGradient(Graphics g,int x,int y,int widthbox,int heightbox,int startColor,int endColor) {
    // Each channel is kept scaled by 256 in bits 8 to 15, so the per-row deltas keep a fractional
    // part. For example, from 0 to 0xce over 12 rows the step is 0xce00/12 = 4394.
    int r = (startColor >> 8) & 0xff00;
    int grn = (startColor) & 0xff00;
    int b = (startColor << 8) & 0xff00;
    // heightbox must not be zero, or this division throws ArithmeticException.
    int deltaR = (((endColor >> 8) & 0xff00) - r) / heightbox;
    int deltaGrn = (((endColor) & 0xff00) - grn) / heightbox;
    int deltaB = (((endColor << 8) & 0xff00) - b) / heightbox;
    int yoffset = y;
    int toy = y + heightbox - 1;
    int tox = x + widthbox - 1;
    
    // Stops one row short of y+heightbox-1, so only heightbox-1 rows are filled.
    while (yoffset < toy) {
        g.setColor((r & 0xff00) << 8 | (grn & 0xff00) | (b >> 8));
        g.drawLine(x, yoffset, tox, yoffset);
        r += deltaR;
        grn += deltaGrn;
        b += deltaB;
        yoffset++;            
    }        
}
/**
 * Loads the value, range and caption of the current mode
 */
public void loadMode() {
if (mode==2) { // Contrast
        value=contrast;
		valMin=-128;
		valMax=128;
        caption=midlet.lng.getString(Language.TXT_ADJUST_CONTRAST);
    } else {
        if (mode==3) { // Brightness
        value=brightness;
		valMin=-128;
		valMax=128;
        caption=midlet.lng.getString(Language.TXT_ADJUST_BRIGHTNESS);
    } else {
        if (mode==1) { // Saturation
        value=saturation;
		valMin=-128;
		valMax=128;
        caption=midlet.lng.getString(Language.TXT_ADJUST_SATURATION);
    } else {
		if (mode==4) { // Alpha Chanel
			value=alpha;
			valMin=0;
			valMax=255;
			caption=midlet.lng.getString(Language.TXT_ADJUST_ALPHA);
		}
			else {
		if (mode==5) { // Hystogram(white)
			valMin=-128;
			valMax=128;
			if (histmove) {
			value=histShift;
			caption=midlet.lng.getString(Language.TXT_ADJUST_HISTOGRAM);
			} else {
			value=histwhite;
			caption=midlet.lng.getString(Language.TXT_ADJUST_RANGE_WHITE);
		}
		} else {
		if (mode==6) { // Hystogram(black)
			valMin=-128;
			valMax=128;
			if (histmove) {
			value=histShift;
			caption=midlet.lng.getString(Language.TXT_ADJUST_HISTOGRAM);}
			else {
			value=histblack;
			caption=midlet.lng.getString(Language.TXT_ADJUST_RANGE_BLACK);
		}
			} else {
		if (mode==7){
			value=rotate;
			valMin=0;
			valMax=360;
			caption=midlet.lng.getString(Language.TXT_ADJUST_ROTATE);			
		}
		else {
		if (mode==8) {
		caption=midlet.lng.getString(Language.TXT_ADJUST_INVERS);
		}
		}}}}}}}
}

public void keyPressed(int i) {
	MultiME.globalKeyPressed(this,i);
}

public synchronized void __keyPressed(int i) {
// UP and DOWN only set flags here. The actual change is made on the 50 ms tick until the key is
// released.
if (super.getGameAction(i)==Canvas.FIRE) select();
else
if (super.getGameAction(i)==Canvas.UP) {
	PRESS_UP=true;
            changed=true;
		}
	else 
    if (super.getGameAction(i)==Canvas.DOWN) {
	PRESS_DOWN=true;
	changed=true;
        }
			
    else if (super.getGameAction(i)==Canvas.LEFT) { // cahge curent Mode
            --mode;
            if (mode<1)mode=8;
            loadMode();
            
            changed=true;
        }
    
    else if (super.getGameAction(i)==Canvas.RIGHT) { // cahge curent Mode
            ++mode;
            if (mode>8) mode=1;
            loadMode();
            changed=true;
        }
    else if (midlet.RIGHT_SOFT_KEY(i)) midlet.closeAdjust();
        else if (midlet.LEFT_SOFT_KEY(i)) select();
    else if (midlet.CLEAR_KEY(i)) {
            // Clearing sets only value. The next tick copies it into the current mode's field.
            value=0;
            changed=true;
        }
    else if (midlet.BACK_KEY(i)) midlet.closeAdjust();
    else if (i==KEY_NUM1)   {
		// Key 1 toggles the graph view in histogram modes and toggles the red channel in mode 8.
		if ((mode==5)||(mode==6) ) { // if histogramm mode: show histogramm mode.
			if(!graph){
			graph=true;
			}
			else
			graph=false;
			loadMode();
			changed=true;
			}
else {
		if (mode==8) {//inverse chanel mode
			if (!red){
			red=true;
			}
			else
			red=false;
			loadMode();
			changed=true;
		}
	}
		}
	else if (i==KEY_NUM3)   {
			// Key 3 toggles histogram shifting, which is only possible while the graph is shown.
			// In mode 8 it toggles the green channel instead.
			if (((mode==5)||(mode==6))&&(graph) ) { // if histogramm mode: show histogramm mode.
			if(!histmove) {
			histmove=true;
			}
			else
			histmove=false;
			loadMode();
			changed=true;
			}
			else {
			if (mode==8) {//inverse chanel mode
			if (!green){
			green=true;			}
			else
			green=false;
			loadMode();
			changed=true;
				}
			}
	}
	else if (i==KEY_NUM9)   {
	if (mode==8) {//inverse chanel mode
			if (!blue){
			blue=true;			}
			else
			blue=false;
			loadMode();
			changed=true;}
	}
    
}
public void keyRepeated(int i) {
	MultiME.globalKeyRepeated(this,i);
}
 public void __keyRepeated(int i) {
	}

    public void keyReleased(int i) {
	MultiME.globalKeyReleased(this,i);
	}
public void __keyReleased(int i) {
		if (super.getGameAction(i)==Canvas.UP) {
	PRESS_UP=false;
		}
		else
		if (super.getGameAction(i)==Canvas.DOWN) {
	PRESS_DOWN=false;
        }

	}
	/**
	 * Runs on every tick even with no key held, so value is written back to the mode's field
	 * continuously.
	 */
	synchronized void processKeyState() {
    if (PRESS_UP) {
           
            ++value;
            if (value>valMax) value=valMax;
            changed=true;
            
        }
        if (PRESS_DOWN) {
            --value;
            if (value<valMin) value=valMin;
            changed=true;
           
        }
      if (mode==1) { saturation=value;}
	  else if (mode==2) { contrast=value;}
	  else if (mode==3) { brightness=value;}
	  else if (mode==4) { alpha=value;}
	  else if (mode==5) { if(histmove) histShift=value; else histwhite=value;  }
	  else if (mode==6) { if(histmove) histShift=value; else histblack=value; }
	  else if (mode==7) { rotate=value;}
	}

	
   /**
    * Mode 7 sends value, which equals rotate because processKeyState keeps them in step. Modes 1
    * to 4 send value together with the mode number.
    */
   public void select() {
	if ((mode==5)||(mode==6)) midlet.setHistogram(histwhite,histblack);
	else if (mode==8) midlet.invertChanels(red,green,blue) ;
	else
	if (mode==7) midlet.rotateImage(value); else midlet.setAdjust(value,mode);
		 }
  
    /**
     * stopped is the run flag: false means the thread is running, so a second call does
     * not start another thread.
     */
    void startThread() {
        if (stopped) {
            thread=new Thread(this);
            stopped=false;
            thread.start();
        }
    }

    public void run() {
        while(!stopped) {
            if (!painting) {
            this.repaint();
			processKeyState();
            }
            try {
                Thread.sleep(50);
            }
            catch (InterruptedException e) {}
        }
    }
    /**
 *
 * Resizes an image with bilinear interpolation.
 */
public Image resizeImage(Image source,int newW,int newH) {
	// Scales using 8-bit fixed point. Only the height ratio is used for both axes, so the aspect
	// ratio is kept. For example, 256 to 128 rows gives relationH = 512, which is 2.0.
	int [] resource;
    int K=8;
	if (source==null) return null;
	int Height = source.getHeight();
	int Width = source.getWidth();
	int relationH=(Height<<K)/newH;
	int a,b,c,d;  // color
	int col1,col2; //for x - beetven
	int row1,row2; //for y - beetween
	int newXe,newYe; // for corection pixel positions
	int[] output=new int[0];
	try {
		resource=new int[Width*Height]; // source in array
		output=new int[newW*newH];
        source.getRGB(resource,0,Width,0,0,Width,Height); // source
        for (int y=0;y<newH;y++) {
			// Source coordinates are clamped so that the neighbour at +1 stays inside the image.
			newYe=atMost(y*relationH>>K,Height);
			row1=newYe;
			// row2 and col2 are the 0 to 255 fractional weights. The sum of the weights, divided
			// by 255*255 = 65025, gives a value in 0 to 255 per channel.
			row2=y*relationH-(newYe<<K);
			for (int x=0;x<newW;x++) {
				newXe=atMost(x*relationH>>K,Width-1);
				col1=newXe;
				col2=x*relationH-(newXe<<K);
				col1=atMost(col1+1,Width-1); // for overflow pixel use
				row1=atMost(newYe+1,Height-1);
				a=resource[Width*row1+col1]; 
				b=resource[Width*row1+newXe]; 
				c=resource[Width*newYe+col1]; 
				d=resource[Width*newYe+newXe];
				//bilinear interpolation of each color channel:
				int index=newW*y+x;
				output[index] = 0x00000000;
				// Only blue, green and red are interpolated. Alpha is left at 0, and the image is
				// created with no alpha.
				for (int i=0;i<=16;i+=8) {
					output[index] += (((a>>i)&0xFF)*col2*row2+
					((b>>i)&0xFF)*(255-col2)*row2+
					((c>>i)&0xFF)*col2*(255-row2)+
					((d>>i)&0xFF)*(255-col2)*(255-row2))/65025<<i;
				}
			}
		}
		
	}
	catch (Throwable p){}
		return Image.createRGBImage(output,newW,newH,false);
}
/**
 * choise smallest value
 */
public int atMost (int x, int max) {
	int result=-1;
	if (x>max) result=max;
	else result=x;
	return result;
}
/**
 * split 32bit color data to value (8bit) - alpha,R,G,B
 */
static int channelValue(int c, int position) {
	return (c>>position)&0xFF;
}
  /**
  * standart Construction with MIDlet pointer
  */
  public PhotoAdjust(PhotoEditorMIDlet midlet, Image source) {
        super();
        this.midlet=midlet;
		super.setFullScreenMode(true);
        width=super.getWidth();
        height=super.getHeight();
        caption=midlet.lng.getString(Language.TXT_ADJUST_SATURATION);
		image = source;
		// The image is scaled to fit inside the area between the title bar and the bottom bar,
		// with 4 pixels of horizontal margin. Its longer side decides which dimension is fixed.
		if ((image.getWidth()>(width-4))||(image.getHeight()>(height-font_small_bold_Height*2))) {
            if (image.getWidth()>image.getHeight()) {
                newW=width-4;
                newH=image.getHeight()*newW/image.getWidth();
            } else {
                newH=height-font_small_bold_Height*2;
                newW=image.getWidth()*newH/image.getHeight();
            }
		image = resizeImage(source,newW,newH);}
            show=image;
		startThread();
	}

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("PhotoAdjust");
    }

    public static void staticSuperCleaningRoutine() {}
}
