package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Text entry for a path. Both OK and BACK resolve the typed text and store it, and pendingExport16x64
 * records which of the two was used.
 */
public class Export16x64Box extends TextBox implements CommandListener {

    public Export16x64Box() {
        // The box is prefilled with the last stored path, takes up to 255 characters, and accepts
        // any text.
        super("16x64 =>", FileBrowser.pendingPath, 255, TextField.ANY);

        try {
            initCommands();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initCommands() throws Exception {
        setCommandListener(this);
        // * Main items
        addCommand(new Command(UiStrings.getString(196), Command.HELP, 3));
        // Priorities: OK 1, BACK 2, HELP 3, with the lower number preferred for placement.
        addCommand(new Command(UiStrings.getString(14), Command.BACK, 2));
        addCommand(new Command(UiStrings.getString(15), Command.OK, 1));
    }

    // * Commands
    public void commandAction(Command c, Displayable d) {
        // The bitwise OR below fires for both command types, so pendingExport16x64 must be set before that
        // shared step.
        if (c.getCommandType() == Command.BACK) {
            EditorCanvas.pendingExport16x64 = 0;
        }
        if (c.getCommandType() == Command.OK) {
            EditorCanvas.pendingExport16x64 = 1;
        }
        if (c.getCommandType() == Command.OK | c.getCommandType() == Command.BACK) {
            EditorCanvas.needsRepaint = true;
            // The resolved text goes into resolvedPath and into FileBrowser.pendingPath, so the
            // next path box opens with it.
            EditorCanvas.resolvedPath = EditorCanvas.resolvePath(getString());
            FileBrowser.pendingPath = EditorCanvas.resolvedPath;
            // Both OK and BACK end on the menu screen. Only pendingExport16x64 tells the two
            // apart.
            MIDlet1.display.setCurrent(MIDlet1.menuScreen);
        }
        // HELP opens the file browser, with nextScreen 4 as the screen to return to.
        if (c.getCommandType() == Command.HELP) {
            FileBrowser.nextScreen = 4;
            EditorCanvas.showScreen(new FileBrowser());
        }
    }
}
