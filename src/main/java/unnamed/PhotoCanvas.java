package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * Shows the working image, or the file browser while browsing is set (at start, to open an
 * image). Keys: 1 open an image,
 * 2 add an icon, 3 add a frame, FIRE or the left soft key adjust, the right soft key exits.
 */
public class PhotoCanvas extends Canvas implements PublicKeys {
    PhotoEditorMIDlet midlet;
    FileBrowser browser;
    /**
     * This starts true, so the first screen is the image browser.
     */
    boolean browsing = true;
    boolean newimage = false;
    Image image;

    static {
        MultiME.classLoaded("PhotoCanvas");
    }

    public PhotoCanvas(PhotoEditorMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        browser = new FileBrowser(midlet, this);
        browser.init(getWidth(), getHeight());
        browser.setType(browser.OPEN_IMAGE);
    }

    public void paint(Graphics g) {
        g.setColor(0x222426);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (browsing) {
            browser.draw(g, 0, 0, getWidth(), getHeight());
            // Thumbnails load one per repaint.
            if (browser.scan) repaint();
        } else if (image != null) {
            g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /** The loaded image replaces the working image and the browser closes. */
    void srcImage(Image img) {
        image = img;
        browsing = false;
    }

    /** Draws the icon onto the middle of the working image. */
    void srcIcon(Image img) {
        // The icon is centred: a 20-wide icon on a 100-wide image lands at x=40. A larger icon
        // gets a negative offset and is clipped.
        image = draw(img, (image.getWidth() - img.getWidth()) / 2, (image.getHeight() - img.getHeight()) / 2);
    }

    /** Stretches the frame over the whole working image. */
    void srcFrame(Image img) {
        // The frame is scaled to the working image's size, keeping its alpha, and drawn over all
        // of it at 0,0.
        image = draw(ImageEffects.resizeImage(img, image.getWidth(), image.getHeight(), true), 0, 0);
    }

    Image draw(Image img, int x, int y) {
        // A new mutable image starts white, so transparent parts of the working image become
        // white.
        Image out = Image.createImage(image.getWidth(), image.getHeight());
        out.getGraphics().drawImage(image, 0, 0, 0);
        out.getGraphics().drawImage(img, x, y, 0);
        // Every draw also closes the browser.
        browsing = false;
        return out;
    }

    public void keyPressed(int i) {
        MultiME.globalKeyPressed(this, i);
    }

    public void __keyPressed(int i) {
        int action = getGameAction(i);
        if (browsing) {
            if (action == UP) browser.moveUp();
            else if (action == DOWN) browser.moveDown();
            else if (action == FIRE) browser.select();
            else if (action == LEFT || midlet.CLEAR_KEY(i) || midlet.BACK_KEY(i)) browser.back();
            else if (midlet.RIGHT_SOFT_KEY(i)) browsing = false;
        } else if (i == KEY_NUM1 || (image != null && (i == KEY_NUM2 || i == KEY_NUM3))) {
            browsing = true;
            // i - KEY_NUM0 is 1, 2 or 3, and that number is passed as the browser type.
            browser.setType(i - KEY_NUM0);
        } else if (image != null && (action == FIRE || midlet.LEFT_SOFT_KEY(i))) {
            midlet.showAdjust();
        } else if (midlet.RIGHT_SOFT_KEY(i)) {
            midlet.exit();
        }
        repaint();
    }

    public void keyRepeated(int i) {
        MultiME.globalKeyRepeated(this, i);
    }

    public void __keyRepeated(int i) {}

    public void keyReleased(int i) {
        MultiME.globalKeyReleased(this, i);
    }

    public void __keyReleased(int i) {}

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("PhotoCanvas");
    }

    public static void staticSuperCleaningRoutine() {}
}
