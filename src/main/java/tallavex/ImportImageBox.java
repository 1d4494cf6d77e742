/*
 * Lets the user type or edit an image path, prefilled from FileBrowser.pendingPath. OK and Back
 * both resolve the text through EditorCanvas.resolvePath, store it in EditorCanvas.resolvedPath
 * and FileBrowser.pendingPath, and return to the menu. They differ only in pendingImportImage,
 * which OK sets to 1 and Back to 0. Help opens a FileBrowser instead.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// **************************************************************************
// Класс экрана ввода пути импортируемого рисунка
// **************************************************************************

public class ImportImageBox extends TextBox implements CommandListener {

    public ImportImageBox(){
        // The text is limited to 255 characters of any kind.
        super("<= ???", FileBrowser.pendingPath, 255, TextField.ANY);
        try {
            initCommands();
        } catch (Exception e){e.printStackTrace();}
    }

    private void initCommands() throws Exception {
        setCommandListener(this);
        addCommand(new Command(UiStrings.getString(196), Command.HELP, 3));
        addCommand(new Command(UiStrings.getString(14), Command.BACK, 2));
        addCommand(new Command(UiStrings.getString(15), Command.OK, 1));
    }


    // Обработчик команд
    public void commandAction(Command command, Displayable screen) {
        if (command.getCommandType() == Command.BACK){
            EditorCanvas.pendingImportImage = 0;
        }
        if (command.getCommandType() == Command.OK){
            EditorCanvas.pendingImportImage = 1;
        }
        // Back also stores the edited path, so the text is kept for the next visit.
        if (command.getCommandType() == Command.OK | command.getCommandType() == Command.BACK){
            EditorCanvas.needsRepaint = true;
            EditorCanvas.resolvedPath = EditorCanvas.resolvePath(this.getString());
            FileBrowser.pendingPath = EditorCanvas.resolvedPath;
            MIDlet1.display.setCurrent(MIDlet1.menuScreen);
        }
        //---------------
        if (command.getCommandType() == Command.HELP){
            // nextScreen is set before the FileBrowser is created.
            FileBrowser.nextScreen = 15;
            EditorCanvas.showScreen(new FileBrowser());
        }

    }

}
