/*
 * Shows a two-choice radio screen for one of eleven editor options, selected by the static
 * optionIndex (0 to 10) that both paint and keyPressed switch on. Up or Down flips toggleState
 * between the two radio items. Confirming copies toggleState into an EditorCanvas flag, sets an
 * EditorCanvas command string, or both, depending on optionIndex, then returns to the menu screen.
 * Cancelling returns without changing either. Both fields are static and nothing here resets
 * toggleState, so a screen opens with whatever choice was last left on it.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

//****************************************************************************
// класс экрана настроек для всех добавочных игрушек
//****************************************************************************
public class OptionsCanvas extends Canvas implements CommandListener {

    /**
     * true selects the first radio item, false the second.
     */
    static boolean toggleState = true;
    /**
     * A value outside 0–10 shows empty titles, and confirming then sets nothing but needsRepaint.
     */
    static int optionIndex;

    public OptionsCanvas(){
        try {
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

    public void keyPressed(int keyCode){
        // Переключение
        if( (getGameAction(keyCode) == UP) | (getGameAction(keyCode) == DOWN) ){
            toggleState = !toggleState;
            repaint();
            serviceRepaints();
        }
        // Селект из меню
        if( (keyCode == EditorCanvas.softKeyRight) | (keyCode == EditorCanvas.keyFire) ){
            EditorCanvas.needsRepaint = true;

            // Options 0, 2, 3, 4 and 8 only set a command and ignore toggleState; options 5 and 10
            // only set a flag; options 1, 6 and 9 do both.
            if (optionIndex == 0){ EditorCanvas.command = "Огранка2";}
            if (optionIndex == 1){
                EditorCanvas.verticalScan = toggleState;
                EditorCanvas.command = "Градиент2";
            }
            if (optionIndex == 2){EditorCanvas.command = "Свечение2";}
            if (optionIndex == 3){EditorCanvas.command = "3D2";}
            if (optionIndex == 4){EditorCanvas.command = "Сканлайн2";}
            if (optionIndex == 5){EditorCanvas.simpleQuantize = toggleState;}
            if (optionIndex == 10){EditorCanvas.useFixedPalette = toggleState;}
            // Options 6 and 9 share wholeSelection, so whichever one was confirmed last sets its
            // value.
            if (optionIndex == 6){EditorCanvas.wholeSelection = toggleState;
                                  EditorCanvas.command = "Градиент3";}
            if (optionIndex == 7){
                // Option 7 picks one of two commands according to the selected item.
                if (toggleState){
                    EditorCanvas.command = "Отразить Л-П";
                } else {
                    EditorCanvas.command = "Отразить В-Н";
                }                         
            }
            if (optionIndex == 8){EditorCanvas.command = "Повернуть2";}
            if (optionIndex == 9){EditorCanvas.wholeSelection = toggleState;
                                  EditorCanvas.command = "Мозаика2";}

            MIDlet1.display.setCurrent(MIDlet1.menuScreen);
        }
        // Назад в меню
        if( (keyCode == EditorCanvas.softKeyLeft) | (keyCode == EditorCanvas.keyEnd) ){
            // Cancel leaves every flag and the command untouched.
            EditorCanvas.needsRepaint = true;
            MIDlet1.display.setCurrent(MIDlet1.menuScreen);
        }
    }

    protected void paint(Graphics g){
        String optionTitle = "", radTitle = "", radTitle1 = "", radTitle2 = "";
        // dx is the x position of the radio items, 30 or 5 depending on the option.
        int dx = 0;

        if (optionIndex == 0){
            optionTitle = UiStrings.getString(214);
            radTitle = UiStrings.getString(307);
            radTitle1 = UiStrings.getString(308);
            radTitle2 = UiStrings.getString(309);
            dx = 30;
        }
        if (optionIndex == 1){
            optionTitle = UiStrings.getString(216);
            radTitle = UiStrings.getString(310);
            radTitle1 = UiStrings.getString(311);
            radTitle2 = UiStrings.getString(312);
            dx = 5;
        }
        if (optionIndex == 2){
            optionTitle = UiStrings.getString(223);
            radTitle = UiStrings.getString(313);
            radTitle1 = UiStrings.getString(314);
            radTitle2 = UiStrings.getString(315);
            dx = 30;
        }
        if (optionIndex == 3){
            optionTitle = UiStrings.getString(220);
            radTitle = UiStrings.getString(307);
            radTitle1 = UiStrings.getString(308);
            radTitle2 = UiStrings.getString(309);
            dx = 30;
        }
        if (optionIndex == 4){
            optionTitle = UiStrings.getString(228);
            radTitle = UiStrings.getString(316);
            radTitle1 = UiStrings.getString(317);
            radTitle2 = UiStrings.getString(318);
            dx = 30;
        }
        if (optionIndex == 5){
            optionTitle = UiStrings.getString(319);
            radTitle = UiStrings.getString(316);
            radTitle1 = UiStrings.getString(320);
            radTitle2 = UiStrings.getString(321);
            dx = 30;
        }
        // Options 6 and 9 use the same item labels (322–324), as do options 0 and 3 (307–309).
        if (optionIndex == 6){
            optionTitle = UiStrings.getString(216);
            radTitle = UiStrings.getString(322);
            radTitle1 = UiStrings.getString(323);
            radTitle2 = UiStrings.getString(324);
            dx = 5;
        }
        if (optionIndex == 7){
            optionTitle = UiStrings.getString(325);
            radTitle = UiStrings.getString(326);
            radTitle1 = UiStrings.getString(311);
            radTitle2 = UiStrings.getString(312);
            dx = 5;
        }
        if (optionIndex == 8){
            optionTitle = UiStrings.getString(327);
            radTitle = UiStrings.getString(328);
            radTitle1 = UiStrings.getString(329);
            radTitle2 = UiStrings.getString(330);
            dx = 30;
        }
        if (optionIndex == 9){
            optionTitle = UiStrings.getString(47);
            radTitle = UiStrings.getString(322);
            radTitle1 = UiStrings.getString(323);
            radTitle2 = UiStrings.getString(324);
            dx = 5;
        }
        if (optionIndex == 10){
            optionTitle = UiStrings.getString(331);
            radTitle = UiStrings.getString(332);
            radTitle1 = UiStrings.getString(333);
            radTitle2 = UiStrings.getString(334);
            dx = 5;
        }

        WidgetPainter.drawTitleBarWithIcon(g, optionTitle,  EditorCanvas.titleImage);
        g.drawImage(MainMenuCanvas.icons[3], 5, 20, Graphics.TOP | Graphics.LEFT);
        WidgetPainter.drawBoldText(g, radTitle,   EditorCanvas.screenWidth - 2,25, 24,  0,0,0,true);
        // The first item sits one fontHeight below the header and is marked when toggleState is
        // true. The second sits fontHeight + 5 further down and is marked when toggleState is
        // false.
        WidgetPainter.drawRadioItem(g, radTitle1,dx, 25+ +EditorCanvas.fontHeight, toggleState);
        WidgetPainter.drawRadioItem(g, radTitle2,dx, 25+5+ +EditorCanvas.fontHeight*2, !toggleState);
        WidgetPainter.drawSoftKeys(g, UiStrings.getString(14), true, UiStrings.getString(15), true);
        
    }

}
