/*
 * Draws a small widget toolkit (bevelled boxes, title strips, shadowed and outlined text,
 * tooltips, progress and scroll bars, soft-key labels, radio buttons, check boxes and scrolling
 * lists) onto an MIDP Graphics, and reads text over HTTP. screenWidth and screenHeight must be set
 * before drawing, because title bars, soft keys and lists size themselves from them and reset the
 * clip to them. List state lives in Cursor or MenuItems objects: the init method fills them, the
 * scroll methods move them and the draw methods read them. Downloads follow openConnection,
 * readResponse, then repeated readLine or readChar, then closeConnection. They pass one
 * HttpDownloadState whose failed flag makes every later step skip its work and whose url field
 * carries the error message.
 */
package tallavex;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so the class holds one global drawing and download state rather than
 * per-instance state.
 */
public class WidgetPainter
{
   
  static int keyCodeA = -26;
  static int keyCodeB = -59;
  static int keyCodeC = -60;
  static int keyCodeD = -61;
  static int keyCodeE = -62;
  static int keyCodeF = -12;
  static int keyCodeG = -11;
  static int pendingAction = 0;
  static String emptyText;
  /**
   * Holds the text built by the last readLine or readChar call; each call overwrites it.
   */
  static String readBuffer;
  static int screenWidth;
  static int screenHeight;
  /**
   * Padding that lookupChar puts in front of asciiChars, so that byte values below the ASCII run
   * map to spaces.
   */
  static String space = "                                ";
    
  /**
   * lookupChar places this run after space and before an encoding table, so together with the
   * padding it covers the byte values below the table.
   */
  static String asciiChars = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~ ";
  /**
   * Characters for the upper byte range when lookupChar is called with 1; they are indexed after
   * space and asciiChars.
   */
  static String cp1251Chars = "\u0402\u0403\u201a\u0453\u201e\u2026\u2020\u2021\u20ac\u2030\u0409\u2039\u040a\u040c\u040b\u040f\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u0098\u2122\u0459\u203a\u045a\u045c\u045b\u045f\u00a0\u040e\u045e\u0408\u00a4\u0490\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1\u0406\u0456\u0491\u2561\u00b6\u00b7\u0451\u2116\u0454\u00bb\u0458\u0405\u0455\u0457\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";
  /**
   * Characters for the upper byte range when lookupChar is called with 2, laid out in the same way
   * as cp1251Chars.
   */
  static String koi8Chars = "\u0402\u0403\u201a\u0453\u201e\u2026\u2020\u2021\u20ac\u2030\u0409\u2039\u040a\u040c\u040b\u040f\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u0098\u2122\u0459\u203a\u045a\u045c\u045b\u045f\u00a0\u040e\u045e\u0451\u00a4\u0490\u00a6\u00a7-\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1\u0406\u0401\u0491\u2561\u00b6\u00b7-\u2116\u0454\u00bb\u0458\u0405\u0455\u0457\u044e\u0430\u0431\u0446\u0434\u0435\u0444\u0433\u0445\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u044f\u0440\u0441\u0442\u0443\u0436\u0432\u044c\u044b\u0437\u0448\u044d\u0449\u0447\u044a\u042e\u0410\u0411\u0426\u0414\u0415\u0424\u0413\u0425\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u042f\u0420\u0421\u0422\u0423\u0416\u0412\u042c\u042b\u0417\u0428\u042d\u0429\u0427\u042a";
  
 
  /**
   * The last state created by openConnection; the other protocol methods take the state as a
   * parameter rather than reading this field.
   */
  static HttpDownloadState con;
   
  /**
   * Height of the small bold monospace font (face 0x20, style 1, size 8), used to centre text
   * vertically in the 12-pixel title strips.
   */
  static int getFontHeight() {
    return Font.getFont(0x00000020, 0x00000001, 8).getHeight();
  }
  /**
   * Grey (196,196,196) box; drawBoxColored explains what out selects.
   */
  static void drawBox(Graphics g1, int x1, int y1, int x2, int y2, boolean out) {
    drawBoxColored(g1, x1, y1, x2, y2, out, 196, 196, 196);
  }
  /**
   * With out true, the dark edges go on the top and left and white on the bottom and right, so the
   * box looks sunken. With out false, the light and dark edges swap and a black outer edge is
   * added at x2 and y2, so the box looks raised. The fill covers x1..x2-2 and y1..y2-2 and leaves
   * the last row and column for the edge lines.
   */
  static void drawBoxColored(Graphics g1, int x1, int y1, int x2, int y2, boolean out, int r, int gr, int b) {
    if(out == true) {
      g1.setColor(r, gr, b);
      g1.fillRect(x1, y1, x2 - x1 - 1, y2 - y1 - 1);
      g1.setColor(0, 0, 0);
      g1.drawLine(x1, y1, x2 - 1, y1);
      g1.drawLine(x1, y1, x1, y2 - 1);
      g1.setColor(64, 64, 64);
      g1.drawLine(x1 + 1, y1 + 1, x2 - 1, y1 + 1);
      g1.drawLine(x1 + 1, y1 + 1, x1 + 1, y2 - 1);
      g1.setColor(255, 255, 255);
      g1.drawLine(x2 - 1, y2 - 1, x1 + 1, y2 - 1);
      g1.drawLine(x2 - 1, y2 - 1, x2 - 1, y1 + 1);
    }
    if(out == false) {
      g1.setColor(r, gr, b);
      g1.fillRect(x1, y1, x2 - x1 - 1, y2 - y1 - 1);
      g1.setColor(255, 255, 255);
      g1.drawLine(x1 + 1, y1 + 1, x2 - 1, y1 + 1);
      g1.drawLine(x1 + 1, y1 + 1, x1 + 1, y2 - 1);
      g1.setColor(64, 64, 64);
      // The dark grey inner shadow lies one pixel inside the black outer edge drawn next.
      g1.drawLine(x2, y2 - 1, x1 + 1, y2 - 1);
      g1.drawLine(x2 - 1, y2, x2 - 1, y1 + 1);
      g1.setColor(0, 0, 0);
      g1.drawLine(x2, y2, x1, y2);
      g1.drawLine(x2, y2, x2, y1);
    }
  }
  
  /**
   * Fills the whole screen with a raised grey box and puts a blue 12-pixel strip at its top. The
   * text is centred in the strip, drawn first in grey one pixel down and right as a shadow, then
   * in white.
   */
  static void drawTitleBar(Graphics g1, String text) {
    int x1 = 0;
    int y1 = 0;
    int x2 = screenWidth;
    int y2 = screenHeight;
    // Centres the font in the strip: with a 12-pixel font ofy is -2, so the text top lands at y 3
    // (the strip's top) and its middle at y 9 (the strip's middle).
    int ofy = 4 - getFontHeight() / 2;
    drawBox(g1, x1, y1, x2, y2, false);
    g1.setColor(0, 0, 196);
    // The height argument is y1 + 12, which equals 12 because y1 is 0.
    g1.fillRect(x1 + 3, y1 + 3, x2 - x1 - 5, (y1 + 12) );
    g1.setFont(Font.getFont(0x00000020, 0x00000001, Font.SIZE_SMALL));
    g1.setColor(96, 96, 96);
    // clipRect intersects with the current clip, so long text is cut at the strip's right edge.
    // The clip is reset to the full screen afterwards so that later drawing is not cut.
    g1.clipRect(x1, y1 + 5 + ofy, (screenWidth - x1) - 4, getFontHeight() + 1);
    // Anchor 17 is HCENTER|TOP, so x gives the centre of the text.
    g1.drawString(text, x1 + (x2 - x1) / 2 + 1, y1 + 6 + ofy, 17);
    g1.setColor(0xffffff);
    g1.drawString(text, x1 + (x2 - x1) / 2, y1 + 5 + ofy, 17);
    g1.setClip(0, 0, screenWidth, screenHeight);

  }
  /**
   * Same as drawTitleBar, but the text starts left-aligned at x 14 (anchor 20, LEFT|TOP) to leave
   * room for the icon. The icon is drawn at 4,4 after the clip is reset, so the text clip does not
   * cut it.
   */
  static void drawTitleBarWithIcon(Graphics g1, String text, Image img) {
    int x1 = 0;
    int y1 = 0;
    int x2 = screenWidth;
    int y2 = screenHeight;
    int ofy = 4 - getFontHeight() / 2;
    drawBox(g1, x1, y1, x2, y2, false);
    g1.setColor(0, 0, 196);
    g1.fillRect(x1 + 3, y1 + 3, x2 - x1 - 5, (y1 + 12) );
    g1.setFont(Font.getFont(0x00000020, 0x00000001, Font.SIZE_SMALL));
    g1.setColor(96, 96, 96);
    g1.clipRect(x1 + 14, y1 + 5 + ofy, (screenWidth - x1) - 14 - 3, getFontHeight() + 1);
    g1.drawString(text, x1 + 14 + 1, y1 + 6 + ofy, 20);
    g1.setColor(0xffffff);
    g1.drawString(text, x1 + 14, y1 + 5 + ofy, 20);
    g1.setClip(0, 0, screenWidth, screenHeight);
    g1.drawImage(img, x1 + 4, y1 + 4, 20);
  }
  /**
   * Like drawTitleBarWithIcon but without the full-screen box, so whatever is already on screen
   * stays around the strip.
   */
  static void drawTitleBarIconNoBorder(Graphics g1, String text, Image img) {
    int x1 = 0;
    int y1 = 0;
    int x2 = screenWidth;
    int y2 = screenHeight;
    int ofy = 4 - getFontHeight() / 2;
    g1.setColor(0, 0, 196);
    g1.fillRect(x1 + 3, y1 + 3, x2 - x1 - 5, (y1 + 12) );
    g1.setFont(Font.getFont(0x00000020, 0x00000001, Font.SIZE_SMALL));
    g1.clipRect(x1 + 14, y1 + 5 + ofy, (screenWidth - x1) - 14 - 3, getFontHeight() + 1);
    g1.setColor(96, 96, 96); 
    g1.drawString(text, x1 + 14 + 1, y1 + 6 + ofy, 20);
    g1.setColor(0xffffff);
    g1.drawString(text, x1 + 14, y1 + 5 + ofy, 20);
    g1.setClip(0, 0, screenWidth, screenHeight);
    g1.drawImage(img, x1 + 4, y1 + 4, 20);
  }
  /**
   * Title-bar style for any rectangle: a raised box, a blue 12-pixel strip at its top and centred
   * shadowed text.
   */
  static void drawButtonLabel(Graphics g1, String text, int x1, int y1, int x2, int y2) {
    int ofy = 4 - getFontHeight() / 2;
    drawBox(g1, x1, y1, x2, y2, false);
    g1.setColor(0, 0, 196);
    g1.fillRect(x1 + 3, y1 + 3, x2 - x1 - 5, 12);
    g1.setFont(Font.getFont(0x00000020, 0x00000001, Font.SIZE_SMALL));
    // The clip width is measured to the screen's right edge, not to x2.
    g1.clipRect(x1, y1 + 5 + ofy, (screenWidth - x1) - 4, getFontHeight() + 1);
    g1.setColor(96, 96, 96);
    g1.drawString(text, x1 + (x2 - x1) / 2 + 1, y1 + 6 + ofy, 17);
    g1.setColor(0xffffff);
    g1.drawString(text, x1 + (x2 - x1) / 2, y1 + 5 + ofy, 17);
    g1.setClip(0, 0, screenWidth, screenHeight);
  }
  /**
   * Like drawButtonLabel with an icon at x1+4. No clip is set, so long text can run past x2.
   */
  static void drawButtonWithImage(Graphics g1, String text, int x1, int y1, int x2, int y2, Image img) {
    int ofy = 4 - getFontHeight() / 2;
    drawBox(g1, x1, y1, x2, y2, false);
    g1.setColor(0, 0, 196);
    g1.fillRect(x1 + 3, y1 + 3, x2 - x1 - 5, 12);
    g1.setFont(Font.getFont(0x00000020, 0x00000001, Font.SIZE_SMALL));
    g1.setColor(96, 96, 96);
    g1.drawString(text, x1 + 14 + 1, y1 + 6 + ofy, 20);
    g1.setColor(0xffffff);
    g1.drawString(text, x1 + 14, y1 + 5 + ofy, 20);
    g1.drawImage(img, x1 + 4, y1 + 4, 20);
  }
  /**
   * Draws a box through drawBox and centres text in it. out true shifts the text one pixel right
   * and down, and inner adds a dotted rectangle 3 pixels inside the edges.
   */
  static void drawCenteredLabel(Graphics g1, String text, int x1, int y1, int x2, int y2, boolean out, boolean inner) {
    int ofx = 0;
    if(out == true) ofx = 1;
    int ofy = ofx;
    drawBox(g1, x1, y1, x2, y2, out);
    g1.setColor(0, 0, 0);
    g1.setFont(Font.getFont(0x00000020, 0x00000000, Font.SIZE_SMALL));
    g1.setColor(0, 0, 0);
    // y1 - 5 plus half the height puts the text top 5 pixels above the centre; for example, a
    // 20-pixel box at y1 0 gives a text top at y 5.
    g1.drawString(text, x1 + (x2 - x1) / 2 + ofx, y1 - 5 + (y2 - y1) / 2 + ofy, 17);
    
    if(inner == true) {
      // Stroke style 1 is Graphics.DOTTED. It is set back to SOLID (0) so that later lines come
      // out solid.
      g1.setStrokeStyle(1);
      g1.drawRect(x1 + 3, y1 + 3, x2 - x1 - 6, y2 - y1 - 6);
      g1.setStrokeStyle(0);
    }
  }
  /**
   * w1 is passed to drawString as the anchor, not as a width, here and in the text helpers below.
   */
  static void drawPlainString(Graphics g1, String text, int x1, int y1, int w1) {
    g1.setFont(Font.getFont(0x00000020, 0x00000000, Font.SIZE_SMALL));
    g1.setColor(0, 0, 0);
    g1.drawString(text, x1, y1, w1);
  }
  /**
   * Places each character at x1 + i*ofx, so spacing comes from ofx rather than from glyph widths;
   * ofx 6 puts the third character at x1+12. The optional grey shadow of each character is drawn
   * before it, one pixel down and right.
   */
  static void drawTextRun(Graphics g1, String text, int x1, int y1, int w1, int ofx, boolean bold, boolean shadow) {
    if(bold == true) 
      g1.setFont(Font.getFont(0x00000020, 0x00000001, Font.SIZE_SMALL));
        else g1.setFont(Font.getFont(0x00000020, 0x00000000, Font.SIZE_SMALL));
    for(int i = 0; i < text.length(); i++)  {
      if(shadow == true) {
        g1.setColor(180, 180, 180);
        g1.drawChar(text.charAt(i), x1 + i * ofx + 1, y1 + 1, w1);
      }
      g1.setColor(0, 0, 0);
      g1.drawChar(text.charAt(i), x1 + i * ofx, y1, w1);
    }
  }
  /**
   * Sets the small plain font and hands off to drawShadowedText. drawBoldText, drawText16 and
   * drawBoldText16 differ only in the font they set.
   */
  static void drawSmallText(Graphics g1, String text, int x1, int y1, int w1, int r, int gr, int b, boolean shadow) {
    g1.setFont(Font.getFont(0x00000020, 0x00000000, Font.SIZE_SMALL));
    drawShadowedText(g1, text, x1, y1, w1, r, gr, b, shadow);  
  }
  static void drawBoldText(Graphics g1, String text, int x1, int y1, int w1, int r, int gr, int b, boolean shadow){
    g1.setFont(Font.getFont(0x00000020, 0x00000001, Font.SIZE_SMALL));
    drawShadowedText(g1, text, x1, y1, w1, r, gr, b, shadow);  
    
  }
  static void drawText16(Graphics g1, String text, int x1, int y1, int w1, int r, int gr, int b, boolean shadow)
  {
    g1.setFont(Font.getFont(0x00000020, Font.STYLE_PLAIN, Font.SIZE_LARGE));
    drawShadowedText(g1, text, x1, y1, w1, r, gr, b, shadow);  
  }
  static void drawBoldText16(Graphics g1, String text, int x1, int y1, int w1, int r, int gr, int b, boolean shadow)
  {
    g1.setFont(Font.getFont(0x00000020, Font.STYLE_BOLD, Font.SIZE_LARGE));
    drawShadowedText(g1, text, x1, y1, w1, r, gr, b, shadow);  
  }
  /**
   * Uses the font already set on g1. The grey shadow copy is drawn at +1,+1 first, then the text
   * in the given colour on top.
   */
  static void drawShadowedText(Graphics g1, String text, int x1, int y1, int w1, int r, int gr, int b, boolean shadow) {
    if(shadow == true) {
      g1.setColor(180, 180, 180);
      g1.drawString(text, x1 + 1, y1 + 1, w1);
    }
    g1.setColor(r, gr, b);
    g1.drawString(text, x1, y1, w1);
  }
  /**
   * Sets the font for drawOutlinedText; the three methods after it set bold, large and large bold
   * instead.
   */
  static void drawOutlinedSmall(Graphics g1, String text, int x1, int y1, int w1, int r1, int gr1, int b1, int r2, int gr2, int b2) {
    g1.setFont(Font.getFont(0x00000020, 0x00000000, Font.SIZE_SMALL));
    drawOutlinedText(g1, text, x1, y1, w1, r1, gr1, b1, r2, gr2, b2);
  }
  static void drawOutlinedBold(Graphics g1, String text, int x1, int y1, int w1, int r1, int gr1, int b1, int r2, int gr2, int b2) {
    g1.setFont(Font.getFont(0x00000020, 0x00000001, Font.SIZE_SMALL));
    drawOutlinedText(g1, text, x1, y1, w1, r1, gr1, b1, r2, gr2, b2);
  }
  static void drawOutlinedLarge(Graphics g1, String text, int x1, int y1, int w1, int r1, int gr1, int b1, int r2, int gr2, int b2) {
    g1.setFont(Font.getFont(0x00000020, 0x00000000, Font.SIZE_LARGE));
    drawOutlinedText(g1, text, x1, y1, w1, r1, gr1, b1, r2, gr2, b2);
  }
  static void drawOutlinedLargeBold(Graphics g1, String text, int x1, int y1, int w1, int r1, int gr1, int b1, int r2, int gr2, int b2) {
    g1.setFont(Font.getFont(0x00000020, 0x00000001, Font.SIZE_LARGE));
    drawOutlinedText(g1, text, x1, y1, w1, r1, gr1, b1, r2, gr2, b2);
  }
  /**
   * Draws the text four times, offset one pixel left, right, up and down, in the second colour,
   * then once in place in the first colour. This gives a one-pixel outline.
   */
  static void drawOutlinedText(Graphics g1, String text, int x1, int y1, int w1, int r1, int gr1, int b1, int r2, int gr2, int b2) {
    g1.setColor(r2, gr2, b2);
    g1.drawString(text, x1 + 1, y1, w1);
    g1.drawString(text, x1 - 1, y1, w1);
    g1.drawString(text, x1, y1 - 1, w1);
    g1.drawString(text, x1, y1 + 1, w1);
    g1.setColor(r1, gr1, b1);
    g1.drawString(text, x1, y1, w1);
  }
  /**
   * Draws a box 25 pixels below y1, centred on x1, 6 pixels per character plus 3 wide: 10
   * characters give a 63-pixel box starting at x1-31. in false draws black text on white; in true
   * draws white text on dark blue with a dotted light grey border one pixel smaller.
   */
  static void drawTooltip(Graphics g1, String text, int x1, int y1, boolean in) {
    if(in == false) {
      g1.setColor(255, 255, 255);
      g1.fillRect(x1 - text.length() * 3 - 1, y1 + 25, 3 +text.length() * 6, 12);
      drawPlainString(g1, text, x1, y1 + 25 + 2, 17);
    }
    if(in == true) {
      g1.setColor(0, 0, 128);
      g1.fillRect(x1 - text.length() * 3 - 1, y1 + 25, 3 +text.length() * 6, 12);
      drawSmallText(g1, text, x1, y1 + 25 + 2, 17, 255,255,255, false);
      g1.setColor(196, 196, 196);
      g1.setStrokeStyle(1);
      g1.drawRect(x1 - text.length() * 3 - 1, y1 + 25, 2 +text.length() * 6, 11);
      g1.setStrokeStyle(0);
    }
  }
  /**
   * The image is anchored HCENTER|TOP at x1,y1, so the tooltip from drawTooltip sits centred under
   * it.
   */
  static void drawIconTooltip(Graphics g1, Image img, String text, int x1, int y1, boolean in) {
    g1.drawImage(img, x1, y1, 17);
    drawTooltip(g1, text, x1, y1, in);
  }
  /**
   * The label is value minus half of max, with a plus sign when positive: max 10 and value 7 give
   * +2, value 5 gives 0 and value 3 gives -2.
   */
  static void drawProgressBar(Graphics g1, int x1, int y1, int x2, int y2, int max, int value) {
    g1.setColor(196, 196, 196);
    g1.fillRoundRect(x1, y1, x2 - x1, y2 - y1, 10, 10);
    g1.setColor(64, 64, 64);
    g1.drawRoundRect(x1, y1, x2 - x1, y2 - y1, 10, 10);
    g1.setColor(0, 0, 255);
    // A zero max becomes 1 so the divisions below cannot throw.
    if(max == 0) max = 1;
    // The fill width scales value over the inner width using integer division: inner width 96, max
    // 10 and value 7 give 67 pixels.
    g1.fillRoundRect(x1 + 2, y1 + 2, (x2 - x1 - 4) * value / max, y2 - y1 - 3, 8, 8);
    g1.setColor(60, 60, 60);
    g1.setFont(Font.getFont(0x00000020, 0x00000001, Font.SIZE_SMALL));
    String dot = Integer.toString(value - max / 2);
    if(value - max / 2 > 0) dot = "+"+dot;
    g1.drawString(dot, x1 + (x2 - x1) / 2, y1 + (y2 - y1) / 2 - 3, 17);
  }
  
  // Shared by the progress percentage and the scroll bar thumb size
  static int pass = 0;
  /**
   * Holds the tenths digit of the percentage last shown by drawProgressFraction.
   */
  static int pass2 = 0;
  /**
   * Like drawProgressPercent but with one decimal place and an extra vertical offset ofy for the
   * label. With max 0 the bar stays empty and the label reads 0.0%.
   */
  static void drawProgressFraction(Graphics g1, int x1, int y1, int x2, int y2, int max, int value, int ofy) {
    g1.setColor(196, 196, 196);
    g1.fillRoundRect(x1, y1, x2 - x1, y2 - y1, 10, 10);
    g1.setColor(64, 64, 64);
    g1.drawRoundRect(x1, y1, x2 - x1, y2 - y1, 10, 10);
    g1.setColor(0, 0, 255);
    if(max != 0)
      g1.fillRoundRect(x1 + 2, y1 + 2, (x2 - x1 - 4) * value / max, y2 - y1 - 3, 8, 8);
    g1.setColor(60, 60, 60);
    g1.setFont(Font.getFont(0x00000020, 0x00000001, Font.SIZE_SMALL));
    if(max != 0) {
      pass = value * 100 / max;
      // The percentage times ten, minus the whole percent times ten, leaves the tenths digit:
      // value 1 and max 3 give pass 33 and pass2 333 - 330 = 3, so the label reads 33.3%.
      // value*1000 must fit in an int.
      pass2 = value * 1000 / max;
      pass2 = pass2 - pass * 10;
    } else {
      pass = 0;
      pass2 = 0;
    }
    String dots = Integer.toString(pass) + "." + Integer.toString(pass2) + "%";
    g1.drawString(dots, x1 + (x2 - x1) / 2, ofy + y1 + (y2 - y1) / 2 - 3, 17);
  }
  /**
   * Shows a whole-number percentage: value 1 of max 3 shows 33%.
   */
  static void drawProgressPercent(Graphics g1, int x1, int y1, int x2, int y2, int max, int value) {
    g1.setColor(196, 196, 196);
    g1.fillRoundRect(x1, y1, x2 - x1, y2 - y1, 10, 10);
    g1.setColor(64, 64, 64);
    g1.drawRoundRect(x1, y1, x2 - x1, y2 - y1, 10, 10);
    g1.setColor(0, 0, 255);
    if (max == 0) max = 1;
    g1.fillRoundRect(x1 + 2, y1 + 2, (x2 - x1 - 4) * value / max, y2 - y1 - 3, 8, 8);
    g1.setColor(60, 60, 60);
    g1.setFont(Font.getFont(0x00000020, 0x00000001, Font.SIZE_SMALL));
    String dot = Integer.toString(value * 100 / max)+"%";
    g1.drawString(dot, x1 + (x2 - x1) / 2, y1 + (y2 - y1) / 2 - 3, 17);
  }
  
  /**
   * Shows the raw value instead of a percentage.
   */
  static void drawProgressValue(Graphics g1, int x1, int y1, int x2, int y2, int max, int value) {
    g1.setColor(196, 196, 196);
    g1.fillRoundRect(x1, y1, x2 - x1, y2 - y1, 10, 10);
    g1.setColor(64, 64, 64);
    g1.drawRoundRect(x1, y1, x2 - x1, y2 - y1, 10, 10);
    g1.setColor(0, 0, 255);
    if (max == 0) max = 1;
    g1.fillRoundRect(x1 + 2, y1 + 2, (x2 - x1 - 4) * value / max, y2 - y1 - 3, 8, 8);
    g1.setColor(60, 60, 60);
    g1.setFont(Font.getFont(0x00000020, 0x00000001, Font.SIZE_SMALL));
    String dot = Integer.toString(value);
    g1.drawString(dot, x1 + (x2 - x1) / 2, y1 + (y2 - y1) / 2 - 3, 17);
  }
  
  /**
   * The thumb is as long as the bar is tall, which makes it square.
   */
  static void drawHorizontalBar(Graphics g1, int x1, int y1, int x2, int y2, int max, int current) {
    fillBarHorizontal(g1, x1, y1, x2, y2, max, current, y2 - y1);
  }
  static void drawVerticalBar(Graphics g1, int x1, int y1, int x2, int y2, int max, int current) {
    fillBarVertical(g1, x1, y1 , x2, y2, max, current, x2 - x1);
  }
  /**
   * The thumb length is the track length scaled by w/dev: a 100-pixel track with w 20 and dev 80
   * gives 25 pixels. dev must be non-zero.
   */
  static void drawHorizontalScrollbar(Graphics g1, int x1, int y1, int x2, int y2, int max, int current, int w, int dev) {
    fillBarHorizontal(g1, x1, y1, x2, y2, max, current, (x2 - x1) * w / dev);
  }
  static void drawVerticalScrollbar(Graphics g1, int x1, int y1, int x2, int y2, int max, int current, int w, int dev) {
    fillBarVertical(g1, x1, y1 , x2, y2, max, current, (y2 - y1) * w / dev);
  }
  /**
   * Draws a grey track, then a raised thumb of length w placed (track length - w) * current / max
   * from x1. current 0 puts it at the left end and current equal to max at the right end; x1 0, x2
   * 100, w 20, max 4 and current 2 give a thumb from 40 to 60. With max 0 only the track is drawn.
   */
  static void fillBarHorizontal(Graphics g1, int x1, int y1, int x2, int y2, int max, int current, int w) {
    g1.setColor(128, 128, 128);
    g1.fillRect(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
    g1.setColor(160, 160, 160);
    g1.drawRect(x1, y1, x2 - x1, y2 - y1);
    pass = w;
    if(max != 0)
    drawCenteredLabel(g1, "", x1 + (x2 - x1 - pass) * current / max, y1, x1 + pass + (x2 - x1 - pass) * current / max, y2, false, false);
  }
  /**
   * Vertical counterpart of fillBarHorizontal; the track is shifted one pixel left of the given x
   * range.
   */
  static void fillBarVertical(Graphics g1, int xx1, int y1, int xx2, int y2, int max, int current, int w) {
    int x1 = xx1 - 1;
    int x2 = xx2 - 1;
    g1.setColor(128, 128, 128);
    g1.fillRect(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
    g1.setColor(160, 160, 160);
    g1.drawRect(x1, y1, x2 - x1, y2 - y1);
    pass = w;
    if(max != 0)
    drawCenteredLabel(g1, "", x1, y1 + (y2 - y1 - pass) * current / max, x2, y1 + pass + (y2 - y1 - pass) * current / max, false, false);
  }
  
  
  
  /**
   * Draws a light green 11-pixel strip with a separator line at the bottom of the screen, with
   * text1 at the left and text2 at the right. Each label is black when its flag is true and grey
   * otherwise.
   */
  static void drawSoftKeys(Graphics g1, String text1, boolean b1, String text2, boolean b2) {
    g1.setColor(128, 160, 128);
    g1.drawLine(2, screenHeight - 12 -1, screenWidth - 2 - 1, screenHeight - 12 - 1);
    g1.setColor(196, 255, 196);
    g1.fillRect(2, screenHeight - 12, screenWidth - 4, 11);
    int ofx = 1;
    // On screens 80 pixels tall or less, the text is lifted one pixel off the bottom edge.
    if(screenHeight > 80) ofx = 0;
    // Anchor 36 is LEFT|BOTTOM and 40 is RIGHT|BOTTOM, so text1 hangs from the left corner and
    // text2 from the right, both aligned to the bottom.
    if(b1 == true) 
      drawSmallText(g1, text1, 3 + 1, screenHeight - ofx, 20 + 16, 0, 0, 0, false);
      else drawSmallText(g1, text1, 3 + 1, screenHeight - ofx, 20 + 16, 160, 160, 160, false);
    if(b2 == true) 
      drawSmallText(g1, text2, screenWidth - 5, screenHeight - ofx, 20 + 20, 0, 0, 0, false);
      else drawSmallText(g1, text2, screenWidth - 5, screenHeight - ofx, 20 + 20, 160, 160, 160, false);
  }
  /**
   * Same labels as drawSoftKeys, but with a grey shadow and without the strip or separator, so the
   * existing background shows through. The font is the small plain one.
   */
  static void drawSoftKeysBold(Graphics g1, String text1, boolean b1, String text2, boolean b2) {
    int ofx = 1;
    if(screenHeight > 80) ofx = 0;
    if(b1 == true) 
      drawSmallText(g1, text1, 3 + 1, screenHeight - ofx, 20 + 16, 0, 0, 0, true);
      else drawSmallText(g1, text1, 3 + 1, screenHeight - ofx, 20 + 16, 160, 160, 160, true);
    if(b2 == true) 
      drawSmallText(g1, text2, screenWidth - 5, screenHeight - ofx, 20 + 20, 0, 0, 0, true);
      else drawSmallText(g1, text2, screenWidth - 5, screenHeight - ofx, 20 + 20, 160, 160, 160, true);
  }
  /**
   * Three-label variant of drawSoftKeys that adds a centre label at screenWidth/2.
   */
  static void drawSoftKeysThree(Graphics g1, String text1, boolean b1, 
    String text2, boolean b2, String text3, boolean b3) {
    g1.setColor(128, 160, 128);
    g1.drawLine(2, screenHeight - 12 -1, screenWidth - 2 - 1, screenHeight - 12 - 1);
    g1.setColor(196, 255, 196);
    g1.fillRect(2, screenHeight - 12, screenWidth - 4, 11);
    int ofx = 1;
    if(screenHeight > 80) ofx = 0;
    if(b1 == true) 
      drawSmallText(g1, text1, 3 + 1, screenHeight - ofx, 20 + 16, 0, 0, 0, false);
       else drawSmallText(g1, text1, 3 + 1, screenHeight - ofx, 20 + 16, 160, 160, 160, false);
    // Anchor 33 is HCENTER|BOTTOM.
    if(b2 == true) 
      drawSmallText(g1, text2, screenWidth/2, screenHeight - ofx, 17 + 16, 0, 0, 0, false);
      else drawSmallText(g1, text2, screenWidth/2, screenHeight - ofx, 17 + 16, 160, 160, 160, false);
    if(b3 == true) 
      drawSmallText(g1, text3, screenWidth - 5, screenHeight - ofx, 20 + 20, 0, 0, 0, false);
       else drawSmallText(g1, text3, screenWidth - 5, screenHeight - ofx, 20 + 20, 160, 160, 160, false);
  }
  /**
   * Draws an 11-pixel round button for a sunken look: a white disc, a white lower-right half ring
   * (arc starting at 225 degrees), and grey and dark grey upper-left half rings (starting at 45
   * degrees). When selected, a 3-pixel black dot is added in the centre.
   */
  static void drawRadioButton(Graphics g1, int x1, int y1, boolean selected) {
    g1.setColor(255, 255, 255);
    g1.fillArc(x1 + 2, y1 + 2, 7, 7, 0, 359);
    g1.setColor(255, 255, 255);
    g1.drawArc(x1, y1, 10, 10, 45 + 180, 180);
    g1.setColor(128, 128, 128);
    g1.drawArc(x1, y1, 10, 10, 45, 180);
    g1.fillRect(x1 + 2, y1 + 2, 1, 1);
    g1.setColor(64, 64, 64);
    g1.drawArc(x1 + 1, y1 + 1, 8, 8, 45, 180);
    if(selected == true) {
      g1.setColor(0, 0, 0);
      g1.fillArc(x1 + 2 + 2, y1 + 2 + 2, 3, 3, 0, 359);
    }
  }
  /**
   * The label sits 12 pixels right of the button and has a grey shadow.
   */
  static void drawRadioItem(Graphics g1, String text, int x1, int y1, boolean selected) {
    drawRadioButton(g1, x1, y1, selected);
    drawSmallText(g1, text, x1 + 12, y1 + 1, 20, 0,0,0, true);
  }
  /**
   * Draws a sunken 11-pixel box with a white 7-pixel interior. The tick is two pairs of parallel
   * lines one pixel apart, giving a two-pixel-thick check mark.
   */
  static void drawCheckBox(Graphics g1, int x1, int y1, boolean selected) {
    drawBox(g1, x1, y1, x1 + 11, y1 + 11, true);
    g1.setColor(255, 255, 255);
    g1.fillRect(x1 + 2, y1 + 2, 7, 7);
    if(selected == true) {
      g1.setColor(0, 0, 0);
      g1.drawLine(x1 + 2 + 1, y1 + 4 + 2, x1 + 2 + 2, y1 + 5 + 2);
      g1.drawLine(x1 + 2 + 1, y1 + 3 + 2, x1 + 2 + 2, y1 + 4 + 2);
      g1.drawLine(x1 + 2 + 2, y1 + 5 + 2, x1 + 2 + 5, y1 + 2 + 2);
      g1.drawLine(x1 + 2 + 2, y1 + 4 + 2, x1 + 2 + 5, y1 + 1 + 2);
    }
  }
  static void drawCheckItem(Graphics g1, String text, int x1, int y1, boolean selected) {
    drawCheckBox(g1, x1, y1, selected);
    drawSmallText(g1, text, x1 + 12, y1 + 1, 20, 0, 0, 0, true);
  }
  /* #######################################################
   Вертикальный список
   ####################################################### */
  static void scrollListNext(Cursor cur) {
  // While the index posX + posY is below the last item, the highlight moves down, or the window
  // scrolls by raising posX if the highlight is already on the bottom visible row (selected - 1).
  // On the last item both reset to 0, wrapping to the top. For example, with count 5 and selected
  // 3, posX 0 and posY 2 become posX 1 and posY 2, index 3.
  if(cur.posY + cur.posX < cur.count - 1) {
   if(cur.posY == cur.selected - 1) cur.posX = cur.posX + 1;
    else cur.posY = cur.posY + 1;
  } else { cur.posX = 0; cur.posY = 0; }
  }
  static void scrollListPrevious(Cursor cur) {
  // At index 0 this wraps to the last item. When count is at least selected, the highlight goes to
  // the bottom row and posX to count - selected: count 5 and selected 3 give posY 2, posX 2, index
  // 4. A shorter list puts the highlight on its last row with posX 0. Otherwise the highlight
  // moves up, or the window scrolls up when the highlight is on the top row.
  if(cur.posY + cur.posX > 0) {
   if(cur.posY == 0) cur.posX--;
    else cur.posY--;
  } else 
   if(cur.count > cur.selected - 1) {
     cur.posY = cur.selected - 1;
     cur.posX = cur.count - cur.selected;
   } else { cur.posY = cur.count - 1; cur.posX = 0; }
  }
  /**
   * posX is the first visible item and posY the highlighted row, so their sum is the item index.
   */
  static int getListSelectedIndex(Cursor cur) {
    return (cur.posX + cur.posY);
  }
  /**
   * Copies the list into cur.items, so later changes to the passed array do not show. select is
   * stored in cur.selected, which the other list methods use as the number of visible rows. The
   * position resets to the first item.
   */
  static void initList(Cursor cur, String[] list, int select) {
    cur.count = list.length;
    cur.selected = select;
    cur.posX = 0;
    cur.posY = 0;
    cur.items = new String[list.length];
    for(int i = 0; i < cur.count; i++) 
      cur.items[i] = list[i];
  }
  
  
  /**
   * Draws the framed list at y 16 with 12-pixel rows: a scroll bar on the right whose thumb tracks
   * the item index over count - 1, the highlighted row, then the visible items starting from posX.
   */
  static void drawList(Graphics g1, Cursor cur) {
    int listHeight = 12;
    g1.setColor(160, 160, 160);
    g1.drawRect(3, 16, screenWidth - 10, 1 + cur.selected * listHeight);
    drawVerticalBar(g1, screenWidth - 6, 16, screenWidth - 2, 17 + cur.selected * listHeight, cur.count - 1, cur.posX + cur.posY);
    g1.setColor(255, 255, 255);
    g1.fillRect(4, 17, screenWidth - 11, cur.selected * listHeight);
    if(cur.count > 0) {
    g1.setColor(196, 196, 255);
    g1.fillRoundRect(5, 17 + listHeight * cur.posY, screenWidth - 13, listHeight, 5, 5);
    g1.setColor(128, 128, 255);
    g1.drawRoundRect(5, 17 + listHeight * cur.posY, screenWidth - 14, listHeight - 1, 5, 5);
    // The clip keeps the text inside the frame until it is reset at the end.
    g1.clipRect(4, 17, screenWidth - 13, cur.selected * listHeight);
    // The highlighted item is drawn first in light grey, one pixel right and down of where the
    // black pass below draws it, so it serves as that item's shadow.
    drawSmallText(g1, cur.items[cur.posX + cur.posY], 3 + 3 + 1, 15 + 2 + listHeight * cur.posY + 2, 20, 180, 180, 180, false);
    }
    for(int i = 0; i < cur.selected; i++) {
      // Rows past the last item stay blank when the list is shorter than the window.
      if(cur.posX + i < cur.count) 
        drawSmallText(g1, cur.items[cur.posX + i], 3 + 3, 15 + 2 + listHeight * i + 1, 20, 0, 0, 0, false);
    }
    g1.setClip(0, 0, screenWidth, screenHeight);
  }
  /**
   * Key 1 moves back and key 6 moves forward. Any other key returns false so that the caller can
   * handle it.
   */
  static boolean handleListKey(Cursor cur, int key) {
    boolean used = false;
    if(key == 1) { 
      scrollListPrevious(cur); 
      used = true; 
    }
    if(key == 6) { 
      scrollListNext(cur); 
      used = true; 
    }
    return used;
  }
  /* #######################################################
   Вертикальный список с иконками
   ####################################################### */
  static void scrollImageListNext(MenuItems mi) {
  // Same scrolling as scrollListNext, on MenuItems: spacing is the item count, cursor the visible
  // row count, widthPx the first visible item and heightPx the highlighted row.
  if(mi.heightPx + mi.widthPx < mi.spacing - 1) {
    if(mi.heightPx == mi.cursor - 1) mi.widthPx = mi.widthPx + 1;
     else mi.heightPx = mi.heightPx + 1;
  } else { mi.widthPx = 0; mi.heightPx = 0; }
  }
  static void scrollImageListPrevious(MenuItems mi) {
  // Mirror of scrollListPrevious, with the same wrap to the last item.
  if(mi.heightPx + mi.widthPx > 0) {
   if(mi.heightPx == 0) mi.widthPx--;
    else mi.heightPx--;
  } else 
   if(mi.spacing > mi.cursor - 1) {
      mi.heightPx = mi.cursor - 1;
      mi.widthPx = mi.spacing - mi.cursor;
   } else { mi.heightPx = mi.spacing - 1; mi.widthPx = 0; }
  }
  static int getImageListSelectedIndex(MenuItems mi) {
    return mi.widthPx + mi.heightPx;
  }
  /**
   * ico must have at least as many entries as list; both are copied into mi.
   */
  static void initImageList(MenuItems mi, String[] list, Image[] ico, int s) {
    mi.spacing = list.length;
    mi.cursor = s;
    mi.widthPx = 0;
    mi.heightPx = 0;
    mi.labels = new String[list.length];
    for(int i = 0; i < mi.spacing; i++)
      mi.labels[i] = list[i];
    mi.icons = new Image[list.length];
    for(int i = 0; i < mi.spacing; i++)
      mi.icons[i] = ico[i];
  }
  /**
   * Same layout as drawList, with 18-pixel rows, an icon at x 6 on each row and the label at x 23.
   */
  static void drawImageList(Graphics g1, MenuItems menu) {
    int listHeight = 18;
    g1.setColor(160, 160, 160);
    g1.drawRect(3, 16, screenWidth - 10, 1 + menu.cursor * listHeight);
    drawVerticalBar(g1, screenWidth - 6, 16, screenWidth - 2, 17 + menu.cursor * listHeight, menu.spacing - 1, menu.widthPx + menu.heightPx);
    g1.setColor(255, 255, 255);
    g1.fillRect(4, 17, screenWidth - 11, menu.cursor * listHeight);
    if(menu.spacing > 0) {
      g1.setColor(196, 196, 255);
      g1.fillRoundRect(5, 17 + listHeight * menu.heightPx, screenWidth - 13, listHeight, 5, 5);
      g1.setColor(128, 128, 255);
      g1.drawRoundRect(5, 17 + listHeight * menu.heightPx, screenWidth - 14, listHeight - 1, 5, 5);
      g1.clipRect(4, 17, screenWidth - 13, menu.cursor * listHeight);
      // A grey copy of the highlighted label, one pixel right and down of the black copy drawn in
      // the loop, acts as its shadow.
      drawSmallText(g1, menu.labels[menu.widthPx + menu.heightPx], 14 + 10, 21 + 1 + listHeight * menu.heightPx, 20, 180, 180, 180, false);
    }
    for(int i = 0; i < menu.cursor; i++) {
      if(menu.widthPx + i < menu.spacing) {
      g1.drawImage(menu.icons[menu.widthPx + i], 3 + 3, 15 + 2 + listHeight * i + 1, 20);
      drawSmallText(g1, menu.labels[menu.widthPx + i], 14 + 9, 21 + i * listHeight, 20, 0, 0, 0, false);
      }
    }
    g1.setClip(0, 0, screenWidth, screenHeight);
  }
  /**
   * Same key handling as handleListKey.
   */
  static boolean handleImageListKey(MenuItems mi, int key) {
    boolean used = false;
    if(key == 1) { 
      scrollImageListPrevious(mi); 
      used = true; 
    }
    if(key == 6) { 
      scrollImageListNext(mi); 
      used = true; 
    }
    return used;
  }

  /*#########################
    Протокол
    #########################*/  
  
  static String Htype;
  /**
   * A failed open is reported through failed and the message kept in url. No exception reaches
   * the caller.
   */
  static HttpDownloadState openConnection(String url) {
    // The new state is also stored in the static con field.
    con = new HttpDownloadState();
    con.connection = null;
    con.stream = null;
    con.failed = false;
    // url starts empty and is replaced by an error message if the open fails.
    con.url = "";
    try {
      con.connection = (HttpConnection)Connector.open(url);
    } catch (Exception e) {
      con.failed = true;
      con.url = "Нет соединения";
    }
    return con;
  }
  /**
   * Runs three stages in order, each skipped once failed is set, so url keeps the message of the
   * first failure. The stages read the status code, reject anything but 200, then open the input
   * stream and store the content type in Htype.
   */
  static HttpDownloadState readResponse(HttpDownloadState con) {
    // -1 remains when the response code is never read.
    con.state = -1;
    
    if(!con.failed)
      try {
        con.state = con.connection.getResponseCode();
      } catch (Exception ex) {
        con.failed = true;
        con.url = "Нет ответа";
      }
    if(!con.failed) {
      if(con.state != HttpConnection.HTTP_OK) {
        con.failed = true;
        con.url = "Ошибка HTTP: "+Integer.toString(con.state);
      }
    }
    if(!con.failed)
      try {
        con.stream = con.connection.openInputStream();
        Htype = con.connection.getType();
        // readLine and readChar later pass totalLength to lookupChar as the encoding selector, so
        // 1 makes them use cp1251Chars.
        con.totalLength = 1;
      } catch (Exception ex) {
        con.failed = true;
        con.url = "Нет доступа";
      }
    return con;
  }
  
  
  
    // Maps a byte to a character: 1 selects the CP1251 table, 2 the KOI8 table
    public static String lookupChar(int ch, int ENC) {
      // Returns "" for any other ENC. Each call builds space, asciiChars and the chosen table into
      // one string and cuts out the character at index ch, so ch must be below that string's
      // length.
      String out = "";
      if(ENC == 1)
        out = (new StringBuffer(space).append(asciiChars).append(cp1251Chars)).toString().substring(ch, ch + 1);
      if(ENC == 2)
        out = (new StringBuffer(space).append(asciiChars).append(koi8Chars)).toString().substring(ch, ch + 1);
      return out;
    }  
    /**
     * Holds the last byte read by readLine.
     */
    static int cur = 0;
    static int cc = 0;
    /**
     * Reads up to a newline or the end of the stream. The newline is not included, while a
     * preceding '\r' is kept. A read error sets failed, and later calls then return "".
     */
    static String readLine(HttpDownloadState con) {
      readBuffer  =  "";
      if(!con.failed)
        try {
          // The non-short-circuit & still evaluates the assignment to cur first, so both tests see
          // the new byte. The loop ends on end of stream or newline, and end of stream with
          // nothing read returns "", the same as an empty line.
          while  (((cur  =  con.stream.read())  !=  -1) & (cur != '\n'))  {
            readBuffer += lookupChar(cur, con.totalLength);
          }
        }  catch  (Exception ioe)
        {
          con.failed = true;
          con.url  =  "Обрыв связи";
        }
      return readBuffer;
    }
    /**
     * Reads one byte. A newline and end of stream both give "", so the return value alone does not
     * tell them apart.
     */
    static String readChar(HttpDownloadState con) {
      readBuffer  =  "";
      if(!con.failed)
        try {
          if(((cc = con.stream.read()) != -1) & (cc != '\n')) {
            readBuffer = lookupChar(cc, con.totalLength);
          }
        }  catch  (Exception ioe)
        {
          con.failed = true;
          con.url  =  "Обрыв связи";
        }
      return readBuffer;
    }

    /**
     * Closes the stream before the connection and ignores errors from either. Null fields are
     * skipped, so this can follow a failed openConnection.
     */
    static void closeConnection(HttpDownloadState con) {
      if(con.stream != null)
        try {
          con.stream.close();
        } catch (Exception e) {}
      if(con.connection != null)
        try {
          con.connection.close();
        } catch(Exception e) {}
    }

  
  
  
}
