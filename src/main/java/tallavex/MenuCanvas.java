/*
 * Draws one of several option lists on a canvas and turns a key press into a command string that
 * the editor reads once control goes back to MIDlet1.menuScreen. The static menuLevel picks the
 * list: 1 main, 2 tools, 3 export, 5 open-as, 6 save-as. At level 4 no list is set up, and the
 * select key does nothing. paint builds the title, list, soft keys and clock once per instance
 * through WidgetPainter into the shared Cursor, and later paints redraw only the list. keyPressed
 * lets WidgetPainter move the cursor, then maps the chosen row to EditorCanvas.command, sets
 * EditorCanvas.needsRepaint and shows the menu screen, so menuLevel must be set before a new
 * instance is shown.
 */
package tallavex;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

// Menus
public class MenuCanvas extends Canvas implements CommandListener {

    /**
     * Selects both which list paint sets up and how keyPressed maps the selected row to a command.
     * It is static, so it keeps its value for the next MenuCanvas until someone changes it.
     */
    static int menuLevel;
    /**
     * Refilled with the current time on each full pass of paint; only the hour and minute fields
     * are read.
     */
    static Calendar clock;

    // Captions
    static String menuLabelRu = "\u041c\u0435\u043d\u044e \u043e\u043f\u0446\u0438\u0439";
    static String commandsLabelRu = "\u041a\u043e\u043c\u0430\u043d\u0434\u044b";
    /**
     * Used as the level-3 title when language is 0; resizeLabelRu holds the same text, so the
     * title is the same in either language.
     */
    static String resizeLabelEn = "32x32=>16x64"; // do not translate
    static String openAsLabelRu = "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u043a\u0430\u043a";
    static String saveAsLabelRu = "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u043a\u0430\u043a";

    static String menuLabelEn = "Options";
    static String commandsLabelEn = "Commands";
    static String resizeLabelRu = "32x32=>16x64"; // do not translate
    static String openAsLabelEn = "Open as";
    static String saveAsLabelEn = "Save as";

    // Main menu: меню опций
    static String[] mainMenuRu = {
        "\u0412\u044b\u0445\u043e\u0434 \u0438\u0437 \u043f\u0440\u043e\u0433\u0438",      // «Выход из проги»
        "\u041d\u043e\u0432\u044b\u0439 BMP/BMX",                                           // «Новый BMP/BMX»
        "\u041e\u0442\u043a\u0440\u044b\u0442\u044c...",                                    // «Открыть...»
        "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c...",                        // «Сохранить...»
        "\u0412\u0438\u0434\u0435\u043e-GIF",                                               // «Видео-GIF»
        "\u0420\u0430\u0437\u0431\u043e\u0440 GIF",                                         // «Разбор GIF»
        "BMPs->GIFs",
        "\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435",                     // «Обновление»
        "\u041f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u0430",                           // «Поддержка»
        "\u041f\u043e\u043c\u043e\u0449\u044c",                                             // «Помощь»
        "\u0422\u0438\u043f \u0440\u0438\u0441\u0443\u043d\u043a\u0430",                    // «Тип рисунка»
        "\u0427\u0438\u0441\u0442\u043a\u0430 \u043f\u0430\u043c\u044f\u0442\u0438",        // «Чистка памяти»
        "\u0410\u0432\u0442\u043e\u0447\u0438\u0441\u0442\u043a\u0430",                     // «Авточистка»
        "\u0427\u0435\u043c \u0440\u0438\u0441\u0443\u0435\u043c...",                       // «Чем рисуем...»
        "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0448\u0440\u0438\u0444\u0442",        // «Открыть шрифт»
        "\u0417\u0430\u043a\u0440\u044b\u0442\u044c \u0448\u0440\u0438\u0444\u0442",        // «Закрыть шрифт»
        "\u0418\u0437\u0432\u043b\u0435\u0447\u044c FP",                                    // «Извлечь FP»
        "To English"
    };

    // Commands menu
    static String[] toolsMenuRu = {
        "\u041b\u0443\u043F\u0430 1\u0445/2\u0445",          // «Лупа 1х/2х»
        "\u0412 \u043A\u043E\u043C\u043F\u0430\u0440\u0430\u0442\u043E\u0440",  // «В компаратор»
        "\u0422\u0438\u043F \u043B\u0438\u043D\u0438\u0438",                    // «Тип линии»
        "\u0422\u043E\u043B\u0449\u0438\u043D\u0430 \u043B\u0438\u043D\u0438\u0439",  // «Толщина линий»
        "\u0426\u0432\u0435\u0442\u043E\u0437\u0430\u043C\u0435\u043D\u0430",     // «Цветозамена»
        "\u0421\u043F\u0440\u0435\u0439",                                        // «Спрей»
        "\u041A\u043E\u043F\u0438\u044F",                                        // «Копия»
        "\u041F\u043B\u0435\u0435\u0440 BMX",                                    // «Плеер BMX»
        "\u0420\u0430\u0437\u043C\u0435\u0440 \u0445\u043E\u043B\u0441\u0442\u0430",   // «Размер холста»
        "\u0420\u0430\u0437\u043C\u0435\u0440 \u0440\u0430\u0441\u0442\u0440\u0430",   // «Размер растра»
        "\u0410\u0434\u0430\u043F\u0442\u0430\u0446\u0438\u044F",                 // «Адаптация»
        "\u041F\u043E\u0434\u0431\u043E\u0440 \u0446\u0432\u0435\u0442\u0430",     // «Подбор цвета»
        "\u041E\u0431\u0437\u043E\u0440 \u0448\u0440\u0438\u0444\u0442\u0430",     // «Обзор шрифта»
        "\u0428\u0438\u0440\u043E\u043A\u0438\u0439 \u044D\u043A\u0440\u0430\u043D",  // «Широкий экран»
        "\u0426\u0435\u043D\u0442\u0440\u043E\u0432\u043A\u0430",                 // «Центровка»
        "\u041F\u0440\u0435\u0434\u043F\u0440\u043E\u0441\u043C\u043E\u0442\u0440",  // «Предпросмотр»
        "\u0424\u043E\u0442\u043E(MIDP2)"                                        // «Фото(MIDP2)»
    };

    /**
     * Must stay index-aligned with mainMenuRu. When English is shown the row index comes from this
     * list, but keyPressed always reads the command from mainMenuRu, so both need 18 entries in
     * the same order.
     */
    static String[] mainMenuEn = {
        "Exit", "New BMP/BMX", "Open...", "Save...", "Video-GIF",
        "Unpack aniGIF", "BMPs->GIFs", "Update", "Support", "Help(Rus)",
        "Picture type", "Memclean", "AutoMemclean", "Control setup",
        "Load font", "Unload font", "Unpack FP", "To Russian"
    };

    /**
     * Index-aligned with toolsMenuRu for the same reason; both hold 17 entries, and the command
     * always comes from the Ru array.
     */
    static String[] toolsMenuEn = {
        "Zoom 1\u0445/2\u0445", "Put-In stack", "Line type", "Line weight",
        "Colorswitch", "Spray", "Frame-Copy", "BMX Player",
        "Canvas size", "Raster size", "Adaptation", "Interpolation",
        "Browse font", "Wide screen", "Centering", "Pre-View",
        "Camera(MIDP2)"
    };

    /**
     * Level-3 list. Its Ru text is also the command sent when a row is selected, whichever
     * language is shown.
     */
    static String[] exportMenuRu = {
        "\u042d\u043a\u0441\u043f\u043e\u0440\u0442", "\u041a\u043e\u043f\u0438\u044f 16\u044564",
        "\u041f\u043b\u0435\u0435\u0440 16x64", "\u0420\u0430\u0437\u0431\u0438\u0442\u044c"
    };
    /**
     * Index-aligned with exportMenuRu; both hold 4 entries.
     */
    static String[] exportMenuEn = {
        "Export", "Copy 16\u044564", "Player 16x64", "Explode"
    };

    /**
     * Label of the format last picked at level 5 or 6. keyPressed compares it with ==, which
     * matches because it is always taken from openFormats or saveFormats, and equal string
     * literals are one interned object.
     */
    static String formatChoice = "";
    /**
     * Row labels for level 5, shown the same in both languages. keyPressed maps each label to a
     * command by its text, so renaming an entry here needs the same change there.
     */
    static String[] openFormats = { "BMP", "BMX", "BM 16x64", "GIF", "WBMP", "???(MIDP2.0)" };
    /**
     * Row labels for level 6. Like openFormats, each label is matched by text in keyPressed to
     * choose the command.
     */
    static String[] saveFormats = { "BMP", "BMX", "BMP24", "GIF", "WBMP", "ICO" };
    /**
     * List state shared with WidgetPainter. initList fills it, handleListKey moves it, drawList
     * draws it and getListSelectedIndex turns it into a row index.
     */
    Cursor cursor = new Cursor();
    /**
     * True only from construction until the first paint. This is why the title, list contents,
     * soft keys and clock are built once per instance.
     */
    boolean needsRedraw = true;
    /**
     * Remembered cursor positions for the open-as and save-as lists, one pair each. They are
     * static so they outlive this instance, and the next canvas at that level opens on the row
     * last chosen.
     */
    static int savedOpenX = 0, savedOpenY = 0, savedSaveX = 0, savedSaveY = 0;

    public MenuCanvas() {
        try {
            // Full-screen mode is requested only when Platform reports type 2. Any exception is
            // swallowed, so the canvas still opens in normal mode.
            if (Platform.getPlatformType() == 2) {
                setFullScreenMode(true);
            }
        } catch (Exception e) {
        }
        ;
        try {
            // Only registers this canvas as its own listener. commandAction is empty, so all input
            // arrives through keyPressed and keyRepeated.
            initCommands();
            needsRedraw = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initCommands() throws Exception {
        setCommandListener(this);
    }

    /**
     * Held keys only scroll the list. Unlike keyPressed, this never selects or cancels, so holding
     * fire does not repeat a choice.
     */
    public void keyRepeated(int keyCode) {
        // handleListKey returns true when it changed the cursor. serviceRepaints then makes the
        // repaint finish before the next key event, so each repeat step is drawn.
        if (WidgetPainter.handleListKey(cursor, getGameAction(keyCode))) {
            repaint();
            serviceRepaints();
        }
    }

    // List support
    public void keyPressed(int keyCode) {
        // Any list movement is applied first, so getListSelectedIndex below already sees the moved
        // cursor.
        if (WidgetPainter.handleListKey(cursor, getGameAction(keyCode))) {
            repaint();
            serviceRepaints();
        }

        // This is special for MC60
        if (keyCode == Canvas.KEY_STAR & menuLevel == 1) {
            // At level 1 the star key sends this fixed command straight back to the menu screen
            // without reading the list.
            EditorCanvas.command = "Влево (MC60)";
            EditorCanvas.needsRepaint = true;
            MIDlet1.display.setCurrent(MIDlet1.menuScreen);
        }
        ;

        // This is special for MC60
        if (keyCode == Canvas.KEY_POUND & menuLevel == 1) {
            // Pound at level 1 works the same way with its own fixed command.
            EditorCanvas.command = "Вправо (MC60)";
            EditorCanvas.needsRepaint = true;
            MIDlet1.display.setCurrent(MIDlet1.menuScreen);
        }
        ;

        // This is special for MC60
        if (keyCode == Canvas.KEY_STAR & menuLevel == 2) {
            // At level 2, star and pound send two fixed tool commands in the same way. No other
            // level reacts to these two keys.
            EditorCanvas.command = "Тип линии";
            EditorCanvas.needsRepaint = true;
            MIDlet1.display.setCurrent(MIDlet1.menuScreen);
        }
        ;

        // This is special for MC60
        if (keyCode == Canvas.KEY_POUND & menuLevel == 2) {
            EditorCanvas.command = "Предпросмотр";
            EditorCanvas.needsRepaint = true;
            MIDlet1.display.setCurrent(MIDlet1.menuScreen);
        }
        ;

        // Menu switch
        if (keyCode == EditorCanvas.softKeyRight | getGameAction(keyCode) == Canvas.RIGHT
                | keyCode == EditorCanvas.keyFire) {
            // Select is the right soft key, a RIGHT game action or the fire key. For levels 1 to 3
            // the command is the Ru label of the chosen row even when the English list is shown,
            // so each row yields one command string whatever the language.
            if (menuLevel == 1) {
                // for Main menu
                EditorCanvas.command = mainMenuRu[WidgetPainter
                        .getListSelectedIndex(cursor)];
            }
            if (menuLevel == 2) {
                // for tools menu
                EditorCanvas.command = toolsMenuRu[WidgetPainter
                        .getListSelectedIndex(cursor)];
            }
            if (menuLevel == 3) {
                // for resize (export) menu
                EditorCanvas.command = exportMenuRu[WidgetPainter
                        .getListSelectedIndex(cursor)];
            }
            // Levels 1 to 3 go back to the menu screen here, while 5 and 6 do their own switch
            // below after mapping the format. A level of 0 or below also takes this branch, and
            // then leaves command as it was.
            if (menuLevel < 4) {
                EditorCanvas.needsRepaint = true;
                MIDlet1.display.setCurrent(MIDlet1.menuScreen);
            }

            // Before the format is mapped, the cursor position is saved so paint() can restore it
            // the next time this list is opened. command is cleared first, so a format with
            // no mapping returns with no command.
            if (menuLevel == 5) {
                // for open-as menu
                savedOpenX = cursor.posX;
                savedOpenY = cursor.posY;
                EditorCanvas.command = "";
                // Example: the cursor on row 3 gives "GIF", so command becomes the GIF import
                // string; row 2 gives "BM 16x64" and its own import string.
                formatChoice = openFormats[WidgetPainter.getListSelectedIndex(cursor)];
                // BMP and BMX both map to the same open command.
                if (formatChoice == "BMP" | formatChoice == "BMX")
                    EditorCanvas.command = "\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM";
                if (formatChoice == "BM 16x64")
                    EditorCanvas.command = "\u0418\u043c\u043f\u043e\u0440\u0442 16\u044564";
                if (formatChoice == "GIF")
                    EditorCanvas.command = "\u0418\u043c\u043f\u043e\u0440\u0442 GIF";
                if (formatChoice == "WBMP")
                    EditorCanvas.command = "\u0418\u043c\u043f\u043e\u0440\u0442 WBMP";
                if (formatChoice == "???(MIDP2.0)")
                    EditorCanvas.command = "\u0418\u043c\u043f\u043e\u0440\u0442 \u0445\u0437";
                // Reached for every row, so the menu screen is always shown after a select at this
                // level, even if no format matched.
                EditorCanvas.needsRepaint = true;
                MIDlet1.display.setCurrent(MIDlet1.menuScreen);
            }

            if (menuLevel == 6) {
                // for save-as menu
                savedSaveX = cursor.posX;
                savedSaveY = cursor.posY;
                EditorCanvas.command = "";
                // Example: row 2 gives "BMP24", which has its own export command; rows 0 and 1
                // share the save command.
                formatChoice = saveFormats[WidgetPainter.getListSelectedIndex(cursor)];
                if (formatChoice == "BMP" | formatChoice == "BMX")
                    EditorCanvas.command = "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c BM";
                if (formatChoice == "WBMP")
                    EditorCanvas.command = "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 WBMP";
                if (formatChoice == "GIF")
                    EditorCanvas.command = "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 GIF";
                if (formatChoice == "BMP24")
                    EditorCanvas.command = "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 BMP24";
                if (formatChoice == "ICO")
                    EditorCanvas.command = "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 ICO";
                EditorCanvas.needsRepaint = true;
                MIDlet1.display.setCurrent(MIDlet1.menuScreen);
            }

            // Level 4 takes the select key without any action and stays on this canvas.
            if (menuLevel == 4) {

            }

        }

        // Back is the left soft key, a LEFT game action or the end key. Command is cleared so the
        // editor gets nothing to run, and this works at every level, including 4.
        if (keyCode == EditorCanvas.softKeyLeft | getGameAction(keyCode) == Canvas.LEFT
                | keyCode == EditorCanvas.keyEnd) {
            EditorCanvas.needsRepaint = true;
            EditorCanvas.command = "";
            MIDlet1.display.setCurrent(MIDlet1.menuScreen);
        }

    }

    public void commandAction(Command c, Displayable d) {
    }

    /**
     * The full pass runs only while needsRedraw is true. Every later paint, such as those forced
     * by list moves, only calls drawList with the current cursor, so the title, soft keys and
     * clock stay as first drawn and the clock is not updated.
     */
    protected void paint(Graphics g) {

        // draw menu lists
        if (needsRedraw) {
            // Example: a 160-pixel-high screen gives (160 - 30) / 12 = 10 rows per page; an
            // 80-pixel one gives 50 / 12 = 4.
            int itemsCount = (EditorCanvas.screenHeight - 30) / 12; // rows that fit on screen
            if (menuLevel == 1) {
                // Language 0 shows the Ru caption and list, and any other value shows the En ones.
                // The command lookup in keyPressed does not depend on this.
                if (UiStrings.language == 0) {
                    WidgetPainter.drawTitleBarWithIcon(g, menuLabelRu,
                            EditorCanvas.titleImage);
                    WidgetPainter.initList(cursor, mainMenuRu, itemsCount);
                } else {
                    WidgetPainter.drawTitleBarWithIcon(g, menuLabelEn,
                            EditorCanvas.titleImage);
                    WidgetPainter.initList(cursor, mainMenuEn, itemsCount);
                }
            }

            if (menuLevel == 2) {
                if (UiStrings.language == 0) {
                    WidgetPainter.drawTitleBarWithIcon(g, commandsLabelRu,
                            EditorCanvas.titleImage);
                    WidgetPainter.initList(cursor, toolsMenuRu, itemsCount);
                } else {
                    WidgetPainter.drawTitleBarWithIcon(g, commandsLabelEn,
                            EditorCanvas.titleImage);
                    WidgetPainter.initList(cursor, toolsMenuEn, itemsCount);
                }
            }

            if (menuLevel == 3) {
                if (UiStrings.language == 0) {
                    WidgetPainter.drawTitleBarWithIcon(g, resizeLabelEn,
                            EditorCanvas.titleImage);
                    WidgetPainter.initList(cursor, exportMenuRu, itemsCount);
                } else {
                    WidgetPainter.drawTitleBarWithIcon(g, resizeLabelRu,
                            EditorCanvas.titleImage);
                    WidgetPainter.initList(cursor, exportMenuEn, itemsCount);
                }
            }

            if (menuLevel == 5) {
                if (UiStrings.language == 0) {
                    WidgetPainter.drawTitleBarWithIcon(g, openAsLabelRu,
                            EditorCanvas.titleImage);
                } else {
                    WidgetPainter.drawTitleBarWithIcon(g, openAsLabelEn,
                            EditorCanvas.titleImage);
                }
                // One format list serves both languages; only the caption changes.
                WidgetPainter.initList(cursor, openFormats, itemsCount);

                // last pos
                cursor.posX = savedOpenX;
                // Restored after initList, so drawList uses the position saved on the last select
                // at this level. The first time, both values are 0.
                cursor.posY = savedOpenY;
            }

            if (menuLevel == 6) {
                if (UiStrings.language == 0) {
                    WidgetPainter.drawTitleBarWithIcon(g, saveAsLabelRu,
                            EditorCanvas.titleImage);
                } else {
                    WidgetPainter.drawTitleBarWithIcon(g, saveAsLabelEn,
                            EditorCanvas.titleImage);
                }
                WidgetPainter.initList(cursor, saveFormats, itemsCount);

                // last pos
                cursor.posX = savedSaveX;
                // Same restore for the save-as list, using its own saved pair.
                cursor.posY = savedSaveY;
            }

            // bottom line - system information & softkeys

            //CLOCK
            clock = Calendar.getInstance();
            // Hours are not zero-padded, but minutes are: 9 h 5 min shows as "9:05".
            String MyHours = Integer.toString(clock.get(Calendar.HOUR_OF_DAY));
            String MyMinutes = Integer.toString(clock.get(Calendar.MINUTE));
            if ((MyMinutes.length()) == 1) {
                MyMinutes = "0".concat(String.valueOf(String.valueOf(MyMinutes)));
            }
            int OffSet = 1;
            // The offset is 1 only on screens 80 pixels high or less. Example: at 80 the clock's
            // bottom edge is at y = 79, while at 128 it sits at y = 128.
            if (EditorCanvas.screenHeight > 80) {
                OffSet = 0;
            } else {
                OffSet = 1;
            }
            // The soft keys use strings 190 and 15. The clock is drawn after them, centered, so it
            // is painted over them wherever they overlap.
            WidgetPainter.drawSoftKeys(g, UiStrings.getString(190), true,
                    UiStrings.getString(15), true);
            WidgetPainter.drawSmallText(g,
                    String.valueOf(new StringBuffer(String.valueOf(String
                            .valueOf(MyHours))).append(":").append(MyMinutes)),
                    EditorCanvas.screenWidth / 2, EditorCanvas.screenHeight
                            - (OffSet), Graphics.BOTTOM | Graphics.HCENTER, 255, 0, 0, true);
            needsRedraw = false;
        } // needsRedraw

        // lists
        WidgetPainter.drawList(g, cursor);
    }

}
