/*
 * Stand-in for Siemens' com.siemens.mp.game.ExtendedImage, which no registry serves.
 * It lets tallavex.ExtendedImagePixels compile; it is on no run or test class path, so in the
 * emulator PlatformImages.detectPlatform does not find it and uses plain MIDP images.
 * Only the members the program calls are here, and none of them does anything.
 */
package com.siemens.mp.game;

import javax.microedition.lcdui.Image;

public class ExtendedImage {

    public ExtendedImage(Image image) {
    }

    public void blitToScreen(int x, int y) {
    }

    public int getPixel(int x, int y) {
        // Always 0 here, unlike the real class.
        return 0;
    }

    public void setPixel(int x, int y, byte color) {
    }
}
