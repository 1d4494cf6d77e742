/*
 * Covers jobs that span a session: the splash language choice, exit and the settings it stores,
 * key layout, quantizing and palette settings, memory cleaning, the update check over HTTP, and
 * the help and support pages. Menu items are sent by their text through Emu.send, after the
 * private picture helper has put a 16x16 Uni-palette picture in the editor. Settings are static
 * fields of EditorCanvas, SettingsCanvas and UiStrings that all tests share, so tests that change
 * them set them back. The update tests start a local HttpServer and point the JVM's HTTP proxy
 * properties at it; the download runs on its own thread, and awaitLoaded polls for it.
 */
package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** Language, exit and saved settings, control setup, colour settings, memory, update, help. */
@RunWith(Emu.Runner.class)
public class SessionJobsTest {

    /**
     * Requests through a proxy carry the absolute URI, so the handler records this full address as
     * the request URI.
     */
    static final String UPDATE_URL = "http://updates.example/paintupd.ini";

    @Test
    public void splashPicksTheLanguageAndOptionsSwitchIt() throws Exception {
        picture(255, 255);
        // Shows the splash again; its right soft key picks language 0 and opens the main menu,
        // while its left soft key, used at the end of the test, picks 1.
        MIDlet1.display.setCurrent(MIDlet1.mainCanvas);
        Emu.flush();
        Emu.press(Emu.RIGHT_SOFT);
        assertEquals(0, UiStrings.language);
        assertTrue(Emu.current() instanceof MainMenuCanvas);
        Emu.press(Emu.LEFT_SOFT);
        assertSame(MIDlet1.menuScreen, Emu.current());
        // Options, UP wraps to the last item "To English", OK
        Emu.press('0', Emu.UP, Emu.RIGHT_SOFT);
        assertEquals(1, UiStrings.language);
        // FIRE confirms the same item and switches the language back.
        Emu.press('0', Emu.UP, Emu.FIRE);
        assertEquals(0, UiStrings.language);

        MIDlet1.display.setCurrent(MIDlet1.mainCanvas);
        Emu.flush();
        Emu.press(Emu.LEFT_SOFT);
        assertEquals(1, UiStrings.language);
    }

    @Test
    public void theEditorAfterTheSplashMovesTheCursorWithinTheStartPicture() throws Exception {
        picture(255, 255);
        // In this layout the digit keys move the cursor.
        SettingsCanvas.directKeys = true;
        MIDlet1.display.setCurrent(MIDlet1.mainCanvas);
        Emu.flush();
        Emu.press(Emu.LEFT_SOFT, Emu.LEFT_SOFT);
        // The whole 16x16 picture fits in the view.
        assertEquals(EditorCanvas.mapWidth, EditorCanvas.visibleWidth);
        assertEquals(EditorCanvas.mapHeight, EditorCanvas.visibleHeight);
        // 2 moves up from the top row and wraps to the bottom row of the picture
        Emu.press('2');
        assertEquals(EditorCanvas.mapHeight - 1, EditorCanvas.offsetY + EditorCanvas.cursorY);
    }

    @Test
    public void exitAsksThenSavesTheSettingsThatTheNextStartReads() throws Exception {
        picture(255, 255);
        try {
            // Starts with no settings store, so the check below can show that declining exit
            // writes none.
            RecordStore.deleteRecordStore("pcdata");
        } catch (Exception e) {
            // no store yet
        }
        UiStrings.language = 1;
        EditorCanvas.simpleQuantize = false;
        EditorCanvas.useFixedPalette = true;
        SettingsCanvas.directKeys = false;
        EditorCanvas.autoClean = false;
        Emu.send("Выход из проги");
        assertTrue(EditorCanvas.dialogOpen);
        // The left soft key declines: the MIDlet keeps running and no record store exists yet.
        Emu.press(Emu.LEFT_SOFT);
        assertFalse(EditorCanvas.dialogOpen);
        assertNotNull(MIDlet1.instance);
        assertNull(RecordStore.listRecordStores());

        Emu.send("Выход из проги");
        // the program ends, so the key is not followed by a flush of its display
        MIDletBridge.getMIDletAccess(Emu.midlet).getDisplayAccess().keyPressed(Emu.RIGHT_SOFT);
        // Polls at most 100 times at 50 ms, five seconds, for the MIDlet to clear its instance.
        for (int i = 0; i < 100 && MIDlet1.instance != null; i++) {
            Thread.sleep(50);
        }
        assertNull(MIDlet1.instance);
        RecordStore store = RecordStore.openRecordStore("pcdata", false);
        byte[] saved = new byte[5];
        // Five records, ids 1 to 5, of one byte each, written from the five settings set above.
        for (int id = 1; id <= 5; id++) {
            assertEquals(1, store.getRecordSize(id));
            saved[id - 1] = store.getRecord(id)[0];
        }
        store.closeRecordStore();
        assertTrue(Arrays.toString(saved), Arrays.equals(new byte[] {1, 0, 1, 0, 0}, saved));

        // the next start: fresh settings, a fresh splash, which reads the store on its first paint
        UiStrings.language = 0;
        EditorCanvas.simpleQuantize = true;
        SettingsCanvas.directKeys = true;
        EditorCanvas.autoClean = true;
        EditorCanvas.useFixedPalette = false;
        // A new splash and a null midlet make Emu.start run the program from scratch; the stored
        // bytes must override the opposite values just set.
        MIDlet1.mainCanvas = new Platform();
        Emu.midlet = null;
        Emu.start();
        assertSame(MIDlet1.mainCanvas, Emu.current());
        assertEquals(1, UiStrings.language);
        assertFalse(EditorCanvas.simpleQuantize);
        assertTrue(EditorCanvas.useFixedPalette);
        assertFalse(SettingsCanvas.directKeys);
        assertFalse(EditorCanvas.autoClean);
        // With the language already stored, two left soft presses lead from the splash to
        // MIDlet1.menuScreen.
        Emu.press(Emu.LEFT_SOFT, Emu.LEFT_SOFT);
        assertSame(MIDlet1.menuScreen, Emu.current());
        // Resets the shared static settings changed above.
        EditorCanvas.simpleQuantize = true;
        SettingsCanvas.directKeys = true;
        EditorCanvas.autoClean = true;
    }

    @Test
    public void controlSetupSwapsTheDigitsAndTheJoystick() throws Exception {
        picture(0, 0);
        SettingsCanvas.directKeys = true;
        // With direct keys, 6 moves the cursor and the joystick's RIGHT opens the Commands menu,
        // level 2.
        Emu.press('6');
        assertEquals(1, EditorCanvas.cursorX);
        Emu.press(Emu.RIGHT);
        assertTrue(Emu.current() instanceof MenuCanvas);
        assertEquals(2, MenuCanvas.menuLevel);
        Emu.press(Emu.LEFT_SOFT);

        Emu.send("Чем рисуем...");
        assertTrue(Emu.current() instanceof SettingsCanvas);
        // The second choice turns direct keys off and the roles swap: the joystick moves the
        // cursor to 2,1, and 6 opens the menu.
        Emu.press(Emu.DOWN, Emu.RIGHT_SOFT);
        assertFalse(SettingsCanvas.directKeys);
        assertSame(MIDlet1.menuScreen, Emu.current());
        Emu.press(Emu.RIGHT, Emu.DOWN);
        assertEquals(2, EditorCanvas.cursorX);
        assertEquals(1, EditorCanvas.cursorY);
        Emu.press('6');
        assertTrue(Emu.current() instanceof MenuCanvas);
        assertEquals(2, MenuCanvas.menuLevel);
        Emu.press(Emu.LEFT_SOFT);

        Emu.send("Чем рисуем...");
        // The first choice turns direct keys back on for later tests.
        Emu.press(Emu.UP, Emu.FIRE);
        assertTrue(SettingsCanvas.directKeys);
    }

    @Test
    public void adaptationChoosesPlainOrDitheredColoursForTheEffects() throws Exception {
        picture(255, 255);
        // Starts with plain colours; leaving with the back key must not change the setting.
        EditorCanvas.simpleQuantize = true;
        // back leaves the setting as it was
        Emu.send("Адаптация");
        assertTrue(Emu.current() instanceof OptionsCanvas);
        Emu.press(Emu.DOWN, Emu.LEFT_SOFT);
        assertTrue(EditorCanvas.simpleQuantize);

        // Left half 0 and right half 255; column 7 is the last column of the left half, next to
        // the change.
        picture(0, 255);
        Emu.send("Сглаживание2");
        // Plain colours give a single value down the column; dithering gives more than one.
        Set plain = column(7);
        assertEquals(plain.toString(), 1, plain.size());

        Emu.send("Адаптация");
        Emu.press(Emu.DOWN, Emu.RIGHT_SOFT);
        assertFalse(EditorCanvas.simpleQuantize);
        picture(0, 255);
        Emu.send("Сглаживание2");
        Set dithered = column(7);
        assertTrue(dithered.toString(), dithered.size() > 1);
        // Sets plain colours again for the other tests.
        EditorCanvas.simpleQuantize = true;
    }

    @Test
    public void interpolationChoosesTheUniOrAnAdaptivePaletteOnImport() throws Exception {
        picture(255, 255);
        EditorCanvas.simpleQuantize = true;
        EditorCanvas.useFixedPalette = true;
        // The second choice toggles useFixedPalette from true to false; the same keys below switch
        // it back.
        Emu.send("Подбор цвета");
        Emu.press(Emu.DOWN, Emu.RIGHT_SOFT);
        assertFalse(EditorCanvas.useFixedPalette);
        snapshot();
        // the camera's ground colour comes in exactly
        assertFalse(EditorCanvas.isStandardPalette());
        // An adaptive palette holds the camera colour exactly, read back through colourAt.
        assertEquals(0x2E8B37, colourAt(0, EditorCanvas.mapHeight - 1));

        Emu.send("Подбор цвета");
        Emu.press(Emu.DOWN, Emu.RIGHT_SOFT);
        assertTrue(EditorCanvas.useFixedPalette);
        snapshot();
        assertTrue(EditorCanvas.isStandardPalette());
        // 0x2E8B37 in 3-3-2: red 1, green 4, blue 0
        assertEquals(1 * 32 + 4 * 4, EditorCanvas.pixels[0][EditorCanvas.mapHeight - 1] & 255);
    }

    @Test
    public void memoryCleanReportsAndAutoCleanAsksBeforeSwitching() throws Exception {
        picture(255, 255);
        // The report's title is string 121, and both detail lines are a number followed by string
        // 123.
        Emu.send("Чистка памяти");
        assertTrue(EditorCanvas.dialogOpen);
        assertEquals(UiStrings.getString(121), MessageBox.headerText);
        assertTrue(MessageBox.subtitleText, MessageBox.subtitleText.matches("\\d+" + UiStrings.getString(123)));
        assertTrue(MessageBox.footerText, MessageBox.footerText.matches("\\d+" + UiStrings.getString(123)));
        Emu.press(Emu.RIGHT_SOFT);
        assertFalse(EditorCanvas.dialogOpen);

        // With autoClean on, the question is string 126; the left soft key keeps it on and the
        // right soft key turns it off.
        EditorCanvas.autoClean = true;
        Emu.send("Авточистка");
        assertEquals(UiStrings.getString(126), MessageBox.subtitleText);
        Emu.press(Emu.LEFT_SOFT);
        assertTrue(EditorCanvas.autoClean);
        Emu.send("Авточистка");
        Emu.press(Emu.RIGHT_SOFT);
        assertFalse(EditorCanvas.autoClean);
        Emu.send("Авточистка");
        // With autoClean off, the question is string 127, and FIRE turns it on.
        assertEquals(UiStrings.getString(127), MessageBox.subtitleText);
        Emu.press(Emu.FIRE);
        assertTrue(EditorCanvas.autoClean);
    }

    @Test
    public void updateReadsTheLatestVersionAndNotesThroughTheProxy() throws Exception {
        // Collects the URI of each request the server receives.
        final List requests = new ArrayList();
        // A version line and a notes line, encoded as windows-1251 by updateServer.
        HttpServer server = updateServer(200, "1.403\n\u041d\u043e\u0432\u044b\u0435 \u0444\u0438\u043b\u044c\u0442\u0440\u044b\n", requests);
        try {
            UpdateScreen screen = openUpdate();
            // Exactly one request, for the update address, reached the server.
            assertEquals(Arrays.asList(new String[] {UPDATE_URL}), requests);
            assertTrue(screen.loaded);
            assertFalse(UpdateScreen.updateInfo.failed);
            assertEquals("1.403", screen.latestVersion);
            // The notes come back as the same text as the body's second line.
            assertEquals("Новые фильтры", screen.latestNotes);
            Emu.press(Emu.RIGHT_SOFT);
            assertSame(MIDlet1.menuScreen, Emu.current());
        } finally {
            stopUpdateServer(server);
        }
    }

    @Test
    public void updateShowsTheHttpErrorOrNoAnswer() throws Exception {
        // A 404 with an empty body: failed is set, the status text goes into updateInfo.url, and
        // no version is read.
        HttpServer server = updateServer(404, "", new ArrayList());
        try {
            UpdateScreen screen = openUpdate();
            assertTrue(UpdateScreen.updateInfo.failed);
            assertEquals("Ошибка HTTP: 404", UpdateScreen.updateInfo.url);
            assertEquals("", screen.latestVersion);
            server.stop(0);
            // the server is down now
            Emu.press(Emu.FIRE);
            openUpdate();
            assertTrue(UpdateScreen.updateInfo.failed);
            assertEquals("Нет ответа", UpdateScreen.updateInfo.url);
            Emu.press(Emu.RIGHT_SOFT);
            assertSame(MIDlet1.menuScreen, Emu.current());
        } finally {
            stopUpdateServer(server);
        }
    }

    @Test
    public void updateKeepsTheScreenLiveWhileTheAnswerIsAwaited() throws Exception {
        final CountDownLatch answer = new CountDownLatch(1);
        // the server holds its answer until the test lets it go
        List held = new ArrayList() {
            public boolean add(Object request) {
                try {
                    // The handler calls add before it answers, so the reply waits up to ten
                    // seconds for the latch.
                    answer.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // answers at once
                }
                return super.add(request);
            }
        };
        HttpServer server = updateServer(200, "1.404\nX\n", held);
        try {
            picture(255, 255);
            Emu.send("Обновление");
            UpdateScreen screen = (UpdateScreen) Emu.current();
            assertFalse(screen.loaded);
            // While the answer is pending, the right soft key does not leave the screen.
            Emu.press(Emu.RIGHT_SOFT);
            assertSame(screen, Emu.current());
            // Releases the held reply so that loading can finish.
            answer.countDown();
            awaitLoaded(screen);
            assertEquals("1.404", screen.latestVersion);
        } finally {
            // Counts down again so the handler is not left waiting when an assertion fails before
            // the release.
            answer.countDown();
            stopUpdateServer(server);
        }
    }

    @Test
    public void helpTurnsItsPagesAndShowsThemAgainWhenReopened() throws Exception {
        picture(255, 255);
        // Starts at page 0, whatever an earlier test left.
        HelpScreen.pageIndex = 0;
        Emu.send("Помощь");
        assertTrue(String.valueOf(Emu.current()), Emu.current() instanceof HelpScreen);
        // Keeps the first page's pixels for comparison with the reopened screen.
        BufferedImage first = copy(Emu.screen());
        Emu.press(Emu.RIGHT);
        assertEquals(1, HelpScreen.pageIndex);
        // LEFT from page 1 reaches 0 and then wraps to the last page; RIGHT from there wraps back
        // to 0.
        Emu.press(Emu.LEFT, Emu.LEFT);
        assertEquals(((HelpScreen) Emu.current()).pages.length - 1, HelpScreen.pageIndex);
        Emu.press(Emu.RIGHT);
        assertEquals(0, HelpScreen.pageIndex);
        Emu.press(Emu.LEFT_SOFT);
        assertSame(MIDlet1.menuScreen, Emu.current());

        Emu.send("Помощь");
        // Reopening shows page 0 again, pixel for pixel.
        assertTrue(same(first, Emu.screen()));
        Emu.press(Emu.LEFT_SOFT);
    }

    @Test
    public void supportHasASecondPageInRussianOnly() throws Exception {
        picture(255, 255);
        // Language 0 has a second support page; the right soft key turns to it, and FIRE leaves.
        UiStrings.language = 0;
        Emu.send("Поддержка");
        assertTrue(Emu.current() instanceof AboutCanvas);
        Emu.press(Emu.RIGHT_SOFT);
        assertEquals(1, AboutCanvas.page);
        assertTrue(Emu.current() instanceof AboutCanvas);
        Emu.press(Emu.FIRE);
        assertSame(MIDlet1.menuScreen, Emu.current());

        // In language 1 there is only page 0, and the right soft key leaves.
        UiStrings.language = 1;
        Emu.send("Поддержка");
        assertEquals(0, AboutCanvas.page);
        Emu.press(Emu.RIGHT_SOFT);
        assertSame(MIDlet1.menuScreen, Emu.current());
    }

    /** A 16x16 Uni-palette picture, left half one colour, right half another, cursor at 0,0. */
    private static void picture(int left, int right) throws Exception {
        Emu.openEditor(Emu.LEFT_SOFT);
        // Closes any open dialog and loads the standard palette before the cells are written.
        EditorCanvas.dialogOpen = false;
        EditorCanvas.initStandardPalette();
        EditorCanvas.mapWidth = 16;
        EditorCanvas.mapHeight = 16;
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                EditorCanvas.pixels[x][y] = (byte) (x < 8 ? left : right);
            }
        }
        EditorCanvas.resetState();
        Emu.send("");
    }

    private static Set column(int x) {
        Set values = new HashSet();
        // Rows 1 to 14 only, masked to 0..255 and gathered as a set of distinct values.
        for (int y = 1; y < 15; y++) {
            values.add(Integer.valueOf(EditorCanvas.pixels[x][y] & 255));
        }
        return values;
    }

    private static int colourAt(int x, int y) {
        int index = EditorCanvas.pixels[x][y] & 255;
        byte[] p = EditorCanvas.palette;
        // Three palette bytes per index, red, green and blue, packed into 0xRRGGBB; index 2, for
        // example, reads bytes 6, 7 and 8.
        return (p[index * 3] & 255) << 16 | (p[index * 3 + 1] & 255) << 8 | p[index * 3 + 2] & 255;
    }

    /** Commands › Camera: info OK, no rotation, shoot with 5. */
    private static void snapshot() throws Exception {
        Emu.send("Фото(MIDP2)");
        Emu.press(Emu.RIGHT_SOFT, Emu.LEFT_SOFT);
        assertTrue(String.valueOf(Emu.current()), Emu.current() instanceof CameraCanvas);
        // 5 shoots and returns to MIDlet1.menuScreen.
        Emu.press('5');
        assertSame(MIDlet1.menuScreen, Emu.current());
    }

    /** Serves the update file on 127.0.0.1 and points the phone's HTTP proxy at it. */
    private static HttpServer updateServer(final int status, String body, final List requests) throws Exception {
        // windows-1251 encodes each Cyrillic letter as a single byte.
        final byte[] bytes = body.getBytes("windows-1251");
        // Port 0 lets the system choose a free port, which is read back below for the proxy
        // setting.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                requests.add(exchange.getRequestURI().toString());
                // A length of -1 tells HttpServer there is no body, used for an empty body;
                // otherwise the exact byte count is sent.
                exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        // The standard proxy properties point this JVM's HTTP requests at the local server, which
        // is how the update address reaches it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    /** Stops a server from updateServer and takes the proxy settings back. */
    private static void stopUpdateServer(HttpServer server) {
        server.stop(0);
        // Clears the proxy so that later tests send no requests to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static UpdateScreen openUpdate() throws Exception {
        picture(255, 255);
        Emu.send("Обновление");
        assertTrue(Emu.current() instanceof UpdateScreen);
        return awaitLoaded((UpdateScreen) Emu.current());
    }

    /** Waits for the update screen's download, which runs on its own thread. */
    private static UpdateScreen awaitLoaded(UpdateScreen screen) throws Exception {
        // Polls at most 200 times at 50 ms, ten seconds, then flushes so the screen shows the
        // result; a timeout is left to the caller's assertions.
        for (int i = 0; i < 200 && !screen.loaded; i++) {
            Thread.sleep(50);
        }
        Emu.flush();
        return screen;
    }

    private static BufferedImage copy(BufferedImage image) {
        // An RGB copy drawn from the source image, holding the pixels as they were at this moment.
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(image, 0, 0, null);
        return copy;
    }

    private static boolean same(BufferedImage a, BufferedImage b) {
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                // Compares only the RGB bits, ignoring alpha, and stops at the first difference.
                if ((a.getRGB(x, y) & 0xFFFFFF) != (b.getRGB(x, y) & 0xFFFFFF)) {
                    return false;
                }
            }
        }
        return true;
    }
}
