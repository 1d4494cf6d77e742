package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Filename prompt for GIF: OK sets pendingExportGif to 1 and BACK sets it to 0; both keep the resolved
 * path.
 */
public class ExportGifBox extends TextBox implements CommandListener {

public ExportGifBox() {
	// The box starts with the shared pending path, up to 255 characters of any text.
	super("GIF =>", FileBrowser.pendingPath, 255, TextField.ANY);
	try {
		initCommands();
	} catch (Exception e) {
		e.printStackTrace();
	}
}

private void initCommands() throws Exception {
	this.setCommandListener(this);
	this.addCommand(new Command(UiStrings.getString(196), Command.HELP, 3));
	this.addCommand(new Command(UiStrings.getString(14), Command.BACK, 2));
	this.addCommand(new Command(UiStrings.getString(15), Command.OK, 1));
}

public void commandAction(Command _cmd, Displayable _disp) {
	if (_cmd.getCommandType() == Command.BACK)
	EditorCanvas.pendingExportGif = 0;
	// OK sets 1 here. BACK set 0 just above, so each command leaves exactly one value.
	if (_cmd.getCommandType() == Command.OK) EditorCanvas.pendingExportGif = 1;
	// The path is resolved and stored even on BACK, so the typed name is kept.
	if (_cmd.getCommandType() == Command.OK
		| _cmd.getCommandType() == Command.BACK) {
		EditorCanvas.needsRepaint = true;
		// Storing the result in FileBrowser.pendingPath makes it the starting text of the next
		// path box.
		EditorCanvas.resolvedPath = EditorCanvas.resolvePath(this.getString());
		FileBrowser.pendingPath =
			EditorCanvas.resolvedPath;
		// Both OK and BACK leave for the menu screen.
		MIDlet1.display.setCurrent(MIDlet1.menuScreen);
	}
	if (_cmd.getCommandType() == Command.HELP) {
		// Return target for the browser; it differs from the value SaveBmBox sets.
		FileBrowser.nextScreen =
			9;
		EditorCanvas.showScreen(new FileBrowser());
	}
}
}
