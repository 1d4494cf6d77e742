package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Text box for a GIF path. HELP opens the file browser with target 8, which shows a new ImportGifBox
 * holding the chosen path.
 */
public class ImportGifBox extends TextBox implements CommandListener 
{

public ImportGifBox()
  {
    // The box starts from FileBrowser.pendingPath and takes at most 255 characters of any text.
    super("<= GIF", FileBrowser.pendingPath, 255, TextField.ANY);
       try{ initCommands();} catch (Exception ex){ex.printStackTrace();}
  }

private void initCommands() throws Exception
  {
// commandAction dispatches only on command type, so the label strings do not affect behaviour.
setCommandListener(this);
addCommand(new Command(UiStrings.getString(196), Command.HELP, 3));
addCommand(new Command(UiStrings.getString(14), Command.BACK, 2));
addCommand(new Command(UiStrings.getString(15), Command.OK, 1));
}
public void commandAction(Command command, Displayable displayable)
{
// BACK and OK both store the resolved text as the path; only pendingImportGif tells them apart, 0 for
// BACK and 1 for OK.
if (command.getCommandType() == Command.BACK)
      EditorCanvas.pendingImportGif = 0;
    if (command.getCommandType() == Command.OK)
      EditorCanvas.pendingImportGif = 1;
    if (command.getCommandType() == Command.OK | command.getCommandType() == Command.BACK)
      {
        EditorCanvas.needsRepaint = true;
        // The resolved text becomes the pending path, so the browser or the next box starts from
        // it.
        EditorCanvas.resolvedPath = EditorCanvas.resolvePath(getString());
        FileBrowser.pendingPath = EditorCanvas.resolvedPath;
        // Both OK and BACK end on the menu screen.
        MIDlet1.display.setCurrent(MIDlet1.menuScreen);
      }
    if (command.getCommandType() == Command.HELP)
      {
        FileBrowser.nextScreen = 8;
        EditorCanvas.showScreen(new FileBrowser());
      }
}
}
