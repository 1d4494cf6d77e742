/*
 * A file browser that lists one folder or the drive roots, lets the user move through them, and
 * hands a chosen file or folder path to the screen selected by nextScreen. All state is static and
 * shared. In currentPath, an empty string means the root list and a bare drive such as "a:" has no
 * trailing slash; slash supplies the "/" after such a drive. The entries, icons and fileMenu list
 * are rebuilt by reloadEntries and showRoots. Keys and commands call openSelected, goParent or
 * showRoots, and openScreen builds the target box, which reads pendingPath. Delete, rename and new
 * folder open a form or text box and then return to prevScreen, which paint records.
 */
package tallavex;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class FileBrowser extends Canvas implements CommandListener
{
  static boolean LOADED=false;
  private TextBox textBox;
  private Form form;
  static int currentIndex;
  /**
   * Icons by slot: 0 folder, 1 other file, 2 to 5 BMP, BMX, WBMP and GIF, 6 drive root, 7 PCF.
   */
  static Image[] images=new Image[8];
  static String[] entries = new String[1000];
  static Image[] folderImages;
  /**
   * Path handed to the next screen; the path boxes use it as their starting text.
   */
  static String pendingPath;
  static String currentPath = "a:";
  static String slash = "";
  static int mode;
  static Displayable prevScreen;
  static FileFacade fm;
  static MenuItems fileMenu = new MenuItems();
  static boolean listFailed = false;
  /**
   * Chooses which screen openScreen builds, 1 to 15; the path boxes set it before opening the
   * browser.
   */
  static int nextScreen;

  public FileBrowser()
  {
    super();
    try{if(Platform.getPlatformType()==2){setFullScreenMode(true);}}catch(Exception ex){};
    try{ initCommands();} catch (Exception ex){ex.printStackTrace();}
  }

  public void reloadEntries()
  {
    try
    {
      // A path ending in two slashes loses one, e.g. "e:/pics//" becomes "e:/pics/".
      if (currentPath.endsWith("//")) currentPath = currentPath.substring(0, currentPath.length() - 1);
      slash = "";
      if (currentPath.endsWith(":")) slash = "/";
      listFailed = false;
      // The list is emptied and shown first, so an exception from listDir leaves an empty list
      // rather than the previous folder.
      entries = new String[0];
      folderImages = new Image[0];
      WidgetPainter.initImageList(fileMenu, entries, folderImages, (EditorCanvas.screenHeight - 20) / 18);
      // On 101-pixel-wide screens a bare drive is listed without the added slash.
      if(EditorCanvas.screenWidth==101) entries = FileFacade.listDir(currentPath);
      else entries = FileFacade.listDir(currentPath + slash);
      if (entries!=null)
      {
        folderImages = new Image[entries.length];
      }
      else entries = new String[0];
    }
    catch (Exception ex) {listFailed = true;};
    if (!listFailed)
    {
for (int po = 0; po < entries.length; po++)
      {
        // Trailing slashes on folder names are removed so that labels join cleanly with
        // currentPath and slash; the directory test adds one back.
        if (entries[po].endsWith("/")) entries[po] = entries[po].substring(0, entries[po].length() - 1);
        try
        {
          // A check that throws leaves that entry's icon null, and the loop moves on.
          if (FileFacade.isDirectory(currentPath + slash + entries[po] + "/"))
            folderImages[po] = images[0];
          else if (entries[po].toUpperCase().endsWith(".BMP"))
              folderImages[po] = images[2];
          else if (entries[po].toUpperCase().endsWith(".BMX"))
              folderImages[po] = images[3];
          else if (entries[po].toUpperCase().endsWith(".WBMP"))
              folderImages[po] = images[4];
          else if (entries[po].toUpperCase().endsWith(".GIF"))
              folderImages[po] = images[5];
          else if (entries[po].toUpperCase().endsWith(".PCF"))
              folderImages[po] = images[7];
          else folderImages[po] = images[1];

        }
        catch (Exception ex) {};
      }
    }
    // Visible rows leave 20 pixels for the title and use 18 per row: a 160-pixel screen gives 140
    // / 18 = 7.
    int visibleRows = (EditorCanvas.screenHeight - 20) / 18;
    WidgetPainter.initImageList(fileMenu, entries, folderImages, visibleRows);
  }

private void initCommands() throws Exception
  {
reloadEntries();
addCommand(new Command(UiStrings.getString(346), Command.ITEM, 1));
addCommand(new Command(UiStrings.getString(347), Command.CANCEL, 2));
addCommand(new Command(UiStrings.getString(348), Command.ITEM, 3));
addCommand(new Command(UiStrings.getString(349), Command.ITEM, 4));
addCommand(new Command(UiStrings.getString(350), Command.ITEM, 5));
addCommand(new Command(UiStrings.getString(351), Command.ITEM, 6));
addCommand(new Command(UiStrings.getString(352), Command.ITEM, 7));
setCommandListener(this);
}

  public void showRoots()
     {
      String[] roots = new String[20];
      int rootCount = 0;
      // With file API 2 the roots come from listRoots, and a failure leaves an empty list.
      // Otherwise each of fourteen drive letters and digits is probed by listing it and kept only
      // if that does not throw.
      if (FileFacade.fileApi == 2)
          try
          {
            roots = FileFacade.listRoots();
            rootCount = roots.length;
          }
          catch (IOException ex) {}
      else
      {
        roots = new String[20];
        String[] drivers = new String[]
            {"a", "b", "c", "d", "e", "f", "g", "0", "1", "2", "3", "4", "5", "6"};
        for (int a = 0; a < drivers.length; a++)
        {
          String driv = drivers[a] + ":";
          try
          {
            if(EditorCanvas.screenWidth==101) FileFacade.listDir(driv);
            else FileFacade.listDir(driv + "/");
            roots[rootCount] = driv;
            rootCount++;
          }
          catch(Exception ex){};
        }
      }
      entries = new String[rootCount];
      folderImages = new Image[rootCount];
      for (int l = 0; l < rootCount; l++)
      {
        entries[l] = roots[l];
        folderImages[l] = images[6];
      }
      int visibleRows = (EditorCanvas.screenHeight - 20) / 18;
      WidgetPainter.initImageList(fileMenu, entries, folderImages, visibleRows);
      // The empty path marks the root list for paint, keyPressed and openSelected.
      currentPath = "";
      repaint();
      serviceRepaints();
     }

public void commandAction(Command command, Displayable displayable)
{
// Labels are compared by identity, so a command matches only when getString hands back the same
// String object that was used to build it.
if (command.getLabel() == UiStrings.getString(348))
      {
        pendingPath = currentPath;
        openScreen();
      }
    if (command.getLabel() == UiStrings.getString(350))
      {
        form = new Form(UiStrings.getString(353));
        // The confirm form names the selected entry; its OK label 356 performs the delete below.
        form.append(new StringItem("", UiStrings.getString(354) + fileMenu.labels[WidgetPainter.getImageListSelectedIndex(fileMenu)] + "?"));
        form.addCommand(new Command(UiStrings.getString(355), Command.CANCEL, 1));
        form.addCommand(new Command(UiStrings.getString(356), Command.OK, 2));
        form.setCommandListener(this);
        EditorCanvas.showScreen(form);
      }
    if (command.getLabel() == UiStrings.getString(356))
      {
        try
        {
          new FileFacade();
          // Delete, rename and new folder all build the target from currentPath, slash and the
          // label, then reload and return to prevScreen whether or not the call threw.
          FileFacade.deleteFile(currentPath + slash + fileMenu.labels[WidgetPainter.getImageListSelectedIndex(fileMenu)]);
        }
        catch(Exception ex){};
        reloadEntries();
        EditorCanvas.showScreen(prevScreen);
      }
     if (command.getLabel() == UiStrings.getString(351))
      {
        // The rename box reuses label 357 for its OK command, which the next branch handles.
        textBox = new TextBox(UiStrings.getString(357), "", 255, TextField.ANY);
        textBox.addCommand(new Command(UiStrings.getString(357), Command.OK, 1));
        textBox.addCommand(new Command(UiStrings.getString(358), Command.CANCEL, 2));
        textBox.setString(fileMenu.labels[WidgetPainter.getImageListSelectedIndex(fileMenu)]);
        textBox.setCommandListener(this);
        EditorCanvas.showScreen(textBox);
      }
    if (command.getLabel() == UiStrings.getString(357))
      {
        try
        {
          new FileFacade();
          FileFacade.rename(currentPath + slash + fileMenu.labels[WidgetPainter.getImageListSelectedIndex(fileMenu)], currentPath + slash + textBox.getString());
        }
        catch(Exception ex){};
        reloadEntries();
        EditorCanvas.showScreen(prevScreen);
      }
     if (command.getLabel() == UiStrings.getString(352))
        showRoots();
     // The make-folder text box's OK command; it passes the typed name to makeDirectory.
     if(command.getCommandType()==Command.OK & command.getLabel()==UiStrings.getString(359))
      {
      try
      {
        new FileFacade();
        FileFacade.makeDirectory(currentPath + slash + textBox.getString());
      }
      catch(Exception ex){};
        reloadEntries();
        EditorCanvas.showScreen(prevScreen);
       }
      // Either cancel label, from the text boxes or from the delete form, just reloads and goes
      // back.
      if (command.getLabel() == UiStrings.getString(358) | command.getLabel() == UiStrings.getString(355))
      {
        reloadEntries();
        EditorCanvas.showScreen(prevScreen);
      }
      if(command.getLabel()==UiStrings.getString(349))
      {
        textBox = new TextBox(UiStrings.getString(349), "", 255, TextField.ANY);
        textBox.addCommand(new Command(UiStrings.getString(359), Command.OK, 1));
        textBox.addCommand(new Command(UiStrings.getString(358), Command.CANCEL, 2));
        textBox.setCommandListener(this);
        EditorCanvas.showScreen(textBox);
      }
      if (command.getLabel() == UiStrings.getString(346))
    keyPressed(EditorCanvas.softKeyRight);
     if (command.getLabel() == UiStrings.getString(347))
      {
        // Cancel hands an empty path to the next screen.
        pendingPath = "";
        openScreen();
      }
}

/**
 * Held keys only scroll the list; opening an entry and going up need separate presses.
 */
public void keyRepeated(int keyCode)
  {
    if(WidgetPainter.handleImageListKey(fileMenu, getGameAction(keyCode)))
    {
    repaint();
    serviceRepaints();
    };
  }

public void keyPressed(int keyCode)
  {
    // slash is recomputed because currentPath may have changed since the last reload.
    slash = "";
    if (currentPath.endsWith(":")) slash = "/";
    if(WidgetPainter.handleImageListKey(fileMenu, getGameAction(keyCode)))
    {
    repaint();
    serviceRepaints();
    };
    if((getGameAction(keyCode)==Canvas.RIGHT | keyCode==EditorCanvas.keyFire | keyCode==EditorCanvas.softKeyRight))
      {
openSelected();
repaint();
serviceRepaints();
      }
    // Going back does nothing at the root list. A path of three characters or fewer shows the
    // roots instead: "e:" goes to the roots, while "e:/pics/" goes to "e:".
    if((getGameAction(keyCode)==Canvas.LEFT | keyCode==EditorCanvas.softKeyLeft | keyCode==EditorCanvas.keyEnd) & !currentPath.equals(""))
    {
    if (currentPath.length() > 3)
      {
       goParent();
       repaint();
       serviceRepaints();
      }
      else
       showRoots();
    }
}

  public void openSelected()
  {
     slash = "";
     if (currentPath.endsWith(":")) slash = "/";
    try
      {
        // At the root list the chosen label becomes the path itself, e.g. "e:".
        if (currentPath.equals(""))
         {
          currentPath = fileMenu.labels[WidgetPainter.getImageListSelectedIndex(fileMenu)];
          reloadEntries();
         }
        else
        {
          if (FileFacade.isDirectory(currentPath + slash + fileMenu.labels[WidgetPainter.getImageListSelectedIndex(fileMenu)] + "/"))
            {
              // Folder paths keep their trailing slash, which goParent relies on.
              currentPath = currentPath + slash + fileMenu.labels[WidgetPainter.getImageListSelectedIndex(fileMenu)] + "/";
              reloadEntries();
            }
          else
          {
              // Choosing a file ends browsing: its full path becomes pendingPath for the target
              // screen.
              pendingPath = currentPath + slash + fileMenu.labels[WidgetPainter.getImageListSelectedIndex(fileMenu)];
                openScreen();
          }
          }
      }
            catch (Exception ex) {};
  }

   public void goParent()
  {
    // Trace for "e:/pics/": dropping the last character gives "e:/pics", cutting after the last
    // '/' gives "e:/", and a result ending in ":/" is reduced to "e:".
    currentPath = currentPath.substring(0, currentPath.length() - 1);
              currentPath = currentPath.substring(0, currentPath.lastIndexOf('/') + 1);
              if (currentPath.endsWith(":/")) currentPath = currentPath.charAt(0) + ":";
              reloadEntries();
  }

  public void openScreen()
  {
    // With an empty path, file API 1 defaults to "a:/" and any other API to "0:/"; the else pairs
    // with the inner if.
    if (currentPath.equals(""))
    if (FileFacade.fileApi == 1) currentPath = "a:/";
    else
    currentPath = "0:/";
    if (nextScreen == 1)
      EditorCanvas.showScreen(new OpenBmBox());
    if (nextScreen == 2)
      EditorCanvas.showScreen(new SaveBmBox());
    if (nextScreen == 3)
      EditorCanvas.showScreen(new Import16x64Box());
    if (nextScreen == 4)
      EditorCanvas.showScreen(new Export16x64Box());
    if (nextScreen == 5)
      EditorCanvas.showScreen(new ImportWbmpBox());
    if (nextScreen == 6)
      EditorCanvas.showScreen(new ExportWbmpBox());
    if (nextScreen == 7)
      EditorCanvas.showScreen(new ExportBmp24Box());
    if (nextScreen == 8)
      EditorCanvas.showScreen(new ImportGifBox());
    if (nextScreen == 9)
      EditorCanvas.showScreen(new ExportGifBox());
    if (nextScreen == 10)
      EditorCanvas.showScreen(new FrameEditorCanvas());
    if (nextScreen == 11)
      EditorCanvas.showScreen(new ExportIcoBox());
    if (nextScreen == 12)
      EditorCanvas.showScreen(new ConvertScreen());
    // Target 13 opens no box; it sets EditorCanvas.command to a fixed text and returns to the
    // menu.
    if (nextScreen == 13)
    {
      EditorCanvas.needsRepaint = true;
      EditorCanvas.command = "Выбрали шрифт";
      EditorCanvas.showScreen(MIDlet1.menuScreen);
    }
    if (nextScreen == 14)
               EditorCanvas.showScreen(new BatchImportCanvas());
    if (nextScreen == 15)
      EditorCanvas.showScreen(new ImportImageBox());
  }

protected void paint(Graphics g)
      {
        // Recorded on every paint, so while this browser is shown prevScreen is the browser
        // itself, and the delete, rename and folder screens return here.
        prevScreen = Display.getDisplay(MIDlet1.instance).getCurrent();
        // The root list shows title string 360; a folder shows its path.
        if(currentPath.equals(""))
          WidgetPainter.drawTitleBarWithIcon(g, UiStrings.getString(360), EditorCanvas.titleImage);
        else
          WidgetPainter.drawTitleBarWithIcon(g, currentPath, EditorCanvas.titleImage);
        WidgetPainter.drawImageList(g, fileMenu);
      }

}
