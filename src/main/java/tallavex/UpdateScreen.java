/*
 * Fetches update details over HTTP and shows the installed version beside the latest one and its
 * notes. The first paint starts loadUpdateInfo on a separate thread. That thread sets loading,
 * reads two response lines into latestVersion and latestNotes, then sets loaded and repaints.
 * paint draws a loading message while loading is set and the results once loaded is set. Keys do
 * nothing until then; afterwards the right soft key or Fire returns to the menu.
 */
package tallavex;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UpdateScreen extends Canvas implements CommandListener {
  /**
   * Installed version, drawn in green on the header row.
   */
  static String version = "1.402";
  static Image updateIcon = null;
  /**
   * Static fetch state set by loadUpdateInfo and read in paint only once loaded is true.
   */
  static HttpDownloadState updateInfo;
  boolean started;
  /**
   * Set by the loader thread once both lines are read; it gates the result view and the exit keys.
   */
  boolean loaded;
  /**
   * Set while the fetch runs; paint clears it after drawing the message once.
   */
  boolean loading;
  /**
   * Rows start at 17 and step by one font height; with a 12-pixel font the rows fall at 29, 41, 53
   * and 65.
   */
  static int headerY;
  static int row1Y;
  static int row2Y;
  static int row3Y;
  static int row4Y;
 
  HttpConnection hc = null;
  InputStream is = null;
  String latestVersion = "";
  String latestNotes = "";
  boolean firstPaint;

  public UpdateScreen() {
    try {
      // platform type 2 supports full-screen canvases
      if (Platform.getPlatformType() == 2) setFullScreenMode(true);
    } catch (Exception ex) {}

    try {
      firstPaint = true;
      loaded = false;
      loading = false;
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

  /**
   * Runs on its own thread, started by the first paint, so the download never holds up painting
   * or the keys; the repaint and serviceRepaints pairs let the loading text appear before each
   * blocking step.
   */
  public void loadUpdateInfo(Graphics g) {
    loading = true;
    repaint();
    serviceRepaints();

    updateInfo = WidgetPainter.openConnection("http://updates.example/paintupd.ini");
    repaint();
    serviceRepaints();
    // The response is read before the two lines: the first is the latest version, the second its
    // notes.
    updateInfo = WidgetPainter.readResponse(updateInfo);
    latestVersion = WidgetPainter.readLine(updateInfo);
    latestNotes = WidgetPainter.readLine(updateInfo);
    WidgetPainter.closeConnection(updateInfo);

    // loaded is set before loading is cleared, so the final repaint draws the result view.
    loaded = true;
    loading = false;
    repaint();
    serviceRepaints();
  }  

  public void keyPressed(int keyCode) {
    // Non-short-circuit | and & join the checks; with loaded false these keys do nothing while the
    // fetch runs.
    if ((keyCode == EditorCanvas.softKeyRight | keyCode == EditorCanvas.keyFire) & loaded) {
      EditorCanvas.needsRepaint = true;
      Display.getDisplay(MIDlet1.instance).setCurrent(MIDlet1.menuScreen);
    }
  }

  protected void paint(Graphics g) {
    // Cleared before loading starts, so the repaints that loadUpdateInfo asks for do not start a
    // second download.
    if (firstPaint) {
      firstPaint = false;
      new Thread() {
        public void run() {
          loadUpdateInfo(null);
        }
      }.start();
    }

    if (loading) {
      // Cleared as soon as the message is drawn, so it is drawn once for each time loadUpdateInfo
      // sets the flag.
      loading = false;

      WidgetPainter.drawTitleBarWithIcon(g, UiStrings.getString(340), updateIcon);
      WidgetPainter.drawOutlinedBold(g, UiStrings.getString(341), EditorCanvas.screenWidth / 2, EditorCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP, 255, 255, 0, 0, 0, 0);
    }

    if (loaded) {
      headerY = 17;
      row1Y = 17 + WidgetPainter.getFontHeight() * 1;
      row2Y = 17 + WidgetPainter.getFontHeight() * 2;
      row3Y = 17 + WidgetPainter.getFontHeight() * 3;
      row4Y = 17 + WidgetPainter.getFontHeight() * 4;

      WidgetPainter.drawTitleBarWithIcon(g, UiStrings.getString(340), updateIcon);
      WidgetPainter.drawSmallText(g, UiStrings.getString(342), 4, headerY, Graphics.LEFT | Graphics.TOP, 0, 0, 0, true);
      WidgetPainter.drawOutlinedBold(g, version, EditorCanvas.screenWidth - 4, headerY, Graphics.RIGHT | Graphics.TOP, 0, 255, 0, 0, 0, 0);
      WidgetPainter.drawSmallText(g, UiStrings.getString(343), EditorCanvas.screenWidth / 2, row1Y, Graphics.HCENTER | Graphics.TOP, 0, 0, 0, true);

      // A failed fetch shows the error message kept in url, in red, instead of the version.
      if (updateInfo.failed == false) {
        WidgetPainter.drawOutlinedBold(g, latestVersion, EditorCanvas.screenWidth / 2, row2Y, Graphics.HCENTER | Graphics.TOP, 0, 255, 0, 0, 0, 0);
      } else {
        WidgetPainter.drawOutlinedBold(g, updateInfo.url, EditorCanvas.screenWidth / 2, row2Y, Graphics.HCENTER | Graphics.TOP, 255, 0, 0, 0, 0, 0);
      }

      WidgetPainter.drawSmallText(g, UiStrings.getString(344), EditorCanvas.screenWidth / 2, row3Y, Graphics.HCENTER | Graphics.TOP, 0, 0, 0, true);

      if (updateInfo.failed == false) {
        WidgetPainter.drawOutlinedBold(g, latestNotes, EditorCanvas.screenWidth / 2, row4Y, Graphics.HCENTER | Graphics.TOP, 0, 0, 255, 196, 196, 255);
      } else {
        WidgetPainter.drawOutlinedBold(g, updateInfo.url, EditorCanvas.screenWidth / 2, row4Y, Graphics.HCENTER | Graphics.TOP, 255, 0, 0, 0, 0, 0);
      }

      // Only the right soft key gets a label, matching the keys keyPressed accepts.
      WidgetPainter.drawSoftKeys(g, "", true, UiStrings.getString(15), true);
    }
  }
}
