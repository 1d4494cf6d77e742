/*
 * Loads a bitmap font file into memory and uses it to draw or measure strings, painting one filled
 * rectangle per set pixel. loadFont must run first. It reads the whole file, takes the glyph
 * height from the first two bytes and records where each glyph record starts in glyphIndex.
 * measureText, drawText and getLineHeight draw nothing or return 0 until loadFont has set
 * fontLoaded. A character is looked up by its position in asciiCp1251Chars plus 32, after an
 * optional swap of Cyrillic letters through two parallel tables.
 */
package tallavex;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class BitmapFont {
    /**
     * The character at position p has glyph code p + 32; for example, "A" sits at 33 and gives 65.
     */
    static String asciiCp1251Chars = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~ \u0402\u0403\u201a\u0453\u201e\u2026\u2020\u2021\u20ac\u2030\u0409\u2039\u040a\u040c\u040b\u040f\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u0098\u2122\u0459\u203a\u045a\u045c\u045b\u045f\u00a0\u040e\u045e\u0408\u00a4\u0490\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1\u0406\u0456\u0491\u2561\u00b6\u00b7\u0451\u2116\u0454\u00bb\u0458\u0405\u0455\u0457\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";
    static String cyrillicChars = "\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";
    /**
     * transliterate reads this position for position against cyrillicChars.
     */
    static String cyrillicAltChars = "\u0402\u0403\u201a\u0453\u201e\u2026\u0440\u2020\u2021\u20ac\u2030\u0409\u2039\u040a\u040c\u040b\u040f\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u0098\u2122\u0459\u203a\u045a\u045c\u045b\u045f\u00a0\u040e\u045e\u0408\u00a4\u0490\u0441\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f";
    static byte[] fontData;
    /**
     * Byte offset of each glyph record, indexed by code. A value of 0 marks a missing glyph, since
     * records start at offset 2 or later.
     */
    static int[] glyphIndex = new int[256];
    static boolean fontLoaded = false;
    static int fontDataLength = 0;
    static int fontDataSize = 0;
    static int glyphHeight = 0, dataPosition = 0, glyphWidth = 0;

    /**
     * Turns a signed Java byte into the range 0 to 255; for example, −1 becomes 255.
     */
    static int toUnsigned(int value) {
        if(value < 0) value+=256;
        return value;
    }
    
    // Заменяет кириллицу символами из альтернативной таблицы
    static String transliterate(String text) {
        int charPos;
        String result = "";

        for (int pos = 0; pos < text.length(); pos++) {
            // Each one-character substring is searched in cyrillicChars. A hit is replaced by the
            // character at the same position in cyrillicAltChars; any other character is copied
            // unchanged.
            charPos = cyrillicChars.indexOf(text.substring(pos, pos + 1));
            if (charPos != -1) { // если русская, транслитим.
                result += cyrillicAltChars.substring(charPos, charPos + 1);
            } else {
                result += text.substring(pos, pos + 1);
            }
        }

        return result;

    }
    
    // Загружает файл шрифта и строит таблицу смещений глифов
    static void loadFont(String fileName) {
        new FileFacade();
        try {
        	// The returned value serves as the handle passed to fileSize, read and closeFile.
        	fontDataLength = FileFacade.openFile(fileName);
            // Заголовок: высота глифов (2 байта), далее записи глифов
            fontDataSize = FileFacade.fileSize(fontDataLength);
            fontData = new byte[fontDataSize];
            FileFacade.read(fontDataLength, fontData, 0, fontDataSize);
            FileFacade.closeFile(fontDataLength);
            
			// The height is little-endian: bytes 12 and 0 give 12.
			glyphHeight=toUnsigned(fontData[0])+toUnsigned(fontData[1])*256;
            
            dataPosition = 2;
            // Cleared before the walk so that glyphs from an earlier file are forgotten.
            for (int i = 0; i <= 255; i++) glyphIndex[i] = 0;
            // Each record holds the code in byte 0, the pixel width in bytes 2–3, the count of
            // 16-bit words per row in bytes 4–5, then glyphHeight rows of those words. A record is
            // therefore 6 + 2·words·height bytes: with height 12 and one word per row it is 30.
            while ((dataPosition < fontDataSize - 2)) {
                // A later record with the same code replaces the earlier offset.
                glyphIndex[ toUnsigned(fontData[dataPosition]) ] = dataPosition;
                dataPosition += 4;
                glyphWidth = toUnsigned(fontData[dataPosition]) + toUnsigned(fontData[dataPosition + 1]) * 256;
                dataPosition += 2 * glyphWidth * glyphHeight;
                dataPosition += 2;    // offset
            }
            // Reached only after a full read. On IOException the message is printed and fontLoaded
            // keeps its previous value.
            fontLoaded = true;
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }        

    }

    // Возвращает индекс символа
    static int charIndex(String ch) {
        int result = 0;

        // An unknown character gives index 0. It draws and measures as nothing unless the file has
        // a glyph with code 0.
        if (asciiCp1251Chars.indexOf(ch) != -1) {
            result = asciiCp1251Chars.indexOf(ch) + 32;
        }

        return result;
    }


    static boolean isBitSet(int number, int bitPos) {
        // >> binds tighter than &, so this tests bit bitPos of number; for example, (6, 1) gives
        // true.
        return (number >> bitPos & 1) != 0;
    }

    // Возведение в степень
    static int power(int number, int powVal) {
        // Repeated multiplication: power(2, 3) starts at 2 and multiplies twice to reach 8. powVal
        // 0 gives 1, and a negative powVal returns number unchanged.
        int result = number;

        if (powVal == 0) {
            result = 1;
        } else {
            for (int i = 0; i < powVal - 1; i++) {
                result *= number;
            }
        }

        return result;
    }


    // ------------------------
    // Вычисляет ширину строки
    static int measureText(String text, boolean bold, boolean transliterate) {
        int result = 0, index = 0;
        String sTrans;

        // Транслит.
        if (transliterate) {
            sTrans = transliterate(text);
        } else {
            sTrans = text;
        }

        // Получаем ширину строки в пикселях
        if (fontLoaded) {
            for (int lineChar = 0; lineChar < sTrans.length(); lineChar++) {
                // Measuring stops at the first newline, so a multi-line string yields the width of
                // its first line.
                if (sTrans.substring(lineChar, lineChar + 1).equals("\n")) break;

                index = charIndex(sTrans.substring(lineChar, lineChar + 1)); // Индекс символа в массиве глифов
                // Bold adds one pixel per character, even when the glyph is missing.
                if (bold) result++; // добавляем пиксель на жирность
                if (glyphIndex[index] != 0) {
                    // Width comes from record bytes 2–3. For example, "ab" with widths 5 and 6,
                    // measured bold, gives 13; charSpacing is not counted here.
                    result += toUnsigned(fontData[glyphIndex[index]+2])+toUnsigned(fontData[glyphIndex[index]+3])*256;
                }
            }
        }    // End if fontLoaded

        return result;
    }


    // Возвращает высоту строки
    static int getLineHeight() {
        int result = 0;

        if (fontLoaded) {
            // Stays 0 until a font is loaded.
            result = glyphHeight;
        }

        return result;
    }


    // Печать текста на экран
    static void drawText(Graphics canvas, String text, int x, int y, boolean bold, int charSpacing, int lineSpacing, boolean scale2X, boolean transliterate) {
        int posX = x;
        // ------------
        int row = 0, lineChar = 0, index = 0, bitValue = 0, glyphW = 0, rowBytes=0;
        int bold_d = 0;
        int pixelScaleFactor = 1;

        if (scale2X) pixelScaleFactor = 2;
        if (bold) bold_d = 1;

        // ----------------- Транслитерация --------------
        String sTrans;
        if (transliterate) {
            sTrans = transliterate(text);
        } else {
            sTrans = text;
        }

        // ---------------- Печать его ------------------

        if (fontLoaded) {
            for (lineChar = 0; lineChar < sTrans.length(); lineChar++) {

                // ProcessReturnChar;
                if (sTrans.substring(lineChar, lineChar + 1).equals("\n")) {
                    // A newline returns to the starting x and moves down one glyph height plus
                    // lineSpacing, doubled when scaled.
                    posX = x;
                    y += (glyphHeight + lineSpacing) * pixelScaleFactor;
                    continue;
                }

                index = charIndex(sTrans.substring(lineChar, lineChar + 1)); // Индекс символа в массиве глифов

				// Пробегаем все строки глифа
                if (glyphIndex[index] != 0) {
					// Reads the pixel width and the words per row from record bytes 2–5. The words
					// for row r start at offset 6 + r·rowBytes·2.
					glyphW = toUnsigned(fontData[glyphIndex[index]+2])+toUnsigned(fontData[glyphIndex[index]+3]);
					
					rowBytes = toUnsigned(fontData[glyphIndex[index]+4])+toUnsigned(fontData[glyphIndex[index]+5]);
					
					// -------- DrawText -------
                    for (row = 0; row < glyphHeight; row++) {
                        for(int i=0; i<rowBytes;i++) {
							// Bit 0 of each little-endian word is the leftmost of its 16 pixels,
							// so word i, bit b lands at column i·16 + b.
							for (bitValue = 0; bitValue < 16; bitValue++) {
								int fontDByte=toUnsigned(fontData[glyphIndex[index] + row * rowBytes*2 + i*2 + 6])+
											  toUnsigned(fontData[glyphIndex[index] + row * rowBytes*2 + i*2 + 7])*256;
	
								if (isBitSet(fontDByte, bitValue)) {
									if (bold) {
										// Bold paints each pixel two units wide, overlapping its
										// right neighbour.
										canvas.fillRect(posX + (i*16 + bitValue) * pixelScaleFactor, y + row * pixelScaleFactor, 2 * pixelScaleFactor, pixelScaleFactor);
									} else {
										canvas.fillRect(posX + (i*16 + bitValue) * pixelScaleFactor, y + row * pixelScaleFactor, pixelScaleFactor, pixelScaleFactor);
									}
								}
							}
						}
                    }            
                    // A missing glyph draws nothing and does not advance x. Example: width 5,
                    // bold, spacing 1, scaled 2X advances by (5+1+1)·2 = 14.
                    posX += (glyphW + bold_d + charSpacing) * pixelScaleFactor;
                }
            }
        }
    }

}
