/*
 * Previews EditorCanvas.drawBuffer one horizontal quarter at a time, inside a framed window, with
 * the page number above it. Pressing # or * only marks that key as held and redraws its label
 * highlighted. Releasing the key moves pageIndex forward or back, wrapping within 0 to 3, and
 * repaints. The right soft key returns to the menu screen.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

//******************************************************************************
//Класс экрана выбора страницы при рисовании
//******************************************************************************

public class BmxPlayer extends Canvas implements CommandListener {
    static int pageIndex;
    static int canvasWidth, canvasHeight;
    /**
     * Static and cleared after the first paint, so the title and icon are drawn only once after
     * the class loads, not once per new instance.
     */
    static boolean firstPaint = true;
    /**
     * Each flag is true between the press and the release of its key, and selects the highlighted
     * label.
     */
    boolean starKeyHeld, hashKeyHeld;


    public BmxPlayer(){
        try {
            if (Platform.getPlatformType() == 2) setFullScreenMode(true);
        } catch (Exception e) {}

        // Each new player starts on the first quarter.
        pageIndex = 0;

        try {
            initCommands();
        } catch (Exception e){e.printStackTrace();}
    }

    protected void paint(Graphics g){
        int x_map,y_map;
        // Первая отрисовка
        if (firstPaint) {
            WidgetPainter.drawTitleBarWithIcon(g, UiStrings.getString(289),  EditorCanvas.titleImage);
            g.drawImage(EditorCanvas.modeIcons[2], 25, 20+0, Graphics.TOP | Graphics.LEFT);
            firstPaint = false;
        }


        // Кнопки для перелистывания
        if(starKeyHeld) WidgetPainter.drawCenteredLabel(g, "*", 4,32,20,48, true,false);
        if (hashKeyHeld) WidgetPainter.drawCenteredLabel(g, "#", canvasWidth-21,32, canvasWidth-5, 48, true,false);

        // если не нажаты кнопки, рисовать их нормально
        if (!starKeyHeld & !hashKeyHeld) {
            // While a key is held only its label is redrawn; the page itself is drawn again after
            // the release.
            WidgetPainter.drawCenteredLabel(g, "#", canvasWidth-21, 32, canvasWidth-5,48, false,false);
            WidgetPainter.drawCenteredLabel(g, "*", 4, 32, 20,48, false,false);
            // Centres the map horizontally.
            x_map = canvasWidth / 2 - EditorCanvas.mapWidth / 2;
            y_map = 40 - EditorCanvas.mapHeight / 8;
         
            // Отображать только нужную четверть
            g.clipRect(x_map,y_map, EditorCanvas.mapWidth ,1+EditorCanvas.mapHeight / 4);
            // The clip shows one quarter plus one row. Shifting the image up by pageIndex quarters
            // puts that quarter in the window: with mapHeight 128 and page 2, rows 64 onward start
            // one pixel below y_map.
            g.drawImage(EditorCanvas.drawBuffer, x_map, y_map+1-pageIndex*EditorCanvas.mapHeight / 4,Graphics.LEFT | Graphics.TOP);
            // Restores the full clip so the frame, label and soft keys are not cut off.
            g.setClip(0,0,canvasWidth,canvasHeight);
            g.setColor(160, 255, 160);
            
            // Рамка вокруг видимой части
            g.drawRoundRect(x_map - 1, y_map, EditorCanvas.mapWidth + 1, EditorCanvas.mapHeight / 4 + 1, 5, 5);

            // Очищаем область надписи
            g.setColor(196, 196, 196);
            // Cleared so that a shorter page number leaves no digits from the previous one.
            g.fillRect(canvasWidth / 2 - 10, 20, 40, 11);
            WidgetPainter.drawBoldText(g, UiStrings.getString(34) + (pageIndex + 1),  10+canvasWidth / 2, 20,  17, 0,0,0,true);

            WidgetPainter.drawCenteredLabel(g, "*",4,32,20,48, false,false);
            WidgetPainter.drawCenteredLabel(g, "#", canvasWidth-21,32, canvasWidth-5, 48, false,false);
        }

        WidgetPainter.drawBoldText(g, "<<",  12,canvasWidth / 2, 17, 0,0,0,true);
        WidgetPainter.drawBoldText(g, ">>", canvasWidth-13,canvasWidth / 2, 17, 0,0,0,true);

        WidgetPainter.drawSoftKeysBold(g, "", true, UiStrings.getString(2), true);



    }


    private void initCommands() throws Exception {
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d){

    }

    public void keyPressed(int keyCode){
        if(keyCode==EditorCanvas.softKeyRight){
            EditorCanvas.needsRepaint=true;
            MIDlet1.display.setCurrent(MIDlet1.menuScreen);
        }
        if(keyCode==Canvas.KEY_POUND){
            hashKeyHeld=true;
            repaint();
            serviceRepaints();
        }
        if(keyCode==Canvas.KEY_STAR){
            starKeyHeld=true;
            repaint();
            serviceRepaints();
        }
    }

    public void keyReleased(int keyCode){
        if (keyCode==Canvas.KEY_POUND) {
            // # moves forward, wrapping 3 to 0; * below moves back, wrapping 0 to 3.
            pageIndex++;
            hashKeyHeld=false;
            if (pageIndex>3) pageIndex=0;
            repaint();
            serviceRepaints();
        }
        if (keyCode==Canvas.KEY_STAR) {
            pageIndex--;
            starKeyHeld=false;
            if (pageIndex<0) pageIndex=3;
            repaint();
            serviceRepaints();
        }
    }

}
