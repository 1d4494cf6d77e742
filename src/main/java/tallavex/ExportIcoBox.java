/*
 * Prompts for the ICO export path in a 255-character text box prefilled from
 * FileBrowser.pendingPath. OK sets EditorCanvas.pendingExportIco to 1 and BACK sets it to 0; both
 * then resolve the edited text, store it, and return to the main menu. HELP instead opens a
 * FileBrowser with nextScreen 11.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class ExportIcoBox extends TextBox implements CommandListener {

    
    public ExportIcoBox() {
        super("ICO 16x16 =>", FileBrowser.pendingPath, 255, TextField.ANY);
        
        try {
        
            initCommands();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initCommands() throws Exception {
        setCommandListener( this );
        // Priorities run from 1 for OK to 3 for HELP, so OK ranks first on devices that order
        // commands by priority.
        addCommand( new Command( UiStrings.getString( 196 ), Command.HELP, 3 ) );        
        addCommand( new Command( UiStrings.getString( 14 ), Command.BACK, 2 ) );
        addCommand( new Command( UiStrings.getString( 15 ), Command.OK, 1 ) );
    }

    public void commandAction(Command c, Displayable d) {
	    // BACK and OK differ only in pendingExportIco (0 or 1). Both store the edited path and return to
	    // the menu.
	    if( c.getCommandType() == Command.BACK ) {
	        EditorCanvas.pendingExportIco = 0;
	    }
	    if( c.getCommandType() == Command.OK ) {
	        EditorCanvas.pendingExportIco = 1;
	    }
	    if ( c.getCommandType() == Command.OK | c.getCommandType() == Command.BACK ) {
		    EditorCanvas.needsRepaint = true;
		    // pendingPath keeps the resolved form rather than the raw text, so a newly built box
		    // starts from the resolved path.
		    EditorCanvas.resolvedPath = EditorCanvas.resolvePath(getString());
		    FileBrowser.pendingPath = EditorCanvas.resolvedPath;
		    MIDlet1.display.setCurrent(MIDlet1.menuScreen);
	    }
	    // open the file browser to pick a path
	    if ( c.getCommandType() == Command.HELP  ) {      
	        // HELP leaves pendingExportIco and pendingPath unchanged.
	        FileBrowser.nextScreen = 11;
	        EditorCanvas.showScreen(new FileBrowser());
	    }
    }
}
