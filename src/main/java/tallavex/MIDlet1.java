/*
 * Holds the static Platform canvas, the EditorCanvas menu screen (both created at class load) and
 * the Display, which other screens use to return to menuScreen. exitApp ends the app through the
 * instance saved by the constructor.
 */
package tallavex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MIDlet1 extends MIDlet {

    static MIDlet1 instance;
    static Platform mainCanvas = new Platform();
    static EditorCanvas menuScreen = new EditorCanvas();
    static Display display;

    public MIDlet1() {
        instance = this;
    }

    public void startApp() {
        display = Display.getDisplay(this);
        display.setCurrent(mainCanvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
