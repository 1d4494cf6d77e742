/*
 * Camera stand-in for the emulator: a capture://video player with its VideoControl. It draws
 * its own frames (a sky, a sun that moves with every frame, the ground),
 * shows them over the Canvas given to initDisplayMode while it is started and visible, and
 * getSnapshot returns the current frame as a PNG. The preview is drawn into MicroEmulator's
 * display image after each repaint of the Canvas, through its DisplayRepaintListener.
 */
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.control.VideoControl;

import org.microemu.EmulatorContext;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDeviceDisplay;

class CameraPlayer implements Player, VideoControl, DisplayRepaintListener {

    static final int FRAME_WIDTH = 160;
    static final int FRAME_HEIGHT = 120;

    private int state = UNREALIZED;
    private int frame;
    private boolean visible;
    private boolean fullScreen;
    private Canvas canvas;
    private Thread ticker;

    /** The frame with the given number, as 0xRRGGBB pixels row by row. */
    static int[] drawFrame(int number) {
        int[] rgb = new int[FRAME_WIDTH * FRAME_HEIGHT];
        int horizon = FRAME_HEIGHT * 2 / 3;
        int sunX = 20 + (number * 3) % (FRAME_WIDTH - 40);
        int sunY = 30;
        for (int y = 0; y < FRAME_HEIGHT; y++) {
            for (int x = 0; x < FRAME_WIDTH; x++) {
                int dx = x - sunX;
                int dy = y - sunY;
                int color;
                if (dx * dx + dy * dy <= 14 * 14) {
                    color = 0xFFD020;
                } else if (y < horizon) {
                    int blue = 255 - y;
                    color = (60 << 16) | ((120 + y / 2) << 8) | blue;
                } else {
                    color = ((x / 8 + y / 8) % 2 == 0) ? 0x2E8B37 : 0x236B2A;
                }
                rgb[y * FRAME_WIDTH + x] = color;
            }
        }
        return rgb;
    }

    public synchronized void realize() throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == STARTED) {
            return;
        }
        state = STARTED;
        ticker = new Thread() {
            public void run() {
                while (state == STARTED && ticker == this) {
                    frame++;
                    if (visible && canvas != null) {
                        canvas.repaint();
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        ticker.start();
    }

    public synchronized void stop() throws MediaException {
        checkOpen();
        if (state == STARTED) {
            state = PREFETCHED;
            ticker = null;
        }
    }

    public synchronized void deallocate() {
        if (state == STARTED) {
            state = PREFETCHED;
            ticker = null;
        }
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state == CLOSED) {
            return;
        }
        state = CLOSED;
        ticker = null;
        showOver(null);
    }

    /**
     * Ignores the requested time and returns 0. A JSR-135 player returns the media time it
     * actually set.
     */
    public long setMediaTime(long now) throws MediaException {
        checkOpen();
        return 0;
    }

    public long getMediaTime() {
        return frame * 100000L;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "video/raw";
    }

    /**
     * The count is ignored. A JSR-135 player plays its media that many times.
     */
    public void setLoopCount(int count) {
    }

    /**
     * Listeners are dropped, so no PlayerListener ever receives the started, stopped or closed
     * events that a JSR-135 player delivers.
     */
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    public Control getControl(String type) {
        if (state == UNREALIZED || state == CLOSED) {
            throw new IllegalStateException("Player is not realized");
        }
        if ("VideoControl".equals(type) || "javax.microedition.media.control.VideoControl".equals(type)) {
            return this;
        }
        return null;
    }

    public Object initDisplayMode(int mode, Object arg) {
        // Only USE_DIRECT_VIDEO on a Canvas is served. JSR-135 also defines USE_GUI_PRIMITIVE,
        // which this stub refuses with IllegalArgumentException.
        if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) {
            throw new IllegalArgumentException("Only USE_DIRECT_VIDEO on a Canvas");
        }
        showOver((Canvas) arg);
        return null;
    }

    public void setDisplayFullScreen(boolean fullScreenMode) throws MediaException {
        fullScreen = fullScreenMode;
    }

    public void setVisible(boolean visible) {
        boolean changed = this.visible != visible;
        this.visible = visible;
        // CameraCanvas calls this from its paint: a repaint here every time would never stop
        if (changed && canvas != null) {
            canvas.repaint();
        }
    }

    /**
     * The image type is ignored and every snapshot is a PNG of the current drawn frame. JSR-135
     * takes the argument as the encoding asked for, with null meaning the default.
     */
    public byte[] getSnapshot(String imageType) throws MediaException {
        if (state == UNREALIZED || state == CLOSED) {
            throw new IllegalStateException("Player is not realized");
        }
        BufferedImage image = new BufferedImage(FRAME_WIDTH, FRAME_HEIGHT, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, FRAME_WIDTH, FRAME_HEIGHT, drawFrame(frame), 0, FRAME_WIDTH);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        return out.toByteArray();
    }

    /**
     * Draws the current frame over the canvas, scaled to fit, after the emulator repaints it; in
     * full screen the rest of the canvas is black, as on a phone.
     */
    public void repaintInvoked(MutableImage displayImage) {
        Canvas target = canvas;
        if (state != STARTED || !visible || target == null || !target.isShown()) {
            return;
        }
        DeviceDisplay display = DeviceFactory.getDevice().getDeviceDisplay();
        int left = 0;
        int top = 0;
        if (!display.isFullScreenMode() && display instanceof J2SEDeviceDisplay) {
            left = ((J2SEDeviceDisplay) display).getDisplayPaintable().x;
            top = ((J2SEDeviceDisplay) display).getDisplayPaintable().y;
        }
        int width = target.getWidth();
        int height = target.getHeight();
        int scaledHeight = Math.min(height, width * FRAME_HEIGHT / FRAME_WIDTH);
        int[] source = drawFrame(frame);
        int[] scaled = new int[width * scaledHeight];
        for (int y = 0; y < scaledHeight; y++) {
            for (int x = 0; x < width; x++) {
                scaled[y * width + x] = source[(y * FRAME_HEIGHT / scaledHeight) * FRAME_WIDTH + x * FRAME_WIDTH / width];
            }
        }
        Graphics g = displayImage.getGraphics();
        if (fullScreen) {
            g.setColor(0);
            g.fillRect(left, top, width, height);
        }
        g.drawRGB(scaled, 0, width, left, top + (height - scaledHeight) / 2,
                width, scaledHeight, false);
    }

    /** Moves the preview to the given canvas (null: nowhere). */
    private void showOver(Canvas target) {
        try {
            DeviceDisplay display = DeviceFactory.getDevice().getDeviceDisplay();
            Field field = J2SEDeviceDisplay.class.getDeclaredField("context");
            field.setAccessible(true);
            EmulatorContext context = (EmulatorContext) field.get(display);
            context.getDisplayComponent().removeDisplayRepaintListener(this);
            if (target != null) {
                context.getDisplayComponent().addDisplayRepaintListener(this);
            }
        } catch (Exception e) {
            // not MicroEmulator's J2SE display: the snapshot still works, the preview is not drawn
        }
        canvas = target;
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("Player is closed");
        }
    }
}
