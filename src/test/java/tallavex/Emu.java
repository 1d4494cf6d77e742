package tallavex;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.log.Logger;

import phone.PhoneDevice;

/** Runs MIDlet1 headless in MicroEmulator, as the phone would, and presses its keys. */
final class Emu {

    /**
     * Runs a test class, with the program, through MicroEmulator's MIDlet class loader, which
     * adapts the classes to the desktop JVM as the emulator's window does (resources, system
     * properties).
     */
    public static final class Runner extends BlockJUnit4ClassRunner {
        /**
         * Created once. Every test class loaded through it sees the same program classes and their
         * static fields.
         */
        static MIDletClassLoader loader;

        public Runner(Class testClass) throws Exception {
            super(load(testClass));
        }

        static synchronized Class load(Class testClass) throws Exception {
            if (loader == null) {
                // only the program is adapted; the tests are loaded as they are, the rest is shared
                loader = new MIDletClassLoader(Runner.class.getClassLoader()) {
                    protected Class findClass(String name) throws ClassNotFoundException {
                        // Classes outside the package come from the parent, so JUnit,
                        // MicroEmulator and the runner share one copy.
                        if (!name.startsWith("tallavex.")) {
                            return getParent().loadClass(name);
                        }
                        URL url = getResource(name.replace('.', '/') + ".class");
                        // Program classes are adapted by the MIDlet loader. Test classes are
                        // defined here as they are, so their references to the program resolve
                        // through this loader to the adapted classes, not to copies from the
                        // parent.
                        if (url == null || url.getPath().indexOf("/test-classes/") < 0) {
                            return super.findClass(name);
                        }
                        try {
                            InputStream in = url.openStream();
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            byte[] buffer = new byte[4096];
                            // read gives -1 at the end; with a non-empty buffer it never gives 0.
                            for (int n; (n = in.read(buffer)) > 0;) {
                                bytes.write(buffer, 0, n);
                            }
                            in.close();
                            return defineClass(name, bytes.toByteArray(), 0, bytes.size());
                        } catch (IOException e) {
                            throw new ClassNotFoundException(name, e);
                        }
                    }
                };
                // Lets the loader find the class files of the program and of the test class.
                loader.addClassURL("tallavex.MIDlet1");
                loader.addClassURL(testClass.getName());
                // The emulator's resource lookups go through the same loader.
                MIDletResourceLoader.classLoader = loader;
            }
            // The runner builds its tests from the copy in this loader.
            return loader.loadClass(testClass.getName());
        }
    }

    /**
     * Negative codes for the soft keys and the joystick. Digits, '#' and '*' are pressed as their
     * char codes.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final int END = -11, CALL = -10;

    static Common common;
    static NoUiDisplayComponent displayComponent;
    /** The phone's file system; its root "0:" is the folder 0: in here. */
    static File fsRoot;
    static MIDlet midlet;

    private Emu() {
    }

    static synchronized void init() {
        if (common != null) {
            return;
        }
        // Set before any AWT class is used; no window is ever opened.
        System.setProperty("java.awt.headless", "true");
        Logger.setLocationEnabled(false);
        displayComponent = new NoUiDisplayComponent();
        EmulatorContext context = new EmulatorContext() {
            final InputMethod inputMethod = new J2SEInputMethod();
            final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        common = new Common(context);
        // Record stores are kept in memory and are gone after the run.
        List params = new ArrayList(Arrays.asList(new String[] {"--rms", "memory"}));
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                PhoneDevice.class);
        fsRoot = new File("target/fsroot").getAbsoluteFile();
        // The root "0:" must exist before the file system implementation is registered.
        new File(fsRoot, "0:").mkdirs();
        Map props = new HashMap();
        props.put("fsRoot", fsRoot.getPath());
        common.registerImplementation("org.microemu.cldc.file.FileSystem", props, true);
    }

    /** Starts MIDlet1 on the splash screen, once per test class (the program's state is static). */
    static MIDlet start() throws Exception {
        init();
        if (midlet != null) {
            return midlet;
        }
        MIDletContext context = new MIDletContext();
        // The MIDlet's constructor and startApp look up their context on this thread. The finally
        // clears it so the test thread does not keep it.
        MIDletBridge.setThreadMIDletContext(context);
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        try {
            midlet = new MIDlet1();
            context.getMIDletAccess().startApp();
            common.getLauncher().setCurrentMIDlet(midlet);
            common.notifyImplementationMIDletStart();
        } finally {
            MIDletBridge.setThreadMIDletContext(null);
        }
        flush();
        return midlet;
    }

    /**
     * Waits until the event thread has run everything queued so far (screens, keys, repaints)
     * and the current screen has stayed the same for a few rounds.
     */
    static void flush() throws InterruptedException {
        Displayable last = null;
        // Stops after 200 rounds, so a screen that keeps changing cannot hold up a test.
        for (int round = 0, same = 0; same < 3 && round < 200; round++) {
            final CountDownLatch done = new CountDownLatch(1);
            // callSerially runs only after the events queued before it.
            Display.getDisplay(midlet).callSerially(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            if (!done.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("event thread stuck");
            }
            // Compared by identity: the same screen object three rounds running.
            same = current() == last ? same + 1 : 0;
            last = current();
        }
    }

    /** Presses and releases the keys one after the other, as the user would. */
    static void press(int... keys) throws InterruptedException {
        for (int i = 0; i < keys.length; i++) {
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keys[i]);
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(keys[i]);
            // Flushing after each key lets the next one reach the screen the previous one opened.
            flush();
        }
    }

    /**
     * Starts the program, picks the language with a splash soft key and goes on from the start
     * menu to the editor; once started, it only shows the editor again.
     */
    static void openEditor(int languageKey) throws Exception {
        if (midlet == null) {
            start();
            press(languageKey, LEFT_SOFT);
        } else {
            // Later calls do not restart the program, so state left by earlier tests remains.
            MIDlet1.display.setCurrent(MIDlet1.menuScreen);
            flush();
        }
    }

    /**
     * Options › New BMP/BMX from the editor: a new white picture of the size, and of the type
     * (0 colour BMP, 1 black-and-white BMP, 2 BMX) picked on the type screen.
     */
    static void newPicture(int width, int height, int type) throws Exception {
        openEditor(LEFT_SOFT);
        // A dialog left open by an earlier test would take the keys meant for the menu.
        if (EditorCanvas.dialogOpen) {
            press(FIRE);
        }
        send("Новый BMP/BMX");
        // The size fields are set directly instead of being typed.
        GridSizeCanvas.widthValue = width;
        GridSizeCanvas.heightValue = height;
        press(RIGHT_SOFT);
        while (PictureTypeScreen.selected != type) {
            press(DOWN);
        }
        press(RIGHT_SOFT);
    }

    /** Sends a command string to the editor, as the menus do, and lets the editor run it. */
    static void send(String command) throws InterruptedException {
        EditorCanvas.command = command;
        // The editor runs the command when menuScreen next paints, so it is shown and a repaint is
        // asked for.
        EditorCanvas.needsRepaint = true;
        MIDlet1.display.setCurrent(MIDlet1.menuScreen);
        MIDlet1.menuScreen.repaint();
        flush();
    }

    /** Fires a command of the current screen (a text box's OK, the file browser's Select...). */
    static void choose(String label, int type) throws InterruptedException {
        // A new Command with the screen's label and type stands for the screen's own one.
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(new Command(label, type, 1), current());
        flush();
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** The whole emulated screen as last painted. */
    static BufferedImage screen() {
        J2SEMutableImage image = (J2SEMutableImage) displayComponent.getDisplayImage();
        // Null until the display has been painted.
        return image == null ? null : (BufferedImage) image.getImage();
    }
}
