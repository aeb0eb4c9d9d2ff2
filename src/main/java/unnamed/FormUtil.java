/*
 * Static helpers that wrap LCDUI calls for forms and string items, plus a vertical-centring
 * offset.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

import multime.MultiME;

final public class FormUtil {

	static {
		MultiME.classLoaded("dr");
	}

	static void addSpacer(Form form, int w, int h){
		form.append(new Spacer(w,h));
	}
	static void setItemFont(StringItem item, Font font){
		item.setFont(font);
	}
	static void setItemLayout(StringItem item, int layout){
		item.setLayout(layout);
	}
	/**
	 * Each half uses integer division: a form 101 high and a 15-high font give 50 - 7 = 43.
	 */
	static int getCenteredY(Form form, Font font){
		return (form.getHeight()/2)-(font.getHeight()/2);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("dr");
	}

	public static void staticSuperCleaningRoutine() {}
}
