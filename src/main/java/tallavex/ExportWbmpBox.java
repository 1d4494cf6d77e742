package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// Path input box for WBMP
public class ExportWbmpBox extends TextBox implements CommandListener {

	/**
	 * This path box holds up to 255 characters and starts with the last text the editor stored.
	 */
	public ExportWbmpBox() {
		super("WBMP =>", FileBrowser.pendingPath, 255, TextField.ANY);
		try {
			initCommands();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initCommands() throws Exception {
		// Registered before the commands are added. commandAction dispatches only on command type.
		setCommandListener(this);
		this
				.addCommand(new Command(UiStrings.getString(196),
						Command.HELP, 3));
		this.addCommand(new Command(UiStrings.getString(14), Command.BACK, 2));
		this.addCommand(new Command(UiStrings.getString(15), Command.OK, 1));
	}

	/**
	 * pendingExportWbmp records whether the user confirmed (1) or cancelled (0). The path is resolved and
	 * stored on both, and FileBrowser.pendingPath keeps it for the next time the box is opened.
	 */
	public void commandAction(Command c, Displayable d) {

		// Back
		if (c.getCommandType() == Command.BACK) {
			EditorCanvas.pendingExportWbmp = 0;
		}
		
		// OK
		if (c.getCommandType() == Command.OK) {
			EditorCanvas.pendingExportWbmp = 1;
		}
		
		// For both
		if (c.getCommandType() == Command.OK
				| c.getCommandType() == Command.BACK) {
			EditorCanvas.needsRepaint = true;
			// The typed text is resolved before it is stored, and BACK stores it as well.
			EditorCanvas.resolvedPath = EditorCanvas.resolvePath(this
					.getString());
			FileBrowser.pendingPath = EditorCanvas.resolvedPath;
			MIDlet1.display.setCurrent(MIDlet1.menuScreen);
		}
		
		// Help
		if (c.getCommandType() == Command.HELP) {
			// 6 is the return target for this box. Each path box sets its own value before it
			// opens the browser.
			FileBrowser.nextScreen = 6;
			EditorCanvas.showScreen(new FileBrowser());
		}
	}
}
