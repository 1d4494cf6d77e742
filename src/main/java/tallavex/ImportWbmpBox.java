/*
 * Text box for a WBMP path, prefilled with FileBrowser.pendingPath. OK or Back passes the text
 * through resolvePath into EditorCanvas.resolvedPath and pendingPath, then returns to the menu;
 * Help opens the file browser instead.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class ImportWbmpBox extends TextBox implements CommandListener {

  public ImportWbmpBox() {
    // Holds up to 255 characters of any kind.
    super("<= WBMP", FileBrowser.pendingPath, 255, TextField.ANY);

    try {
      initCommands();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void initCommands() throws Exception {
    this.setCommandListener(this);
    // The priorities put OK first, Back second and Help third wherever the device orders commands.
    this.addCommand(new Command(UiStrings.getString(196), Command.HELP, 3));
    this.addCommand(new Command(UiStrings.getString(14), Command.BACK, 2));
    this.addCommand(new Command(UiStrings.getString(15), Command.OK, 1));
  }

  public void commandAction(Command c, Displayable s) {
    // Back and OK both resolve and store the typed path; only pendingImportWbmp tells the caller which key
    // was used.
    if (c.getCommandType() == Command.BACK) EditorCanvas.pendingImportWbmp = 0;

    if (c.getCommandType() == Command.OK) EditorCanvas.pendingImportWbmp = 1;

    if (c.getCommandType() == Command.OK | c.getCommandType() == Command.BACK) {
      EditorCanvas.needsRepaint = true;
      EditorCanvas.resolvedPath = EditorCanvas.resolvePath(this.getString());
      FileBrowser.pendingPath = EditorCanvas.resolvedPath;

      MIDlet1.display.setCurrent(MIDlet1.menuScreen);
    }

    // Help leaves the stored paths untouched and opens the file browser with nextScreen 5.
    if (c.getCommandType() == Command.HELP) {
      FileBrowser.nextScreen = 5;
      EditorCanvas.showScreen(new FileBrowser());
    }
  }
}
