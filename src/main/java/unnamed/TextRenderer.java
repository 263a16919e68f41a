/*
 * Draws text with three bitmap fonts, held in a static array and loaded the first time each is
 * selected; fontIndex is a shared current font that the drawing and measuring code reads and
 * changes. drawText and drawTextSpaced wrap text into lines no wider than maxWidth through
 * drawWrapped, which hands each line to drawLine; drawLine places the line through alignOffset and
 * paints each glyph either as an outlined system-font string or as a region of the font image. A
 * '^' toggles between fonts 0 and 1, and a backslash followed by 'n' forces a new line; measuring
 * and drawing both follow these, so the current font may be left changed after a draw.
 * drawThrottled draws only for the first 600 ms of each blink cycle, which makes the text blink.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
   /**
    * Start of the current blink cycle, read and reset only by drawThrottled.
    */
   private long blinkTime;
   /**
    * Slots 0 and 1 are the text fonts that '^' toggles between; slot 2 holds only digits and a
    * colon.
    */
   public static BitmapFont[] fonts = new BitmapFont[3];
   /**
    * Static, so a font chosen through one renderer is the current font for every other renderer
    * too.
    */
   public static int fontIndex;

    public TextRenderer(int i){
        selectFont(i);
        blinkTime=BrainGameCanvas.frameTime;
    }

   /**
    * Calls BitmapFont.releaseShared once for each loaded slot; the slots themselves are left set,
    * and unloadFont is the method that empties one.
    */
   public static void releaseAll() {
      if(fonts != null) {
         for(int index = 0; index < fonts.length; ++index) {
            if(fonts[index] != null) {
               BitmapFont.releaseShared();
            }
         }
      }

   }


    /**
     * Makes font i current and loads it on first use; i must be 0 to 2 or the array access throws.
     */
    public static void selectFont(int i) {
   	 fontIndex=i;
        if(fonts[fontIndex] == null) {
	   loadFont(i);
    	}
    }
    /**
     * Builds font i only when its slot is empty; fonts 0 and 1 use the same character set and
     * metrics with different images, and any other i leaves the array unchanged.
     */
    public static void loadFont(int i) {
        switch(i) {
            case 0:
            	if(fonts[0] == null) {
	       	   fonts[0] = new BitmapFont("/fontPrimary.png", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00a9\u00cc\u00cd\u00ce\u00cf\u00d0\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00dd\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00fd!\"#$%&'()*+,-./0123456789:;<=>?\u00bf\u00a1\u0410\u0411\u0412\u0413\u0414\u0415\u00cb\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u00eb\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f\u00df\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c", Tables.textFontMetrics[0], Tables.textFontMetrics[1], Tables.textFontMetrics[2], Tables.textFontMetrics[3], Tables.textFontTrims, Tables.textFontMetrics[4], Tables.textFontMetrics[6], Tables.textFontMetrics[6]);
	        }
               break;
           case 1:
              if(fonts[1] == null) {
	          fonts[1] = new BitmapFont("/fontSecondary.png", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00a9\u00cc\u00cd\u00ce\u00cf\u00d0\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00dd\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00fd!\"#$%&'()*+,-./0123456789:;<=>?\u00bf\u00a1\u0410\u0411\u0412\u0413\u0414\u0415\u00cb\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u00eb\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f\u00df\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c", Tables.textFontMetrics[0], Tables.textFontMetrics[1], Tables.textFontMetrics[2], Tables.textFontMetrics[3], Tables.textFontTrims, Tables.textFontMetrics[4], Tables.textFontMetrics[6], Tables.textFontMetrics[6]);
               }
              break;
           case 2:
	      if(fonts[2] == null) {
                fonts[2] = new BitmapFont("/digits_score.png", "0123456789:", Tables.digitFontMetrics[0], Tables.digitFontMetrics[1], Tables.digitFontMetrics[2], Tables.digitFontMetrics[3], Tables.digitFontTrims, Tables.digitFontMetrics[4], Tables.digitFontMetrics[6], Tables.digitFontMetrics[6]);
               }
	     break;
		}
	}

   /**
    * Releases the font and empties its slot, so the next selectFont of this index loads it again.
    */
   public static void unloadFont(int index) {
      if(fonts[index] != null) {
         TextRenderer.fonts[index].release();
         fonts[index] = null;
         System.gc();
      }

   }

   /**
    * Draws every line with no highlight and returns the y just below the last line.
    */
   public final int drawText(Graphics g, String text, int x, int y, int anchor, int maxWidth, int lineSpacing) {
      return this.drawWrapped(g, text, x, y, anchor, maxWidth, lineSpacing, -1, -1, -1);
   }

    /**
     * highlight reaches drawLine: 0 selects the system spacing and left offsets, and 1 adds the
     * font's top offset to each glyph.
     */
    public final int drawTextSpaced(Graphics g, String text, int x, int y, int anchor, int width, int lineSpacing, int highlight) {
        return this.drawWrapped(g, text, x, y, anchor, width, lineSpacing, highlight, -1, -1);
    }

   /**
    * Returns the y after the last line handled. Lines before fromLine are measured and still
    * advance y but are not drawn, and a line past toLine returns at once. Null text is replaced by
    * a fixed placeholder word, and any exception ends the loop and returns the y reached so far.
    */
   private int drawWrapped(Graphics g, String text, int x, int y, int anchor, int maxWidth, int lineSpacing, int highlight, int fromLine, int toLine) {
      int lineWidth = x;
      boolean oversizedWord = false;
      int lineBreak = 0;
      int pos = 0;
      if(text == null) {
         text = "vacio";
      }

      int lineIndex = 0;
      int lineY = y;

      try {
         while(pos < text.length()) {
            String line = "";
            // Measuring follows the '^' toggles; the line is drawn from the font it began in.
            int lineFont = fontIndex;
            lineWidth = 0;
            int spaceCntr = 0;

            // Leading spaces are dropped so a wrapped line does not start with a gap.
            while(pos <= text.length() && text.charAt(pos) == 32) {
               ++pos;
            }

            // Builds one output line word by word until the width is used up, the text ends, or a
            // "\n" sequence forces a break (lineBreak becomes 1).
            while(pos < text.length() && lineWidth <= maxWidth && lineBreak == 0) {
               String word = "";
               int wordWidth;
               int wordStart;
               // Remembers where the word began, its '^' included, so it can be pushed back to the
               // next line if it does not fit.
               wordStart = pos;
               // '^' toggles between the primary and secondary font
               if(text.charAt(pos) == 94) {
                  word = word + "^";
                  if(fontIndex == 1) {
                     selectFont(0);
                  } else {
                     selectFont(1);
                  }

                  ++pos;
               } else if(text.charAt(pos) == 92 && pos + 1 < text.length() && text.charAt(pos + 1) == 110) {
                  // A break at the start of a word ends the current line before the word.
                  pos += 2;
                  lineBreak = 1;
               }

               wordWidth = 0;

               // Reads one word up to a space or a break; '^' stays in the word so drawLine
               // repeats the font toggle when it draws the line.
               while(pos < text.length() && text.charAt(pos) != 32 && lineBreak == 0) {
                  if(text.charAt(pos) == 92 && pos + 1 < text.length() && text.charAt(pos + 1) == 110) {
                     pos += 2;
                     lineBreak = 1;
                  } else if(text.charAt(pos) == 94) {
                     if(fontIndex == 1) {
                        selectFont(0);
                     } else {
                        selectFont(1);
                     }

                     word = word + "^";
                     ++pos;
                  } else {
                     wordWidth += fonts[fontIndex].charWidth(text.charAt(pos));
                     if(text.charAt(pos) != 32) {
                         wordWidth+=fonts[fontIndex].charSpacing;
                     } else {
                        ++spaceCntr;
                     }

                     word = word + "" + text.charAt(pos);
                     ++pos;
                  }
               }

               // A word with no spaces that alone is wider than maxWidth is marked oversized.
               if(spaceCntr == 0 && wordWidth > maxWidth) {
                  oversizedWord = true;
               }

               // The space after a word is counted into its width and consumed.
               if(pos < text.length() && text.charAt(pos) == 32) {
                  wordWidth += fonts[fontIndex].spaceWidth;
                  ++pos;
               }

               lineWidth += wordWidth;
               // Example: maxWidth 100, 40 used, a word of 30 including its space gives 70, so the
               // word is kept and lineWidth becomes 70 plus spaceWidth.
               if(lineWidth <= maxWidth) {
                  line = line + word;
                  line = line + " ";
                  lineWidth += fonts[fontIndex].spaceWidth;
               } else if(wordWidth > maxWidth) {
                  // An oversized word is put on the line whole and ends it, so the text moves on
                  // even though that line is drawn wider than maxWidth; the flag is then flipped
                  // back.
                  if(oversizedWord) {
                     line = line + word;
                  } else {
                     pos = wordStart;
                  }

                  oversizedWord = !oversizedWord;
                  lineBreak = 1;
               } else {
                  // The word does not fit, so pos rewinds to its start and it opens the next line.
                  pos = wordStart;
                  lineBreak = 1;
               }
            }

            int linesPrinted = 1;
            if(lineIndex >= fromLine) {
               if(toLine != -1 && lineIndex > toLine) {
                  return lineY;
               }

               // Measuring moved the current font through '^' toggles, so the font the line began
               // in is restored before drawing.
               selectFont(lineFont);
               linesPrinted = this.drawLine(g, line, x, lineY, anchor, highlight);
            }

            // Each counted line advances by font height plus lineSpacing; with height 12 and
            // spacing 2 a line with one embedded break moves y by 28.
            lineY += linesPrinted * (fonts[fontIndex].getHeight() + lineSpacing);
            lineBreak = 0;
            ++lineIndex;
         }
      } catch (Exception e) {
      }

      return lineY;
   }

   public final int drawTextAligned(Graphics g, String text, int x, int y, int anchor) {
      return this.drawLine(g, text, x, y, anchor, -1);
   }

    /**
     * Returns the number of lines drawn, counting embedded breaks, and returns early once a glyph
     * would pass x 352.
     */
    public final int drawLine(Graphics g, String text, int x, int y, int anchor, int highlight) {
      int lineCount = 1;
      int startX = x;
      x = this.alignOffset(text, anchor, startX, highlight);
      if(fonts[fontIndex].hasFont()) {
         g.setFont(fonts[fontIndex].systemFont);
      }

       for(int currPos = 0; currPos < text.length(); ++currPos) {
       char currChar = text.charAt(currPos);
       int length = text.length();
       if(currChar == 94) {
            if(fontIndex == 1) {
               selectFont(0);
            } else {
               selectFont(1);
            }
         } else if(currChar == 92 && currPos + 1 < length && text.charAt(currPos + 1) == 110) {
            // After the break the rest of the text is aligned again; for "ab\ncd" at the backslash
            // (index 2), currPos goes to 4, back to 3, and the loop step lands on 'c' at 4.
            y += fonts[fontIndex].lineAdvance();
            currPos += 2;

            x = this.alignOffset(text.substring(currPos), anchor, startX, highlight);
            --currPos;
            ++lineCount;
         } else if(currChar == 32) {
             x += fonts[fontIndex].spaceWidth;
         } else if(fonts[fontIndex].hasFont()) {
            int actCharWidth = fonts[fontIndex].charWidth(currChar);
            // Glyphs whose right edge is not past x 0 are not drawn but still advance x.
            if(actCharWidth != 0 && fonts[fontIndex].charWidth(currChar) + x > 0) {
               if(fonts[fontIndex].charWidth(currChar) + x > 352) {
                  return lineCount;
               }

               int glyphOffset=0;
               int baseY = y + 0;
               // Only when highlight is 1 do glyphs get the font's top offset, with a different value
               // for the first character.
               if(highlight == 1) {
                  glyphOffset = fonts[fontIndex].topOffset(currPos == 0);
               }

               // black outline, then the character in the font colour
               g.setColor(0);
               g.drawString("" + currChar, x - 1, glyphOffset+baseY, 0);
               g.drawString("" + currChar, x + 1, glyphOffset+baseY, 0);
               g.drawString("" + currChar, x, glyphOffset+baseY+1, 0);
               g.drawString("" + currChar, x, glyphOffset+baseY-1, 0);
               g.setColor(fonts[fontIndex].textColor);
               g.drawString("" + currChar, x, glyphOffset+baseY, 0);
               g.setColor(0);
            }

             // Advance past the character, or by a space width when it has none
            x += actCharWidth != 0?fonts[fontIndex].charWidth(currChar):fonts[fontIndex].spaceWidth;
            // Extra gap after each glyph: systemCharSpacing when highlight is 0, otherwise
            // charSpacing.
            x += highlight == 0?fonts[fontIndex].systemCharSpacing:fonts[fontIndex].charSpacing;
         } else {
            // Draw using an image
            int[] charLoc = fonts[fontIndex].regionOf(currChar);
            // A character with no region in the font image draws nothing and advances by a space
            // width.
            if(charLoc != null) {
        	int glyphY = 0;
                if(highlight == 1) {
                    glyphY = fonts[fontIndex].topOffset(currPos == 0);
                }

                glyphY = y + 0 + glyphY;
                if(fonts[fontIndex].charWidth(currChar) + x > 0) {
                   // The glyph width cancels on both sides, so drawing stops once x is past 352;
                   // for example, x 353 returns the count.
                   if(fonts[fontIndex].charWidth(currChar) + x > 352 + fonts[fontIndex].charWidth(currChar)) {
                      return lineCount;
                   }

                g.drawRegion(fonts[fontIndex].image, charLoc[0], charLoc[1], fonts[fontIndex].charWidth(currChar), fonts[fontIndex].getHeight(), 0, x, glyphY, 0);
            }
          }

             // Advance by the glyph width, or by a space width when the glyph is missing
            x += charLoc != null?fonts[fontIndex].charWidth(currChar):fonts[fontIndex].spaceWidth;
            // highlight 0 adds the font's left offset, with a different value for the first
            // character, and any other value adds charSpacing.
            x += highlight == 0?fonts[fontIndex].leftOffset(currPos == 0):fonts[fontIndex].charSpacing;
         }
      }

      return lineCount;
   }

   /**
    * Returns the start x for anchor 0 (left), 1 (centred, x minus half the width) or 2 (right, x
    * minus the width). The measure stops at the first "\n", skips a trailing space and follows '^'
    * font toggles, then returns to the font it began in.
    */
   private int alignOffset(String text, int anchor, int x, int highlight) {
      int result = x;
      if(anchor != 0) {
         int width = 0;
         boolean lineEnd = false;
         int startFont = fontIndex;

         int pos;
         for(pos = 0; pos < text.length() && !lineEnd; ++pos) {
            char ch = text.charAt(pos);
            int length = text.length();
            // A trailing space is left out so it does not shift centred or right-aligned text.
            if(pos != length - 1 || ch != 32) {
               if(ch == 94) {
                  if(fontIndex == 1) {
                     selectFont(0);
                  } else {
                     selectFont(1);
                  }
               } else if(ch != 92 || pos + 1 >= length || text.charAt(pos + 1) != 110) {
                  width += fonts[fontIndex].charWidth(ch);
                  if(ch == 32) {
                     width += fonts[fontIndex].spaceWidth;
                  } else {
                     width += fonts[fontIndex].charSpacing;
                     // The left offset is added only for highlight 0, the same case in which
                     // drawLine advances by it.
                     if(highlight == 0) {
                         width += fonts[fontIndex].leftOffset(pos == 0);
                     }
                  }
               } else {
                  lineEnd = true;
               }
            }
         }

         selectFont(startFont);
         if(anchor == 1) {
            // Example: width 50 centred at x 176 starts at 151.
            pos = width / 2;
            result = x - pos;
         } else if(anchor == 2) {
            result = x - width;
         } else {
            result = x;
         }
      }

      return result;
   }

   public static int getFontHeight() {
      return fonts[fontIndex].getHeight();
   }

   public static int getHalfFontHeight() {
      // Halved by shifting, so an odd height rounds down; 13 gives 6.
      return fonts[fontIndex].getHeight() >> 1;
   }

   /**
    * Measures up to the first "\n", following '^' font toggles, then returns to the font it began
    * in.
    */
   public final int getTextWidth(String text) {
      int width = 0;
      int startFont = fontIndex;

      for(int pos = 0; pos < text.length(); ++pos) {
         if(text.charAt(pos) == '\\' && pos + 1 < text.length() && text.charAt(pos + 1) == 110) {
            break;
         }

         if(text.charAt(pos) == 94) {
            if(fontIndex == 1) {
               selectFont(0);
            } else {
               selectFont(1);
            }
         } else {
            width += fonts[fontIndex].charWidth(text.charAt(pos));
            // Spaces add only their glyph width, without charSpacing or spaceWidth.
            if(text.charAt(pos) != 32) {
                width+=fonts[fontIndex].charSpacing;
            }
        }
      }

      selectFont(startFont);
      return width;
   }

   public final void drawThrottled(Graphics g, String text, int x, int y, int anchor, int maxWidth, int lineSpacing) {
      // Draws while under 600 ms into the cycle, stays hidden from 600 to 900 ms, and past 900 ms
      // starts a new cycle; the cycle only moves on while this method keeps being called.
      if(BrainGameCanvas.frameTime - blinkTime < 600L) {
         this.drawText(g, text, x, y, anchor, maxWidth, lineSpacing);
      } else if(BrainGameCanvas.frameTime - blinkTime > 900L) {
         blinkTime = BrainGameCanvas.frameTime;
      }

   }
}
