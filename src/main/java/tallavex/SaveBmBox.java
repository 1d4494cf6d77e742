/*
 * Text box that asks for a BM file path, starting from FileBrowser.pendingPath. OK sets
 * EditorCanvas.pendingSave to 1 and BACK sets it to 0. Both run the typed text through
 * EditorCanvas.resolvePath, store the result back in pendingPath so the next prompt starts there,
 * and return to the menu screen.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class SaveBmBox extends TextBox implements CommandListener {

public SaveBmBox() {
	super("BM ==>", FileBrowser.pendingPath, 255,
		TextField.ANY);
	try {
		initCommands();
	} catch (Exception e) {
		e.printStackTrace();
	}
}

private void initCommands() throws Exception {
	this.addCommand(new Command(UiStrings.getString(196),
		Command.HELP, 3));
	this.addCommand(new Command(UiStrings.getString(14),
		Command.BACK, 2));
	this.addCommand(new Command(UiStrings.getString(15),
		Command.OK, 1));
	this.setCommandListener(this);
}

public void commandAction(Command _cmd,
	Displayable _disp) {
	if (_cmd.getCommandType() == Command.BACK)
	EditorCanvas.pendingSave = 0;
	if (_cmd.getCommandType() == Command.OK)
	EditorCanvas.pendingSave = 1;
	if (_cmd.getCommandType() == Command.OK
		| _cmd.getCommandType() == Command.BACK) {
		EditorCanvas.needsRepaint = true;
		EditorCanvas.resolvedPath = EditorCanvas
			.resolvePath(this.getString());
		FileBrowser.pendingPath =
			EditorCanvas.resolvedPath;
		MIDlet1.display
			.setCurrent(MIDlet1.menuScreen);
	}
	if (_cmd.getCommandType() == Command.HELP) {
		// This is the browser's return target for this prompt.
		FileBrowser.nextScreen = 2;
		EditorCanvas.showScreen(new FileBrowser());
	}
}
}
