/*
 * Static drawing and HTTP helpers for a MIDP canvas user interface: bevelled frames, title bars
 * and panels, text with shadow or outline, bars and scroll bars, soft-key bars, radio and check
 * boxes, scrolling text and icon lists, and a byte-wise HTTP line reader. All text passes through
 * drawText, which uses either the platform font or FontManager depending on
 * MainCanvas.useCustomFont. screenW and screenH must be set before drawing, because title bars,
 * key bars, list widths and every clip reset depend on them. Lists keep their state in ListState
 * or BrowserState objects: the set methods fill them, up, down and the key handlers move the
 * cursor, and the list box methods paint them. Network use runs openFetch, fetchResponse, the read
 * methods and then closeFetch; no step after openFetch touches the connection or stream once
 * failed is set, so the first error text is the one kept.
 */
package tallavex;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public class UiPainter{
    static {
        // staticClinitSuperClone repeats this same call when it restores the statics.
        MultiME.classLoaded("tallavex.a5");
    }
    /**
     * Negative key codes of the Siemens keypad, as in MainCanvas.setSiemensKeys. They are restored by
     * staticClinitSuperClone.
     */
    static int siemensFireKey = -26;
    static int siemensUpKey = -59;
    static int siemensDownKey = -60;
    static int siemensLeftKey = -61;
    static int siemensRightKey = -62;
    static int siemensEndKey = -12;
    static int siemensSendKey = -11;
    static int spareInt;
    static String spareString;
    /**
     * Shared result buffer for readLine and readChar; the string they return is this value.
     */
    static String readText;
    /**
     * Set by fetchResponse from the connection's type, only after a 200 status and a successful
     * stream open; it is not stored in the HttpFetch itself.
     */
    static String contentType;
    /**
     * Shared scratch value: drawPercentBarTenths leaves the whole percent here, and the scroll
     * bars leave their thumb length, so it holds whatever the last such call wrote.
     */
    static int w;
    static int fraction;
    /**
     * Width and height of the drawing area in pixels; they are 0 after staticSuperCleaningRoutine
     * until a caller sets them again.
     */
    static int screenW;
    static int screenH;
    /**
     * Last byte read by readLine; when its loop ends this is -1 (end of stream) or 10 (line end).
     * charByte plays the same role for readChar.
     */
    static int readByte;
    static int charByte;
    /**
     * Covers codes 0 to 31 in decodeChar; every entry is a space, so control bytes such as 13
     * decode to a space.
     */
    static String controlChars = "                                ";
    /**
     * Covers codes 32 to 127 in decodeChar, so code c maps to index c - 32; the last entry, code
     * 127, is a space.
     */
    static String asciiChars = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~ ";
    /**
     * Table 1 in decodeChar, indexed for codes from 128 upward, after controlChars and asciiChars.
     */
    static String cp1251Chars = "\u0402\u0403\u201a\u0453\u201e\u2026\u2020\u2021\u20ac\u2030\u0409\u2039\u040a\u040c\u040b\u040f\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u0098\u2122\u0459\u203a\u045a\u045c\u045b\u045f\u00a0\u040e\u045e\u0408\u00a4\u0490\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1\u0406\u0456\u0491\u2561\u00b6\u00b7\u0451\u2116\u0454\u00bb\u0458\u0405\u0455\u0457\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";
    /**
     * Table 2 in decodeChar, laid out the same way as cp1251Chars for codes from 128 upward.
     */
    static String koi8rChars = "\u0402\u0403\u201a\u0453\u201e\u2026\u2020\u2021\u20ac\u2030\u0409\u2039\u040a\u040c\u040b\u040f\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u0098\u2122\u0459\u203a\u045a\u045c\u045b\u045f\u00a0\u040e\u045e\u0451\u00a4\u0490\u00a6\u00a7-\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1\u0406\u0401\u0491\u2561\u00b6\u00b7-\u2116\u0454\u00bb\u0458\u0405\u0455\u0457\u044e\u0430\u0431\u0446\u0434\u0435\u0444\u0433\u0445\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u044f\u0440\u0441\u0442\u0443\u0436\u0432\u044c\u044b\u0437\u0448\u044d\u0449\u0447\u044a\u042e\u0410\u0411\u0426\u0414\u0415\u0424\u0413\u0425\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u042f\u0420\u0421\u0422\u0423\u0416\u0412\u042c\u042b\u0417\u0428\u042d\u0429\u0427\u042a";
    /**
     * The HttpFetch most recently created by openFetch; each call replaces it.
     */
    static HttpFetch lastFetch;
    /**
     * Height of one title text line. The title helpers centre text with i = 4 - lineHeight() / 2;
     * for a height of 12 that gives i = -2, so text sits at y + 3 inside the 12-pixel blue band.
     */
    static int lineHeight(){
        int fh;
        if(!MainCanvas.useCustomFont)
        fh=Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight();
        else fh=FontManager.fontHeight;
        return fh;
    }
    /**
     * Standard grey (196) bevel. x2 and y2 are corner coordinates, not a width and height.
     */
    static void drawBevel(Graphics canvas, int x1, int y1, int x2, int y2, boolean sunken) {
        drawColoredBevel(canvas,x1,y1,x2,y2,sunken,196,196,196);
    }
    /**
     * The fill spans x2 - x1 - 1 by y2 - y1 - 1 pixels, so the raised form's black edge at x2 and
     * y2 lies just outside it.
     */
    static void drawColoredBevel(Graphics canvas, int x1, int y1, int x2, int y2,
            boolean sunken, int r0, int g0, int b0) {
        // sunken true draws a sunken bevel: dark lines on the top and left, white on the bottom and
        // right. sunken false draws the raised form with the colours swapped and an extra black outer
        // edge.
        if (sunken) {
            canvas.setColor(r0, g0, b0);
            canvas.fillRect(x1, y1, x2 - x1 - 1, y2 - y1 - 1);
            canvas.setColor(0, 0, 0);
            canvas.drawLine(x1, y1, x2 - 1, y1);
            canvas.drawLine(x1, y1, x1, y2 - 1);
            canvas.setColor(64, 64, 64);
            canvas.drawLine(x1 + 1, y1 + 1, x2 - 1, y1 + 1);
            canvas.drawLine(x1 + 1, y1 + 1, x1 + 1, y2 - 1);
            canvas.setColor(255, 255, 255);
            canvas.drawLine(x2 - 1, y2 - 1, x1 + 1, y2 - 1);
            canvas.drawLine(x2 - 1, y2 - 1, x2 - 1, y1 + 1);
        }
        if (!sunken) {
            canvas.setColor(r0, g0, b0);
            canvas.fillRect(x1, y1, x2 - x1 - 1, y2 - y1 - 1);
            canvas.setColor(255, 255, 255);
            canvas.drawLine(x1 + 1, y1 + 1, x2 - 1, y1 + 1);
            canvas.drawLine(x1 + 1, y1 + 1, x1 + 1, y2 - 1);
            canvas.setColor(64, 64, 64);
            canvas.drawLine(x2, y2 - 1, x1 + 1, y2 - 1);
            canvas.drawLine(x2 - 1, y2, x2 - 1, y1 + 1);
            canvas.setColor(0,0,0);
            canvas.drawLine(x2,y2,x1,y2);
            canvas.drawLine(x2,y2,x2,y1);
        }
    }
    /**
     * With the platform font this is a plain drawString. With the custom font, only the HCENTER,
     * RIGHT and BOTTOM anchor bits shift the position; any other bits add no offset, and a large
     * canvas font doubles the scale.
     */
    static void drawText(Graphics canvas, String s, int x, int y, int a) {
    if(!MainCanvas.useCustomFont) canvas.drawString(s, x, y, a);
    else{
    int dx=0;
    int dy=0;
    int scale=1;
    if((canvas.getFont().getSize()&Font.SIZE_LARGE)!=0) scale=2;
    // HCENTER shifts left by half the measured width. For example, width 40 at scale 2 gives dx =
    // -40.
    if ((a&canvas.HCENTER)!=0) dx=-1*scale*(FontManager.measureText(s,(canvas.getFont().getStyle()&Font.STYLE_BOLD)!=0,true,false)/2);
    if ((a&canvas.RIGHT)!=0) dx=-1*scale*FontManager.measureText(s,(canvas.getFont().getStyle()&Font.STYLE_BOLD)!=0,true,false);
    // BOTTOM combines with the y - 2 below to give y - scale * fontHeight; for a font height of 8
    // at scale 1, text starts 8 pixels above y.
    if ((a&canvas.BOTTOM)!=0) dy=2+-1*scale*FontManager.fontHeight;
    FontManager.drawText(canvas,s,x+dx,y-2+dy,(canvas.getFont().getStyle()&Font.STYLE_BOLD)!=0,0,0,(canvas.getFont().getSize()&Font.SIZE_LARGE)!=0,true);
        } 
    }
    /**
     * Draws a full-screen raised frame with a blue band 12 pixels high at the top. The title is
     * drawn twice, first in grey one pixel down and right as a shadow, then in white, and is
     * clipped to the band's text line. The clip is reset to the whole screen afterwards.
     */
    static void drawTitleBar(Graphics canvas, String t) {
        int x = 0;
        int y = 0;
        int cx = screenW;
        int cy = screenH;
        int i = 4 - lineHeight() / 2;
        drawBevel(canvas, x, y, cx, cy, false);
        canvas.setColor(0, 0, 196);
        canvas.fillRect(x + 3, y + 3, cx - x - 5, y + 12);
        canvas.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        canvas.setColor(96, 96, 96);
        // clipRect intersects with the current clip, so the text cannot spill below the title
        // line; the setClip call further down must follow or later drawing stays clipped.
        canvas.clipRect(x, y + 5 + i, screenW - x - 4, lineHeight() + 1);
        drawText(canvas, t, x + (cx - x) / 2 + 1, y + 6 + i, Graphics.TOP | Graphics.HCENTER);
        canvas.setColor(255, 255, 255);
        drawText(canvas, t, x + (cx - x) / 2, y + 5 + i, Graphics.TOP | Graphics.HCENTER);
        canvas.setClip(0, 0, screenW, screenH);
    }
    /**
     * Same as drawTitleBar but without the frame bevel, for drawing over a background that is
     * already painted.
     */
    static void drawTitleBarPlain(Graphics canvas, String t) {
        int x = 0;
        int y = 0;
        int cx = screenW;
        int cy = screenH;
        int i = 4 - lineHeight() / 2;
        canvas.setColor(0, 0, 196);
        canvas.fillRect(x + 3, y + 3, cx - x - 5, y + 12);
        canvas.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        canvas.setColor(96, 96, 96);
        canvas.clipRect(x, y + 5 + i, screenW - x - 4, lineHeight() + 1);
        drawText(canvas, t, x + (cx - x) / 2 + 1, y + 6 + i, Graphics.TOP | Graphics.HCENTER); 
        canvas.setColor(255, 255, 255);
        drawText(canvas, t, x + (cx - x) / 2, y + 5 + i, Graphics.TOP | Graphics.HCENTER);
        canvas.setClip(0, 0, screenW, screenH);
    }
    /**
     * Title bar with a left-aligned title that starts at x 14, leaving room for the icon at (4,
     * 4). The icon is drawn after the clip reset, so the text clip never cuts it.
     */
    static void drawTitleBarIcon(Graphics canvas, String t, Image img) {
        int x = 0;
        int y = 0;
        int cx = screenW;
        int cy = screenH;
        int i = 4 - lineHeight() / 2;
        drawBevel(canvas, x, y, cx, cy, false);
        canvas.setColor(0, 0, 196);
        canvas.fillRect(x + 3, y + 3, cx - x - 5, y + 12);
        canvas.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        canvas.setColor(96, 96, 96);
        canvas.clipRect(x + 14, y + 5 + i, screenW - x - 17, lineHeight() + 1);
        drawText(canvas, t, x + 14 + 1, y + 6 + i, Graphics.TOP | Graphics.LEFT);
        canvas.setColor(255, 255, 255);
        drawText(canvas, t, x + 14, y + 5 + i, Graphics.TOP | Graphics.LEFT);
        canvas.setClip(0, 0, screenW, screenH);
        canvas.drawImage(img, x + 4, y + 4, Graphics.TOP | Graphics.LEFT);
    }
    /**
     * drawTitleBarIcon without the frame bevel; the clip is set before the grey colour here, which
     * gives the same result.
     */
    static void drawTitleBarIconPlain(Graphics canvas, String t, Image img) {
        int x = 0;
        int y = 0;
        int cx = screenW;
        int cy = screenH;
        int i = 4 - lineHeight() / 2;
        canvas.setColor(0, 0, 196);
        canvas.fillRect(x + 3, y + 3, cx - x - 5, y + 12);
        canvas.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        canvas.clipRect(x + 14, y + 5 + i, screenW - x - 17, lineHeight() + 1);
        canvas.setColor(96, 96, 96);
        drawText(canvas, t, x + 14 + 1, y + 6 + i, Graphics.TOP | Graphics.LEFT);
        canvas.setColor(255, 255, 255);
        drawText(canvas, t, x + 14, y + 5 + i, Graphics.TOP | Graphics.LEFT);
        canvas.setClip(0, 0, screenW, screenH);
        canvas.drawImage(img, x + 4, y + 4, Graphics.TOP | Graphics.LEFT);
    }
    /**
     * Panel with a centred title, using the given corners instead of the full screen; the title
     * clip is cleared to the whole screen at the end.
     */
    static void drawPanel(Graphics canvas, String t, int x, int y, int cx, int cy) {
        int i = 4 - lineHeight() / 2;
        drawBevel(canvas, x, y, cx, cy, false);
        canvas.setColor(0, 0, 196);
        canvas.fillRect(x + 3, y + 3, cx - x - 5, y + 12);
        canvas.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        canvas.clipRect(x, y + 5 + i, screenW - x - 4, lineHeight() + 1);
        canvas.setColor(96, 96, 96);
        drawText(canvas, t, x + (cx - x) / 2 + 1, y + 6 + i, Graphics.TOP | Graphics.HCENTER);
        canvas.setColor(255, 255, 255);
        drawText(canvas, t, x + (cx - x) / 2, y + 5 + i, Graphics.TOP | Graphics.HCENTER);
        canvas.setClip(0, 0, screenW, screenH);
    }
    /**
     * Panel whose title is left-aligned after an icon at (x + 4, y + 4).
     */
    static void drawIconPanel(Graphics canvas, String t, int x, int y, int cx, int cy, Image img) {
        int i = 4 - lineHeight() / 2;
        drawBevel(canvas, x, y, cx, cy, false);
        canvas.setColor(0, 0, 196);
        canvas.fillRect(x + 3, y + 3, cx - x - 5, y + 12);
        canvas.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        canvas.setColor(96, 96, 96);
        // Unlike drawPanel, no clip is set here, so long titles are not cut.
        drawText(canvas, t, x + 14 + 1, y + 6 + i, Graphics.TOP | Graphics.LEFT);
        canvas.setColor(255, 255, 255);
        drawText(canvas, t, x + 14, y + 5 + i, Graphics.TOP | Graphics.LEFT);
        canvas.drawImage(img, x + 4, y + 4, Graphics.TOP | Graphics.LEFT);
    }
    /**
     * Button drawn as a bevel that is sunken while pressed, with its label centred at about 5
     * pixels above the middle. sel adds a dotted focus frame inset by 3 pixels. The scroll bars
     * call this with an empty label to draw their thumb.
     */
    static void drawLabelBox(Graphics canvas, String t, int x, int y, int cx, int cy, boolean pressed, boolean sel) {
        int i;
        // A pressed button shifts its label by one pixel to look pushed in.
        if (pressed) i = 1; else i = 0;
        drawBevel(canvas, x, y, cx, cy, pressed);
        canvas.setColor(0, 0, 0);
        canvas.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        canvas.setColor(0, 0, 0);
        drawText(canvas, t, x + (cx - x) / 2 + i, y - 5 + (cy - y) / 2 + i, Graphics.TOP | Graphics.HCENTER);
        if (sel) {
            canvas.setStrokeStyle(canvas.DOTTED);
            canvas.drawRect(x + 3, y + 3, cx - x - 6, cy - y - 6);
            canvas.setStrokeStyle(canvas.SOLID);
        }
    }
    /**
     * Plain small black text with the given anchor.
     */
    static void drawSmallText(Graphics canvas, String t, int x, int y,int a) {
        canvas.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        canvas.setColor(0, 0, 0);
        drawText(canvas, t, x, y, a);
    }
    /**
     * Draws each character with the platform drawChar at a fixed step, so character i sits at x +
     * i * spacing; for spacing 6 the third character is at x + 12. This path skips the custom
     * font. sh adds a light grey copy one pixel down and right under each character.
     */
    static void drawSpacedText(Graphics canvas, String t, int x, int y,int a,int spacing,boolean bold,boolean sh) {
        if(bold)canvas.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        else canvas.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for(int i=0;i<t.length();i++){
            if(sh){
                canvas.setColor(180,180,180);
                canvas.drawChar(t.charAt(i),x+i*spacing+1,y+1,a);
            }
            canvas.setColor(0,0,0);
            canvas.drawChar(t.charAt(i),x+i*spacing,y,a);
        }
    }
    /**
     * The shadow helpers set only the font and then defer to drawShadowText; with the custom font
     * the large sizes draw at scale 2 in drawText.
     */
    static void drawShadowTextSmall(Graphics canvas, String t, int x, int y,int a,int r,int g,int b,boolean sh) {
        canvas.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        drawShadowText(canvas,t,x,y,a,r,g,b,sh);
    }
    static void drawShadowTextBold(Graphics canvas, String t, int x, int y,int a,int r,int g,int b,boolean sh) {
        canvas.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        drawShadowText(canvas,t,x,y,a,r,g,b,sh);
    }

    static void drawShadowTextLarge(Graphics canvas, String t, int x, int y,int a,int r,int g,int b,boolean sh) {
        canvas.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE));
        drawShadowText(canvas,t,x,y,a,r,g,b,sh);
    }
    static void drawShadowTextLargeBold(Graphics canvas, String t, int x, int y,int a,int r,int g,int b,boolean sh) {
        canvas.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        drawShadowText(canvas,t,x,y,a,r,g,b,sh);
    }
    /**
     * The shadow is drawn first so the main text, in r, g, b, overwrites it where they overlap.
     */
    static void drawShadowText(Graphics canvas, String t, int x, int y,int a,int r,int g,int b,boolean sh) {
        if(sh){
            canvas.setColor(180,180,180);
           drawText(canvas, t, x + 1, y + 1,a);
        }
        canvas.setColor(r,g,b);
        drawText(canvas, t, x, y, a);
    }
    /**
     * Outlined text in the small plain font through the custom-font aware drawOutlined; the large
     * variants below go through drawOutlinedPlatform instead.
     */
    static void drawOutlineText(Graphics canvas, String t1, int x, int y, int a, int r1, int g1, int b1, int r2,int g2,int b2) {
    canvas.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    drawOutlined(canvas,t1,x,y,a,r1,g1,b1,r2,g2,b2);
    }
    static void drawOutlineTextBold(Graphics canvas, String t1, int x, int y, int a, int r1, int g1, int b1, int r2,int g2,int b2) {
    canvas.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
    drawOutlined(canvas,t1,x,y,a,r1,g1,b1,r2,g2,b2);
    }
    static void drawOutlineTextLarge(Graphics canvas, String t1, int x, int y, int a, int r1, int g1, int b1, int r2,int g2,int b2) {
    canvas.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE));
    drawOutlinedPlatform(canvas,t1,x,y,a,r1,g1,b1,r2,g2,b2);
    }
    static void drawOutlineTextLargeBold(Graphics canvas, String t1, int x, int y, int a, int r1, int g1, int b1, int r2,int g2,int b2) {
    canvas.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
    drawOutlinedPlatform(canvas,t1,x,y,a,r1,g1,b1,r2,g2,b2);
    }
    /**
     * Four copies shifted by one pixel left, right, up and down in the outline colour (r2, g2, b2)
     * form a border, and the fill colour (r1, g1, b1) copy goes on top last.
     */
    static void drawOutlined(Graphics canvas, String t1, int x, int y, int a, int r1, int g1, int b1, int r2,int g2,int b2) {
        canvas.setColor(r2, g2, b2);        
        drawText(canvas, t1, x+1, y, a);
        drawText(canvas, t1, x-1, y, a);
        drawText(canvas, t1, x, y-1, a);
        drawText(canvas, t1, x, y+1, a);
        canvas.setColor(r1, g1, b1);
        drawText(canvas, t1, x, y, a);
    }
    /**
     * Same as drawOutlined, but always uses the platform font and skips the custom-font path.
     */
    static void drawOutlinedPlatform(Graphics canvas, String t1, int x, int y, int a, int r1, int g1, int b1, int r2,int g2,int b2) {
        canvas.setColor(r2, g2, b2);        
        canvas.drawString(t1, x+1, y, a);
        canvas.drawString(t1, x-1, y, a);
        canvas.drawString(t1, x, y-1, a);
        canvas.drawString(t1, x, y+1, a);
        canvas.setColor(r1, g1, b1);
        canvas.drawString(t1, x, y, a);
    }
    /**
     * Draws a label box whose top is 25 pixels below (x, y), centred on x, with its width
     * estimated at 6 pixels per character. For a 5-character text the box starts at x - 16 and is
     * 33 pixels wide. The selected form is navy with white text and a dotted grey frame; the plain
     * form is white with black text.
     */
    static void drawTooltip(Graphics canvas, String t, int x, int y, boolean selected) {
        if(!selected){
        canvas.setColor(255,255,255);
        canvas.fillRect(x - t.length() * 3 - 1, y + 25,  3 + t.length() * 6, 12);
        drawSmallText(canvas, t, x, y + 27, Graphics.TOP | Graphics.HCENTER);
        }
        if(selected){
        canvas.setColor(0,0,128);
        canvas.fillRect(x - t.length() * 3 - 1, y + 25,  3 + t.length() * 6, 12);
        drawShadowTextSmall(canvas, t, x, y + 27, Graphics.TOP | Graphics.HCENTER, 255, 255, 255, false);
        canvas.setColor(196,196,196);
        canvas.setStrokeStyle(canvas.DOTTED);
        canvas.drawRect(x - t.length() * 3 -1, y + 25,  2 + t.length() * 6, 11);
        canvas.setStrokeStyle(canvas.SOLID);        
        }
    }
    /**
     * Icon centred on x with its top at y, and its tooltip below.
     */
    static void drawIconTooltip(Graphics canvas, Image img, String t, int x, int y, boolean selected) {
        canvas.drawImage(img,x,y, Graphics.TOP | Graphics.HCENTER);
        drawTooltip(canvas,t,x,y,selected);
    }
    static void drawPercentBarTenths(Graphics canvas, int x1, int y1, int x2, int y2, int total, int value, int dy) {
    canvas.setColor(196,196,196);
    canvas.fillRoundRect(x1,y1,x2-x1,y2-y1,10,10);
    canvas.setColor(64,64,64);
    canvas.drawRoundRect(x1,y1,x2-x1,y2-y1,10,10);    
    canvas.setColor(0,0,255);
    // The bar fill is skipped when total is 0; the percentage then takes it as 1, as in drawPercentBar.
    if(total!=0) canvas.fillRoundRect(x1+2,y1+2,(x2 - x1 - 4) * value / total,y2-y1-4,8,8);     
    if(total==0) total=1;
   	canvas.setColor(60,60,60);
    canvas.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
    // w holds whole percent and fraction the tenths digit. For value = 1 and total = 3: w = 33,
    // fraction = 333 - 330 = 3, shown as "33.3%".
    w=value*100/total;
    fraction=value*1000/total;
    fraction-=w*10;
    // dy moves the percentage label up or down from the bar's middle.
    drawText(canvas, Integer.toString(w)+"."+Integer.toString(fraction)+"%",x1+(x2-x1)/2,dy+y1+(y2-y1)/2-4, Graphics.TOP | Graphics.HCENTER);
    }
    /**
     * Like drawPercentBarTenths but with whole percent only. Here total 0 becomes 1 before the
     * fill, so the fill width is the inner width times value.
     */
    static void drawPercentBar(Graphics canvas, int x1, int y1, int x2, int y2, int total, int value) {
    canvas.setColor(196,196,196);
    canvas.fillRoundRect(x1,y1,x2-x1,y2-y1,10,10);
    canvas.setColor(64,64,64);
    canvas.drawRoundRect(x1,y1,x2-x1,y2-y1,10,10);    
    canvas.setColor(0,0,255);
    if(total==0) total=1;
    canvas.fillRoundRect(x1+2,y1+2,(x2 - x1 - 4) * value / total,y2-y1-3,8,8);     
   	canvas.setColor(60,60,60);
    canvas.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
    // Integer division truncates; value 2 of 3 shows "66%".
    drawText(canvas, Integer.toString(value*100/total)+"%",x1+(x2-x1)/2,y1+(y2-y1)/2-4, Graphics.TOP | Graphics.HCENTER);
    }
    static void drawOffsetBar(Graphics canvas, int x1, int y1, int x2, int y2, int total, int value) {
    canvas.setColor(196,196,196);
    canvas.fillRoundRect(x1,y1,x2-x1,y2-y1,10,10);
    canvas.setColor(64,64,64);
    canvas.drawRoundRect(x1,y1,x2-x1,y2-y1,10,10);    
    canvas.setColor(0,0,255);
    if(total==0) total=1;
    canvas.fillRoundRect(x1+2,y1+2,(x2 - x1 - 4) * value / total,y2-y1-3,8,8);     
   	canvas.setColor(60,60,60);
    canvas.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));

    // Shows the offset from the midpoint of the range, with a + sign when positive. For total = 100
    // and value = 70 this is "+20".
    String sa=Integer.toString(value-total/2);
    if(value-total/2>0) sa="+"+sa;
    drawText(canvas, sa,x1+(x2-x1)/2,y1+(y2-y1)/2-4, Graphics.TOP | Graphics.HCENTER);
    }
    /**
     * Same bar as drawPercentBar, labelled with the raw value instead of a percentage.
     */
    static void drawValueBar(Graphics canvas, int x1, int y1, int x2, int y2, int total, int value) {
    canvas.setColor(196,196,196);
    canvas.fillRoundRect(x1,y1,x2-x1,y2-y1,10,10);
    canvas.setColor(64,64,64);
    canvas.drawRoundRect(x1,y1,x2-x1,y2-y1,10,10);    
    canvas.setColor(0,0,255);
    if(total==0) total=1;
    canvas.fillRoundRect(x1+2,y1+2,(x2 - x1 - 4) * value / total,y2-y1-3,8,8);     
   	canvas.setColor(60,60,60);
    canvas.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
    drawText(canvas, Integer.toString(value),x1+(x2-x1)/2,y1+(y2-y1)/2-3, Graphics.TOP | Graphics.HCENTER);
    }
    /**
     * Thumb length equals the track height, so the thumb is square.
     */
    static void drawHScrollBarSquare(Graphics canvas, int x1, int y1, int x2, int y2, int total, int value) {
        drawHScrollBar(canvas,x1,y1,x2,y2,total,value,y2-y1);
    }
    /**
     * The thumb length equals the full track width, so the scroll bar in drawListBox uses this form.
     */
    static void drawVScrollBarSquare(Graphics canvas, int x1, int y1, int x2, int y2, int total, int value) {
        drawVScrollBar(canvas,x1,y1,x2,y2,total,value,x2-x1);
    }
    static void drawHScrollBarSized(Graphics canvas, int x1, int y1, int x2, int y2, int total, int value, int part, int whole) {
        // Thumb length is in proportion to part/whole of the track width. For example, a width of 100
        // with 10 of 40 gives 25.
        drawHScrollBar(canvas,x1,y1,x2,y2,total,value,(x2 - x1)*part/whole);
    }
    /**
     * Vertical form of drawHScrollBarSized; the thumb height is (y2 - y1) * part / whole, and
     * whole 0 throws ArithmeticException.
     */
    static void drawVScrollBarSized(Graphics canvas, int x1, int y1, int x2, int y2, int total, int value, int part, int whole) {
        drawVScrollBar(canvas,x1,y1,x2,y2,total,value,(y2-y1)*part/whole);
    }
    /**
     * Horizontal track. The thumb's left edge moves from x1 to x2 - s as value goes from 0 to total.
     * For example, a width of 100, s = 20 and value/total = 1/2 gives x1 + 40. Nothing is drawn for
     * the thumb when total is 0.
     */
    static void drawHScrollBar(Graphics canvas, int x1, int y1, int x2, int y2, int total, int value, int s) {
    canvas.setColor(128,128,128);
    canvas.fillRect(x1,y1,x2-x1+1,y2-y1+1);
    canvas.setColor(160,160,160);
    canvas.drawRect(x1,y1,x2-x1,y2-y1);
    // The fill and border include x2 and y2; the thumb is a blank drawLabelBox button.
    w=s;
    if(total!=0) drawLabelBox(canvas,"",x1+(x2-x1-w)*value/total,y1,x1+w+(x2-x1-w)*value/total,y2,false,false);
    }
    /**
     * The thumb's top moves from y1 to y2 - s as value goes from 0 to total. A height of 60 with s
     * = 4 and value 3 of 9 puts it at y1 + 56 * 3 / 9 = y1 + 18. With total 0 only the track is
     * drawn.
     */
    static void drawVScrollBar(Graphics canvas, int x1, int y1, int x2, int y2, int total, int value, int s) {
    // The whole bar is drawn one pixel left of the given x1 and x2.
    x1--;x2--;
    canvas.setColor(128,128,128);
    canvas.fillRect(x1,y1,x2-x1+1,y2-y1+1);
    canvas.setColor(160,160,160);
    canvas.drawRect(x1,y1,x2-x1,y2-y1);
    w=s;
    if(total!=0) drawLabelBox(canvas,"",x1,y1+(y2-y1-w)*value/total,x2,y1+w+(y2-y1-w)*value/total,false,false);
    }
    /**
     * Soft-key bar across the bottom 12 pixels: a green band under a separator line at screenH -
     * 13. Each label is black when its flag is on and grey 160 when off, left label at x 4 and
     * right label ending at screenW - 5.
     */
    static void drawTwoLabelBar(Graphics canvas, String left, boolean leftOn, String right, boolean rightOn) {
        canvas.setColor(128,160,128);
        canvas.drawLine(2,screenH-13,screenW-3,screenH-13);
        canvas.setColor(196,255,196);
        canvas.fillRect(2,screenH-12,screenW-4,11);
        int dy;
        // On screens up to 80 pixels high, labels sit one pixel higher so they stay inside the
        // band.
        if(screenH>80) dy=0; else dy=1;
        if(leftOn) drawShadowTextSmall(canvas,left,4,screenH-dy,Graphics.BOTTOM | Graphics.LEFT,0,0,0,false);
        else drawShadowTextSmall(canvas,left,4,screenH-dy,Graphics.BOTTOM | Graphics.LEFT,160,160,160,false);
        if(rightOn) drawShadowTextSmall(canvas,right,screenW-5,screenH-dy,Graphics.BOTTOM | Graphics.RIGHT,0,0,0,false);
        else drawShadowTextSmall(canvas,right,screenW-5,screenH-dy,Graphics.BOTTOM | Graphics.RIGHT,160,160,160,false);
    }
    /**
     * Same labels as drawTwoLabelBar with shadows and no band or separator, for drawing over an
     * existing background.
     */
    static void drawTwoLabelShadowBar(Graphics canvas, String left, boolean leftOn, String right, boolean rightOn) {
        int dy;
        if(screenH>80) dy=0; else dy=1;
        if(leftOn) drawShadowTextSmall(canvas,left,4,screenH-dy,Graphics.BOTTOM | Graphics.LEFT,0,0,0,true);
        else drawShadowTextSmall(canvas,left,4,screenH-dy,Graphics.BOTTOM | Graphics.LEFT,160,160,160,true);
        if(rightOn) drawShadowTextSmall(canvas,right,screenW-5,screenH-dy,Graphics.BOTTOM | Graphics.RIGHT,0,0,0,true);
        else drawShadowTextSmall(canvas,right,screenW-5,screenH-dy,Graphics.BOTTOM | Graphics.RIGHT,160,160,160,true);
    }
    /**
     * drawTwoLabelBar with a third label centred on screenW / 2.
     */
    static void drawThreeLabelBar(Graphics canvas, String left, boolean leftOn, String middle, boolean middleOn, String right, boolean rightOn) {
        canvas.setColor(128,160,128);
        canvas.drawLine(2,screenH-13,screenW-3,screenH-13);
        canvas.setColor(196,255,196);
        canvas.fillRect(2,screenH-12,screenW-4,11);
        int dy;
        if(screenH>80) dy=0; else dy=1;
        if(leftOn) drawShadowTextSmall(canvas,left,4,screenH-dy,Graphics.BOTTOM | Graphics.LEFT,0,0,0,false);
        else drawShadowTextSmall(canvas,left,4,screenH-dy,Graphics.BOTTOM | Graphics.LEFT,160,160,160,false);
        if(middleOn) drawShadowTextSmall(canvas,middle,screenW/2,screenH-dy,Graphics.BOTTOM | Graphics.HCENTER,0,0,0,false);
        else drawShadowTextSmall(canvas,middle,screenW/2,screenH-dy,Graphics.BOTTOM | Graphics.HCENTER,160,160,160,false);
        if(rightOn) drawShadowTextSmall(canvas,right,screenW-5,screenH-dy,Graphics.BOTTOM | Graphics.RIGHT,0,0,0,false);
        else drawShadowTextSmall(canvas,right,screenW-5,screenH-dy,Graphics.BOTTOM | Graphics.RIGHT,160,160,160,false);
    }
    /**
     * A 10-pixel circle: white fill, grey and dark arcs on the upper left and a white arc on the
     * lower right give a sunken look. When on, a 3-pixel black dot is drawn in the middle.
     */
    static void drawRadioButton(Graphics canvas, int x, int y, boolean on) {
        canvas.setColor(255,255,255);
        canvas.fillArc(x+2,y+2,7,7,0,359);
        canvas.setColor(255,255,255);
        canvas.drawArc(x,y,10,10,225,180);
        canvas.setColor(128,128,128);
        canvas.drawArc(x,y,10,10,45,180);
        canvas.fillRect(x+2,y+2,1,1);
        canvas.setColor(64,64,64);
        canvas.drawArc(x+1,y+1,8,8,45,180);
        if(on){
            canvas.setColor(0,0,0);
            canvas.fillArc(x+4,y+4,3,3,0,359);
        }
    }
    /**
     * The label starts 12 pixels right of the button and one pixel lower, with a shadow.
     */
    static void drawRadioWithLabel(Graphics canvas, String t, int x, int y, boolean on) {
        drawRadioButton(canvas,x,y,on);
        drawShadowTextSmall(canvas,t,x+12,y+1,Graphics.TOP | Graphics.LEFT,0,0,0,true);
    }
    /**
     * An 11-pixel sunken box with a 7-pixel white inside; when on, a tick two pixels thick is
     * drawn from two pairs of lines.
     */
    static void drawCheckBox(Graphics canvas, int x, int y, boolean on) {
        drawBevel(canvas,x,y,x+11,y+11,true);
        canvas.setColor(255,255,255);
        canvas.fillRect(x+2,y+2,7,7);
        if(on){
            canvas.setColor(0,0,0);
            canvas.drawLine(x+3,y+6,x+4,y+7);
            canvas.drawLine(x+3,y+5,x+4,y+6);
            canvas.drawLine(x+4,y+7,x+7,y+4);
            canvas.drawLine(x+4,y+6,x+7,y+3);
        }
    }
    /**
     * The label uses the same offset as drawRadioWithLabel, 12 pixels right and one pixel down.
     */
    static void drawCheckWithLabel(Graphics canvas, String t, int x, int y, boolean on) {
        drawCheckBox(canvas,x,y,on);
        drawShadowTextSmall(canvas,t,x+12,y+1,Graphics.TOP | Graphics.LEFT,0,0,0,true);
    }
    /**
     * cursor is the row inside the visible window, offset the index of the first visible item,
     * rows the window height and count the number of items. Moving past the last item wraps to the
     * top. With count 5 and rows 3, cursor 2 and offset 2 point at item 4, so the next call resets
     * both to 0.
     */
    static void down(ListState k) {
        if(k.cursor+k.offset<k.count-1)
            if(k.cursor==k.rows-1){
                 k.offset++;
            }
            else k.cursor++;
        else {
        k.offset=0;
        k.cursor=0;}
    }
    /**
     * Moving up from item 0 wraps to the last item. With count 5 and rows 3 this gives cursor 2
     * and offset 2. When the list is shorter than the window, the cursor goes to row count - 1
     * with offset 0; for an empty list and rows of 1 or more that is cursor -1.
     */
    static void up(ListState k) {
        if(k.cursor+k.offset>0)
            if(k.cursor==0){
                 k.offset--;
            }
            else k.cursor--;
        else {
           if(k.count>k.rows-1){
               k.cursor=k.rows-1;
               k.offset=k.count-k.rows;
           }
           else {
               k.cursor=k.count-1;
               k.offset=0;
        }}
    }
    /**
     * Index of the selected item in the full list.
     */
    static int getCursorIndex(ListState k) {
        return k.offset+k.cursor;
    }
    /**
     * Copies the array so later changes to items do not change the list. Also resets the scroll to
     * the top.
     */
    static void setListItems(ListState k,String[] items,int rows) {
        k.count=items.length;
        k.rows=rows;
        k.offset=0;
        k.cursor=0;
        k.items=new String[items.length];
        for(int ix=0;ix<k.count;ix++)
        k.items[ix]=items[ix];
    }
    /**
     * Draws a framed list with 12-pixel rows starting at y 17 and a square-thumb scroll bar at the
     * right edge. The scroll bar's total is count - 1, so a single item shows no thumb. The
     * selected row gets a blue rounded highlight with its text drawn in grey one pixel down and
     * right as a shadow; the loop then draws every visible row in black over it.
     */
    static void drawListBox(Graphics canvas, ListState k) {
        canvas.setColor( 160, 160, 160);
        canvas.drawRect(3,16,screenW - 10,1+ k.rows*12);
        drawVScrollBarSquare(canvas,screenW - 6,16, screenW - 2,17+ k.rows*12,k.count-1,k.offset+k.cursor);
        canvas.setColor(255, 255, 255);canvas.fillRect(4,17,screenW - 11,k.rows*12);
        if(k.count>0){canvas.setColor(196,196,255);canvas.fillRoundRect(5,17+12*k.cursor,screenW - 13,12,5,5);
        canvas.setColor(128,128,255);canvas.drawRoundRect(5,17+12*k.cursor,screenW - 14,11,5,5);
        // The text clip is set only when the list has items; the setClip at the end restores the
        // full screen in both cases.
        canvas.clipRect(4,17,screenW - 13,k.rows*12);
        drawShadowTextSmall(canvas,k.items[k.offset+k.cursor],7,19+12*k.cursor,Graphics.TOP | Graphics.LEFT,180,180,180,false);}
        for(int i=0;i<k.rows;i++) if(k.offset+i<k.count){
        drawShadowTextSmall(canvas,k.items[k.offset+i],6,18+i*12,Graphics.TOP | Graphics.LEFT,0,0,0,false);
        }
        canvas.setClip(0,0,screenW,screenH);
    }
    /**
     * Game action UP moves up and DOWN moves down. It returns true only when one of them was handled.
     */
    static boolean handleListKey(ListState k, int action) {
        boolean handled = false;
        if (action == Canvas.UP) {up(k); handled =true;} 
        if (action == Canvas.DOWN) {down(k); handled = true;}
        return handled;
    }    
    /**
     * Same mapping as handleListKey, for the icon list: UP moves up and DOWN moves down.
     */
    static boolean handleImageListKey(BrowserState list, int action) {
        boolean handled = false;
        if (action == Canvas.UP) {imageListUp(list); handled=true;} 
        if (action == Canvas.DOWN) {imageListDown(list); handled=true;}
        return handled;
    }    
    /**
     * Same wrapping rule as down, using row as the row in the window, top as the first visible
     * index, count as the count and rows as the row count.
     */
    static void imageListDown(BrowserState list) {
        if(list.row+list.top<list.count-1)
            if(list.row==list.rows-1){
                 list.top++;
            }
            else list.row++;
        else {
        list.top=0;
        list.row=0;}
    }    
    /**
     * Same wrapping rule as up, with the fields of imageListDown.
     */
    static void imageListUp(BrowserState list) {
        if(list.row+list.top>0)
            if(list.row==0){
                 list.top--;
            }
            else list.row--;
        else {
           if(list.count>list.rows-1){
               list.row=list.rows-1;
                list.top=list.count-list.rows;
           }
           else {   
               list.row=list.count-1;
        list.top=0;
        }}
    }
    /**
     * Index of the selected icon entry in the full list.
     */
    static int getImageCursorIndex(BrowserState list) {
        return list.top+list.row;
    }
    /**
     * img must have at least as many entries as items, or copying throws
     * ArrayIndexOutOfBoundsException.
     */
    static void setImageListItems(BrowserState list,String[] items,Image[] img,int rows) {
        list.count=items.length;
        list.rows=rows;
        list.top=0;
        list.row=0;
        list.names=new String[items.length];
        for(int ix=0;ix<list.count;ix++)
        list.names[ix]=items[ix];
        list.icons=new Image[items.length];
        for(int ix=0;ix<list.count;ix++)
        list.icons[ix]=img[ix];
    }
    /**
     * Icon form of drawListBox with 18-pixel rows: each icon sits at x 6 and its name at x 23, and
     * the selected row's grey shadow text is at x 24.
     */
    static void drawImageListBox(Graphics canvas, BrowserState list) {
		canvas.setColor( 160, 160, 160);
        canvas.drawRect(3,16,screenW - 10,1+ list.rows*18);
        drawVScrollBarSquare(canvas,screenW - 6,16, screenW - 2,17+ list.rows*18,list.count-1,list.top+list.row);
        canvas.setColor(255, 255, 255);canvas.fillRect(4,17,screenW - 11,list.rows*18);
        if(list.count>0){canvas.setColor(196,196,255);canvas.fillRoundRect(5,17+18*list.row,screenW - 13,18,5,5);
		canvas.setColor(128,128,255);canvas.drawRoundRect(5,17+18*list.row,screenW - 14,17,5,5);
        canvas.clipRect(4,17,screenW - 13,list.rows*18);		
		drawShadowTextSmall(canvas,list.names[list.top+list.row],24,22+18*list.row,Graphics.TOP | Graphics.LEFT,180,180,180,false);}
        for(int i=0;i<list.rows;i++) if(list.top+i<list.count){
        // A missing or failed image falls back to FileBrowser.icons[1]. Failures drawing text are
        // ignored so one bad row does not stop the rest.
        try{
        canvas.drawImage(list.icons[list.top+i],6,18+18*i, Graphics.TOP | Graphics.LEFT);}
        catch(Exception ex){
        canvas.drawImage(FileBrowser.icons[1],6,18+18*i, Graphics.TOP | Graphics.LEFT);}
        try{drawShadowTextSmall(canvas,list.names[list.top+i],23, 21+i*18,Graphics.TOP | Graphics.LEFT,0,0,0,false);}
        catch(Exception ex){}
        }
        canvas.setClip(0,0,screenW,screenH);      
    }    
  
    static HttpFetch openFetch(String url) {
        // Every call replaces the shared lastFetch. failed starts false and error empty, so later steps run
        // unless the open fails.
        lastFetch=new HttpFetch();lastFetch.connection=null;lastFetch.stream=null;lastFetch.failed=false;lastFetch.error=""; 
        // Connector.open must return an HttpConnection; a URL of another scheme fails the cast,
        // and that exception is caught here like any other, setting failed.
        try{lastFetch.connection=(HttpConnection)Connector.open(url);}
        catch(Exception x){lastFetch.failed=true;lastFetch.error="Нет соединения";}
        return lastFetch;
        } 
    /**
     * status stays -1 when the fetch had already failed or the response code could not be read.
     * Any status other than 200 becomes a failure whose error text includes the number, for
     * example 404.
     */
    static HttpFetch fetchResponse(HttpFetch x) {
        x.status=-1;
        if(!x.failed){try{x.status=x.connection.getResponseCode();}
        catch(Exception y){x.failed=true;x.error="Нет ответа";}}
        if(x.status!=200&&!x.failed){x.failed=true;x.error="Ошибка HTTP: "+Integer.toString(x.status);}
        // The stream is opened only after a 200 status. codeTable = 1 selects the first code table for
        // decodeChar.
        if(!x.failed)try{x.stream=x.connection.openInputStream();
        // contentType is stored in the shared static, so a later fetch overwrites it.
        contentType=x.connection.getType(); 
        x.codeTable=1;
        }
        catch(Exception y){x.failed=true;x.error="Нет доступа";}
        return x;
    }
    // Maps a byte code to a one-character string using code table 1 or 2
    public static String decodeChar(int i, int table) {
        String ss = "";
        // The code is an index into controlChars + asciiChars + the chosen table. controlChars has 32 characters, so code 65
        // lands at index 33 of asciiChars, which is 'A'. Codes past the end of the joined string throw
        // StringIndexOutOfBoundsException, and a table other than 1 or 2 yields "".
        if (table == 1) ss = (controlChars + asciiChars + cp1251Chars).substring(i, i + 1);
        if (table == 2) ss = (controlChars + asciiChars + koi8rChars).substring(i, i + 1);
        return ss;
    }    
    /**
     * Reads bytes until byte 10 or end of stream. Byte 10 is consumed but not added, and a byte 13
     * before it decodes to a space. End of stream and an empty line both return ""; readByte tells
     * them apart, being -1 only at end of stream. A read error marks the fetch failed and returns
     * the text read so far.
     */
    static String readLine(HttpFetch x) {
        readText="";
        if(!x.failed)
        try{while(((readByte=x.stream.read())!=-1)&&readByte!=10){readText=readText+decodeChar(readByte,x.codeTable);}
    	}
        catch(Exception y){
        x.failed=true;x.error="Обрыв связи";}
        return readText;
    } 
    // Reads the rest of the stream as bytes (a picture); null when the fetch has failed.
    static byte[] readData(HttpFetch x) {
        byte[] b=null;
        if(!x.failed)
        try{b=Strings.readAll(x.stream);}
        catch(Exception y){
        x.failed=true;x.error="Обрыв связи";}
        return b;
    }
    /**
     * Reads one byte and returns its character. It returns "" at end of stream, for byte 10, or
     * when the fetch has failed; charByte shows which byte was read.
     */
    static String readChar(HttpFetch x) {
        readText="";
        if(!x.failed)
        try{if(((charByte=x.stream.read())!=-1)&&charByte!=10){readText=decodeChar(charByte,x.codeTable);}
    	}
        catch(Exception y){
        x.failed=true;x.error="Обрыв связи";}
        return readText;
    }    
    /**
     * Closes the stream before the connection and ignores errors from either. It can be called
     * after any failure, since each part is closed only when it is not null.
     */
    static void closeFetch(HttpFetch x) {
        if(x.stream!=null)try{x.stream.close();}catch(Exception y){}
        if(x.connection!=null)try{x.connection.close();}catch(Exception y){}
    }
    
    /**
     * Restores the initial key codes and character tables and repeats the classLoaded call. Screen
     * size, lastFetch and the scratch values are left as they are.
     */
    public static void staticClinitSuperClone() {
    MultiME.classLoaded("tallavex.a5");
    siemensFireKey = -26;
    siemensUpKey = -59;
    siemensDownKey = -60;
    siemensLeftKey = -61;
    siemensRightKey = -62;
    siemensEndKey = -12;
    siemensSendKey = -11;
    controlChars = "                                ";
    asciiChars = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~ ";
    cp1251Chars = "\u0402\u0403\u201a\u0453\u201e\u2026\u2020\u2021\u20ac\u2030\u0409\u2039\u040a\u040c\u040b\u040f\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u0098\u2122\u0459\u203a\u045a\u045c\u045b\u045f\u00a0\u040e\u045e\u0408\u00a4\u0490\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1\u0406\u0456\u0491\u2561\u00b6\u00b7\u0451\u2116\u0454\u00bb\u0458\u0405\u0455\u0457\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";
    koi8rChars = "\u0402\u0403\u201a\u0453\u201e\u2026\u2020\u2021\u20ac\u2030\u0409\u2039\u040a\u040c\u040b\u040f\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u0098\u2122\u0459\u203a\u045a\u045c\u045b\u045f\u00a0\u040e\u045e\u0451\u00a4\u0490\u00a6\u00a7-\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1\u0406\u0401\u0491\u2561\u00b6\u00b7-\u2116\u0454\u00bb\u0458\u0405\u0455\u0457\u044e\u0430\u0431\u0446\u0434\u0435\u0444\u0433\u0445\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u044f\u0440\u0441\u0442\u0443\u0436\u0432\u044c\u044b\u0437\u0448\u044d\u0449\u0447\u044a\u042e\u0410\u0411\u0426\u0414\u0415\u0424\u0413\u0425\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u042f\u0420\u0421\u0422\u0423\u0416\u0412\u042c\u042b\u0417\u0428\u042d\u0429\u0427\u042a";
    }

    /**
     * Clears all statics. Everything that reads the strings or lastFetch needs staticClinitSuperClone or
     * new values before use.
     */
    public static void staticSuperCleaningRoutine() {
    siemensFireKey = 0;
    siemensUpKey = 0;
    siemensDownKey = 0;
    siemensLeftKey = 0;
    siemensRightKey = 0;
    siemensEndKey = 0;
    siemensSendKey = 0;
    spareInt = 0;
    spareString = null;
    readText = null;
    contentType = null;
    w = 0;
    fraction = 0;
    screenW = 0;
    screenH = 0;
    readByte = 0;
    charByte = 0;
    controlChars = null;
    asciiChars = null;
    cp1251Chars = null;
    koi8rChars = null;
    lastFetch = null;}

}
