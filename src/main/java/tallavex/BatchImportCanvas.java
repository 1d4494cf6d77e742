/*
 * Imports a numbered image sequence from a folder. The first paint opens a FileBrowser. The next
 * paint after a folder is chosen lists that folder and collects files named 1.bmp, 2.bmp and so
 * on. The canvas then shows the found frames until the user confirms or cancels. All progress
 * lives in the static state field, and paint tests it in the order 1, 2, 3, 4, 0, so a single
 * paint can move from 1 through 2 to 3. Confirming leaves the "BatchCreate" command and the
 * batchMode flag on EditorCanvas, then shows the menu screen.
 */
package tallavex;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public class BatchImportCanvas extends Canvas implements CommandListener {
    // state: 0 - вход на canvas, 1 - вход в браузер, 2 - вывод информации, 3 - ожидание нажатия на кнопку, 4 - вывод сообщения перед переходом, 6 - ошибка
    static int state = 0;
    static String folderPath = "";
    /**
     * The initial 1000-slot array is replaced in paint, first by an empty array and then by the
     * directory listing.
     */
    static String[] fileNames = new String[1000];
    /**
     * Consecutive frame names "1.bmp" up to frameCount, built once the scan ends.
     */
    static String[] bmpNames;
    /**
     * Length of the unbroken run of numbered files starting at 1.
     */
    static int frameCount = 0;
    static FileFacade bmpLoader = new FileFacade();
    /**
     * List position and scroll state kept for WidgetPainter; refilled with bmpNames once frames
     * are found.
     */
    static Cursor fileBrowser = new Cursor();

    static Displayable previousDisplayable;
    static TextBox pathNameBox;

    /**
     * Either empty or "/"; it goes between folderPath and each file name.
     */
    static String pathSeparator;
    /**
     * Reset to 0 when the import is confirmed.
     */
    static int selectedIndex;

    public BatchImportCanvas(){
        try {
            // Full-screen mode is used only when Platform reports type 2; any exception here is
            // ignored so construction continues.
            if (Platform.getPlatformType() == 2) setFullScreenMode(true);
        }catch(Exception e) {}

        try {
             initCommands();
        } catch (Exception e){e.printStackTrace();}

    }

    private void initCommands() throws Exception {
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d){

    }


    protected void paint(Graphics g){

        if (state == 1) {
            // ERROR
            if (FileBrowser.pendingPath.equals("")) {
                // With no pending path nothing is listed and state stays 1, so the next paint of
                // this canvas takes this branch again.
                MessageBox.configure(EditorCanvas.titleImage, MessageBox.stateError, UiStrings.getString(241), UiStrings.getString(242), UiStrings.getString(243), UiStrings.getString(244), UiStrings.getString(245), UiStrings.getString(246));
                EditorCanvas.needsRepaint = true;
                EditorCanvas.showScreen(MIDlet1.menuScreen);
            } else {
                // перевод пути в понятный вид
                pathSeparator = "";
                folderPath = FileBrowser.currentPath;
                // A trailing double slash is cut to one, so "root//" becomes "root/". A path
                // ending in ":" gets "/" before each file name, so "C:" plus "1.bmp" becomes
                // "C:/1.bmp".
                if (folderPath.endsWith("//")) folderPath = folderPath.substring(0, folderPath.length() - 1);
                if (folderPath.endsWith(":")) pathSeparator = "/";

                try {                                                               
                    fileNames = new String[0];
                    // The list is cleared with an empty array first, so no stale entries remain if
                    // listing throws. Visible rows are (screenHeight − 30) / 12, for example 24
                    // when the height is 320.
                    WidgetPainter.initList(fileBrowser, fileNames, (EditorCanvas.screenHeight - 30) / (12));
                    fileNames = FileFacade.listDir(folderPath);

                    // Ищем файлы *.bmp
                    if (fileNames != null) {
                        // Starts at −1 because the loop increments before each search. frameCount
                        // + 1 is then the number sought, and frameCount ends as the number of
                        // matches.
                        frameCount = -1;
                        boolean found = true;

                        // ищем по порядку '1.BMP', '2.BMP', ... без учета регистра
                        while (found == true) {
                            frameCount++;

                            // found is cleared on each pass, so the loop stops at the first number
                            // that no listed file matches.
                            found = false;
                            for (int i = 0; i < fileNames.length; i++) {
                                // Matching upper-cases the listed name, so "1.Bmp" and "1.BMP"
                                // both count as frame 1.
                                if ( fileNames[i].toUpperCase().equals( Integer.toString(frameCount + 1).concat(".BMP") ) ) {
                                    // переименовываем файл в '<номер>.bmp'
                                    try {

                                        // Only names that are not already exactly "<n>.bmp" are
                                        // renamed, so the files match bmpNames. A failed rename is
                                        // ignored and the frame still counts.
                                        if (!fileNames[i].equals(Integer.toString(frameCount + 1).concat(".bmp") ) ) {                               
                                            FileFacade.rename(folderPath + pathSeparator + fileNames[i], folderPath + pathSeparator + Integer.toString(frameCount+1) + ".bmp");
                                        }
                                    } catch (IOException e) {
                                    }
                                    found = true;
                                    break;
                                }
                            }
                        }

                        // Example: with 1.BMP, 2.bmp and 4.bmp the search for 3 fails, so
                        // frameCount is 2 and 4.bmp is ignored.
                        if (frameCount > 0) {
                            bmpNames = new String[frameCount];
                            for (int i = 0; i < frameCount; i++) {
                                bmpNames[i] = Integer.toString(i + 1).concat(".bmp");
                            }

                            // Setting state 2 here lets the state 2 and state 3 blocks below run
                            // within this same paint.
                            state = 2;
                            WidgetPainter.initList(fileBrowser, bmpNames, (EditorCanvas.screenHeight - 30) / (12));
                        } else {
                            // Reached when no 1.bmp is present; the message is the same one used
                            // when the listing is null.
                            MessageBox.configure(EditorCanvas.titleImage, MessageBox.stateError, UiStrings.getString(247), UiStrings.getString(248), UiStrings.getString(249), UiStrings.getString(250), UiStrings.getString(251), UiStrings.getString(252));
                            EditorCanvas.needsRepaint = true;
                            EditorCanvas.showScreen(MIDlet1.menuScreen);
                        }
                    } else {
                        MessageBox.configure(EditorCanvas.titleImage, MessageBox.stateError, UiStrings.getString(247), UiStrings.getString(248), UiStrings.getString(249), UiStrings.getString(250), UiStrings.getString(251), UiStrings.getString(252));
                        EditorCanvas.needsRepaint = true;
                        EditorCanvas.showScreen(MIDlet1.menuScreen);
                    }
                } catch (Exception e) {
                    // Any exception from listing or scanning ends here. State 6 matches none of
                    // paint's blocks, so this canvas draws nothing more.
                    state = 6;
                    MessageBox.configure(EditorCanvas.titleImage, MessageBox.stateError, UiStrings.getString(253), UiStrings.getString(254), UiStrings.getString(255), UiStrings.getString(256), UiStrings.getString(257), UiStrings.getString(258));
                    EditorCanvas.needsRepaint = true;
                    EditorCanvas.showScreen(MIDlet1.menuScreen);
                }
            }
        }

        if (state == 2) {
            // The header and soft keys are drawn only on the way through state 2; later paints in
            // state 3 redraw just the list.
            WidgetPainter.drawTitleBarWithIcon(g, UiStrings.getString(259) + Integer.toString(frameCount) + UiStrings.getString(260),  EditorCanvas.titleImage);
            WidgetPainter.drawSoftKeys(g, UiStrings.getString(14), true, UiStrings.getString(15), true);
            state = 3;
        }

        if (state == 3) {
            // Рисуем список
            WidgetPainter.drawList(g, fileBrowser);
        }

        if (state == 4) {
            WidgetPainter.drawOutlinedBold(g, UiStrings.getString(261), EditorCanvas.screenWidth/2, EditorCanvas.screenHeight/2, 17, 255, 0,0,0, 0,0);
        }

        // стартовое состояние каждый раз, когда переходим на эту канву
        if (state == 0) {
            // This test comes last, so the browser opens only after the other blocks. State
            // becomes 1 first so that the return to this canvas lists the chosen folder;
            // nextScreen is set before the FileBrowser is created.
            state = 1;
            FileBrowser.nextScreen = 14;
            EditorCanvas.showScreen(new FileBrowser());
        }

    }



    public void keyPressed(int keyCode){
        // Перемещение по списку
        if (state == 3) {
            // Redraws only when handleListKey reports a change; serviceRepaints finishes the
            // redraw before returning.
            if (WidgetPainter.handleListKey (fileBrowser, getGameAction (keyCode))) {
                repaint();
                serviceRepaints();
            }
        }
        // назад по нажатию на отмену
        if( (keyCode == EditorCanvas.softKeyLeft) | (keyCode == EditorCanvas.keyEnd) ) {
            // Cancel is handled in every state, not only in state 3.
            EditorCanvas.needsRepaint = true;
            EditorCanvas.showScreen(MIDlet1.menuScreen);
        }

        // Выбор передает редактору команду BatchCreate
        if( (keyCode == EditorCanvas.softKeyRight) | (keyCode == EditorCanvas.keyFire) ){
            // State 4 with a synchronous repaint puts the message on screen before the switch to
            // the menu.
            state = 4;
            repaint();
            serviceRepaints();

            // Records the displayable shown at the moment of confirming.
            previousDisplayable = Display.getDisplay(MIDlet1.instance).getCurrent();
            EditorCanvas.batchMode = true;
            selectedIndex = 0;
            EditorCanvas.command = "BatchCreate";
            EditorCanvas.needsRepaint = true;
            EditorCanvas.showScreen(MIDlet1.menuScreen);
        }
    }

}
