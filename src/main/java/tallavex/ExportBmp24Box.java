/*
 * Text box for the path of a 24-bit BMP export, prefilled with FileBrowser.pendingPath. OK and
 * BACK both pass the text through EditorCanvas.resolvePath, keep the result in resolvedPath and
 * pendingPath, and return to the menu. HELP opens a FileBrowser with target 7, which builds a
 * fresh ExportBmp24Box holding the chosen path.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class ExportBmp24Box extends TextBox implements CommandListener
{
public ExportBmp24Box()
  {
    super("BMP24 =>", FileBrowser.pendingPath, 255, TextField.ANY);
       try{ initCommands();} catch (Exception ex){ex.printStackTrace();}
  }

private void initCommands() throws Exception
  {
setCommandListener(this);
addCommand(new Command(UiStrings.getString(196), Command.HELP, 3));
addCommand(new Command(UiStrings.getString(14), Command.BACK, 2));
addCommand(new Command(UiStrings.getString(15), Command.OK, 1));
}

public void commandAction(Command command, Displayable displayable)
{
// BACK and OK both resolve and store the path; pendingExportBmp24 records which one was pressed, 0 for BACK
// and 1 for OK.
if (command.getCommandType() == Command.BACK)
      EditorCanvas.pendingExportBmp24 = 0;
    if (command.getCommandType() == Command.OK)
      EditorCanvas.pendingExportBmp24 = 1;
    if (command.getCommandType() == Command.OK | command.getCommandType() == Command.BACK)
      {
        EditorCanvas.needsRepaint = true;
        // Storing the result in pendingPath as well means the next path box built from pendingPath
        // starts from this path.
        EditorCanvas.resolvedPath = EditorCanvas.resolvePath(getString());
        FileBrowser.pendingPath = EditorCanvas.resolvedPath;
        MIDlet1.display.setCurrent(MIDlet1.menuScreen);

      }
    if (command.getCommandType() == Command.HELP)
      {
        FileBrowser.nextScreen = 7;
        EditorCanvas.showScreen(new FileBrowser());
      }
}
}
