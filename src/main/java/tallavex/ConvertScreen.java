/*
 * Splits an animated GIF picked in the file browser into single-image GIF files named 1.gif, 2.gif
 * and so on, written in the source file's folder. paint works as a staged state machine. The first
 * paint opens the file browser, the next runs convertFrames and returns to the menu, and later
 * paints draw the current output name. convertFrames walks the GIF blocks in stream order. It
 * keeps the header, the global colour table and the last graphic control extension, so that each
 * image can be written with them as a file of its own.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ConvertScreen extends Canvas implements CommandListener {
  /**
   * Paint stage: 0 opens the file browser, 1 runs the conversion, and 2 or more only draws
   * progress; it is static, so it keeps its value across instances.
   */
  static int stage = 0;
  /**
   * Number of the next output file; after a run it is one past the last frame written, and the
   * stage-2 paint draws it.
   */
  static int frameIndex;

  public ConvertScreen() {
    try {
      // platform type 2 supports full-screen canvases
      if (Platform.getPlatformType() == 2) setFullScreenMode(true);
    } catch (Exception ex) {}

    try {
      initCommands();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void initCommands() throws Exception {
    this.setCommandListener(this);
  }

  public void commandAction(Command c, Displayable s) {
  }

  // Splits the selected animated GIF into one numbered GIF file per frame
  public void convertFrames() {
    FileFacade dataView = new FileFacade();
    int imageLeft = 0;
    int imageTop = 0;
    int tc;
    // Signature plus logical screen descriptor; byte 10 holds the global table flag (0x80) and the
    // size bits (low three).
    byte[] header = new byte[13];
    // 768 bytes fits the largest colour table, 256 entries of three bytes each.
    byte[] gct = new byte[768];
    byte[] lct = new byte[768];
    byte[] nsa = new byte[17];
    byte[] blockType = new byte[1];
    byte[] temp = new byte[1];
    byte[] bcc = new byte[1];
    // Graphic control extension body: block size, four data bytes and terminator, six bytes in
    // all.
    byte[] graphicControl = new byte[6];
    // Image descriptor after the 0x2c separator: left, top, width and height as two-byte fields,
    // and the packed byte at index 8.
    byte[] frameDesc = new byte[9];
    boolean graphicControlFound = false;
    boolean i = false;
    boolean textOnly = false;
    frameIndex = 1;
    tc = 0;

    // A sub-block length is one byte, so no sub-block exceeds 255 bytes and this buffer holds any
    // of them.
    byte[] dataBuffer = new byte[256];
    String inputPath = FileBrowser.pendingPath;

    if (!inputPath.equals("")) {
      String folderPath = "";
      // Keeps everything up to and including the last slash, e.g. /card/anim/a.gif gives
      // /card/anim/; a path without a slash leaves it empty, so outputs get bare names.
      for (int k = inputPath.length() - 1; k >= 0; k--) {
        if (inputPath.substring(k, k + 1).equals("/")) {
          folderPath = inputPath.substring(0, k + 1);
          break;
        }
      }

      try {
        int gif89a = FileFacade.openFile(inputPath);
        FileFacade.read(gif89a, header, 0, 13);

        if ((header[10] & 0x80) != 0) {
          // Table size is 3 * 2^(N+1) bytes for size bits N, computed as 3 * (2 << N); N = 7 gives
          // 768 bytes.
          FileFacade.read(gif89a, gct, 0, 3 * (2 << (header[10] & 0x07)));
        }

        FileFacade.read(gif89a, blockType, 0, 1);
        // Walks the blocks until the 0x3b trailer: 0x21 starts an extension, 0x2c an image, and
        // any other byte is taken as a sub-block length and skipped.
        while (blockType[0] != 0x3b) {
          if (blockType[0] == 0x21) {
            FileFacade.read(gif89a, blockType, 0, 1);
            if (blockType[0] == (byte) 0xff) {
              FileFacade.read(gif89a, nsa, 0, 17);
            }
            // A graphic control extension applies only to the next image, so the flag is reset
            // once that image is written.
            if (blockType[0] == (byte) 0xf9) {
              FileFacade.read(gif89a, graphicControl, 0, 6);
              graphicControlFound = true;
            }
            // After a 0xff or 0xf9 body this byte is the next block type; for any other label it
            // is the first sub-block length, which the else branch then skips along with the rest
            // of that extension.
            FileFacade.read(gif89a, blockType, 0, 1);
          } else if (blockType[0] == 0x2c) {
            FileFacade.read(gif89a, frameDesc, 0, 9);

            // A local table's size comes from the low three bits of the packed byte, in the same
            // way as the global table.
            if ((frameDesc[8] & 0x80) != 0) {
              FileFacade.read(gif89a, lct, 0, 3 * (2 << (frameDesc[8] & 0x07)));
            }

            // On screens 101 pixels wide or less, each frame forces a repaint; stage is already 2
            // here, so paint draws the name of the file about to be written.
            if (EditorCanvas.screenWidth <= 101) {
              repaint();
              serviceRepaints();
            }

            int gif87a = 0;

            // An existing file of the same name is deleted first so the new frame takes its place.
            if (FileFacade.checkExists(folderPath + Integer.toString(frameIndex) + ".gif") >= 0) {
              FileFacade.deleteFile(folderPath + Integer.toString(frameIndex) + ".gif");
            }

            int fileStream = FileFacade.openSecondaryFile(folderPath + Integer.toString(frameIndex) + ".gif");

            // Each output has one palette: with a local table the global flag is cleared in the
            // header copy, otherwise it is set and the global table follows. header[10] is
            // rewritten for every frame, so the choice follows the current frame.
            if ((frameDesc[8] & 0x80) != 0) {
              header[10] = (byte) (header[10] & (~0x80));
            } else {
              header[10] = (byte) (header[10] | 0x80);
            }

            FileFacade.writeSecondary(fileStream, header, 0, 13);

            if ((frameDesc[8] & 0x80) == 0) {
              // The size bits in header[10] are left unchanged above, so this length matches the
              // global table read at the start.
              FileFacade.writeSecondary(fileStream, gct, 0, 3 * (2 << (header[10] & 0x07)));
            }

            // graphicControl holds only the body, so the 0x21 0xf9 introducer is written before
            // it.
            if (graphicControlFound) {
              blockType[0] = 0x21;
              FileFacade.writeSecondary(fileStream, blockType, 0, 1);
              blockType[0] = (byte) 0xf9;
              FileFacade.writeSecondary(fileStream, blockType, 0, 1);
              FileFacade.writeSecondary(fileStream, graphicControl, 0, 6);
            }

            blockType[0] = 0x2c;
            FileFacade.writeSecondary(fileStream, blockType, 0, 1);
            FileFacade.writeSecondary(fileStream, frameDesc, 0, 9);

            if ((frameDesc[8] & 0x80) != 0) {
              FileFacade.writeSecondary(fileStream, lct, 0, 3 * (2 << (frameDesc[8] & 0x07)));
            }

            // LZW minimum code size byte, copied as is.
            FileFacade.read(gif89a, blockType, 0, 1);
            FileFacade.writeSecondary(fileStream, blockType, 0, 1);

            // First sub-block length; the loop copies each length and its data until a zero
            // length, e.g. 0x05 copies five bytes and then the next length.
            FileFacade.read(gif89a, blockType, 0, 1);
            FileFacade.writeSecondary(fileStream, blockType, 0, 1);

            tc = EditorCanvas.unsigned(blockType[0]);
            while (tc > 0) {
              FileFacade.read(gif89a, dataBuffer, 0, tc);
              FileFacade.writeSecondary(fileStream, dataBuffer, 0, tc);
              // The end of the file ends the image data as an empty sub-block does.
              if (FileFacade.read(gif89a, blockType, 0, 1) < 1) {
                blockType[0] = 0;
              }
              FileFacade.writeSecondary(fileStream, blockType, 0, 1);

              tc = EditorCanvas.unsigned(blockType[0]);
            }

            // The trailer closes each output, so it stands as a complete single-image GIF.
            blockType[0] = 0x3b;
            FileFacade.writeSecondary(fileStream, blockType, 0, 1);
            FileFacade.closeSecondaryFile(fileStream);

            frameIndex++;
            graphicControlFound = false;

            // The end of the file, where a trailer is missing, ends the walk as the trailer does.
            if (FileFacade.read(gif89a, temp, 0, 1) < 1) {
              temp[0] = 0x3b;
            }
            blockType[0] = temp[0];
          } else {
            // Skips length-prefixed sub-blocks without writing them, then reads the following byte
            // as the next block type.
            tc = EditorCanvas.unsigned(blockType[0]);
            while (tc > 0) {
              FileFacade.read(gif89a, dataBuffer, 0, tc);
              FileFacade.read(gif89a, blockType, 0, 1);
              tc = EditorCanvas.unsigned(blockType[0]);
            }
            if (FileFacade.read(gif89a, temp, 0, 1) < 1) {
              temp[0] = 0x3b;
            }
            blockType[0] = temp[0];
          }
        }

        FileFacade.closeFile(gif89a);
      } catch (Exception e) {
        e.printStackTrace();
        // An I/O error stops the conversion with the error box built from strings 207 to 212;
        // frames written before it remain on disk.
        MessageBox.configure(EditorCanvas.titleImage, MessageBox.stateError, UiStrings.getString(207), UiStrings.getString(208), UiStrings.getString(209), UiStrings.getString(210), UiStrings.getString(211), UiStrings.getString(212));

        return;
      }
    } else {
      // An empty path shows the error box built from strings 201 to 206, and nothing is read.
      MessageBox.configure(EditorCanvas.titleImage, MessageBox.stateError, UiStrings.getString(201), UiStrings.getString(202), UiStrings.getString(203), UiStrings.getString(204), UiStrings.getString(205), UiStrings.getString(206));

      return;
    }
  }

  protected void paint(Graphics g) {
    // First paint: advances to stage 1 and opens the file browser with nextScreen 12; the
    // conversion runs on the paint after that.
    if (stage == 0) {
      stage = 1;
      FileBrowser.nextScreen = 12;
      EditorCanvas.showScreen(new FileBrowser());
    } else if (stage == 1) {
      // Stage becomes 2 before converting, so repaints asked for during the conversion draw
      // progress instead of starting it again.
      stage = 2;
      convertFrames();
      EditorCanvas.needsRepaint = true;

      EditorCanvas.showScreen(MIDlet1.menuScreen);
    } else {
      // Stage 2 and beyond: the title bar and the current output name, e.g. 3.gif while the third
      // frame is written.
      WidgetPainter.drawTitleBarWithIcon(g, UiStrings.getString(213), EditorCanvas.titleImage);
      WidgetPainter.drawOutlinedLarge(g, Integer.toString(frameIndex) + ".gif", EditorCanvas.screenWidth / 2, 30, Graphics.HCENTER | Graphics.TOP, 48, 111, 160, 96, 222, 255);
    }
  }
}
