package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Text box for editing the pending file path.
 * OK and Back store the resolved path and return to the menu;
 * the help command opens the file browser instead.
 */
public class OpenBmBox
    extends TextBox
    implements CommandListener {
    public OpenBmBox () {
        // The text starts as the pending path and is limited to 255 characters. A pending path
        // longer than that makes the TextBox constructor throw, and nothing here catches it.
        super("<== BM", FileBrowser.pendingPath, 255, TextField.ANY);
        try {
            initCommands ();
        }
        catch (Exception e) {
            e.printStackTrace ();
        }
    }
    /**
     * Adds the commands and registers this box as their listener.
     */
    private void initCommands () throws Exception {
        addCommand(new Command(UiStrings.getString(196), Command.HELP, 3));
        addCommand(new Command(UiStrings.getString(14), Command.BACK, 2));
        addCommand(new Command(UiStrings.getString(15), Command.OK, 1));
    	
        setCommandListener (this);
    }
    /**
     * Called when a user event occurs for a command.
     * 
     * @param  command
     *             The Command that occurred.
     * @param  displayable
     *             The Displayable that was acting when the command occurred.
     */
    public void commandAction (Command command, Displayable displayable) {
        // Back keeps pendingOpenBm at 0, but the edited path is still resolved and stored below,
        // just as with OK.
        if (command.getCommandType() == Command.BACK) {
            EditorCanvas.pendingOpenBm = 0;
        }
        if (command.getCommandType() == Command.OK) {
            EditorCanvas.pendingOpenBm = 1;
        }
        // Runs for both OK and Back. The path is resolved before it is copied to
        // FileBrowser.pendingPath, so both fields hold the same value.
        if ((command.getCommandType() == Command.OK) | (command.getCommandType() == Command.BACK)) {
            EditorCanvas.resolvedPath = EditorCanvas.resolvePath(getString());
            FileBrowser.pendingPath = EditorCanvas.resolvedPath;
            EditorCanvas.needsRepaint = true;
            MIDlet1.display.setCurrent(MIDlet1.menuScreen);
        }
        if (command.getCommandType() == Command.HELP) {
            // Set before the browser is created and shown.
            FileBrowser.nextScreen = 1;
            EditorCanvas.showScreen(new FileBrowser());
        }
    }
}
