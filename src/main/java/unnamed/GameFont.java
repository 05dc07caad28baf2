/*
 * Draws text from a bitmap font atlas and loads the per-language text lines the game displays.
 * Each character code indexes three parallel tables: glyph width, and the x and y of its cell in
 * the atlas image. Every draw method steps a pen across the string, clipping to one glyph at a
 * time. countLines and drawWrapped use the same space-based wrapping. loadLanguage fills lines
 * from a resource file and reports progress to the main canvas while it reads.
 */
package unnamed;

import hpn.HappyNeuron;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameFont 
{private StringBuffer buffer = new StringBuffer(350);
 /**
  * The three language arrays use the same order as the language numbers loadLanguage accepts, 0 to
  * 4.
  */
 public static final String[] languageNames   = {"ENGLISH", "FRANCAIS", "DEUTSCH", "ESPA\u00d1OL", "ITALIANO"};   
 public static final String[] languagePrompts = {"YOUR LANGUAGE ?", "VOTRE LANGUE ?", "IHRE SPRACHE ?", "\u00bf TU IDIOMA ?", "TUA LINGUA ?"};   
 public static final String[] loadingTexts    = {"LOADING...", "CHARGEMENT...", "DATEN LADEN...", "CARGANDO...", "CARICAMENTO..."};   
   /**
    * loadLanguage fills all 261 entries. Lines missing from the file become empty strings.
    */
   public String[] lines = new String[261];
   public static int noBreakChar = 92;
 private Image theFont;
 /**
  * lineHeight is the glyph clip height and the wrapped-line step. It also sets the row spacing
  * inside glyphY, which is computed when each GameFont is built.
  */
 public static int lineHeight = 9;
 public static int spaceWidth = 2; 
 public static int charGap    = 1;
 
 /**
  * Glyph widths in pixels, indexed by character code. Zero means the atlas has no glyph for that
  * code. Every drawn or measured character must fall inside this table.
  */
 private static int[] glyphWidths = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, spaceWidth, 3, 5, 7, 0, 5, 5, 2, 3, 3, 5, 5, 2, 3, 2, 5, 5, 3, 5, 5, 5, 5, 5, 5, 5, 5, 2, 2, 0, 5, 0, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 2, 5, 5, 5, 7, 5, 5, 5, 5, 5, 5, 4, 5, 5, 7, 5, 5, 5, 5, 0, 5, 0, 0, 0, 5, 5, 5,
            5, 5, 5, 5, 5, 2, 5, 5, 5, 7, 5, 5, 5, 5, 5, 5, 4, 5, 5, 7, 5, 5, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 5, 5, 5, 5, 5, 0, 0, 0, 5, 5, 5, 5, 2, 2, 4, 4,
            0, 5, 5, 5, 5, 5, 5, 0, 0, 5, 5, 5, 5, 0, 5, 5, 5, 5, 5, 0, 5, 0, 0, 5, 5, 5, 5, 5, 2, 2, 4, 4, 0, 5, 5, 5,
            5, 0, 5, 0, 5, 5, 5, 5, 5, 0, 0, 0
                                   } ;
 
 /**
  * Left edge of each glyph's cell in the atlas, indexed by character code like glyphWidths.
  */
 private static int[]  glyphX = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 189, 1, 6, 11, 0, 18, 24, 62, 31, 37, 42, 48, 56, 61, 2, 6, 12, 19, 24, 30, 36, 42, 48, 54, 60, 0,
            8, 14, 0, 18, 0, 24, 30, 36, 42, 48, 54, 60, 0, 6, 12, 19, 24, 30, 36, 41, 48, 54, 60, 0, 6, 12, 18, 24, 30,
            35, 42, 48, 54, 143, 0, 154, 0, 0, 0, 36, 42, 48, 54, 60, 0, 6, 12, 19, 24, 30, 36, 41, 48, 54, 60, 0, 6,
            12, 18, 24, 30, 35, 42, 48, 54, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 12, 18, 24, 30, 36, 42, 0, 0, 0, 48, 54, 60, 0, 7, 13, 19, 30, 0, 36, 42, 48, 54, 60,
            0, 0, 6, 12, 18, 24, 36, 0, 42, 48, 18, 24, 30, 36, 42, 0, 0, 54, 48, 54, 60, 0, 7, 13, 18, 30, 0, 36, 42,
            48, 54, 60, 0, 0, 6, 12, 18, 24, 36, 0, 0, 0
                                
				} ;
                               
 /**
  * Top edge of each glyph's cell in the atlas. Most entries are whole multiples of lineHeight, so
  * each multiple selects a row of the image.
  */
 private int[]  glyphY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            102, 0, 0, 0, 0, 0, 0, 4 * lineHeight, 0, 0, 0, 0, 0, 0, lineHeight, lineHeight, lineHeight, lineHeight, lineHeight, lineHeight, lineHeight, lineHeight,
            lineHeight, lineHeight, lineHeight, 2 * lineHeight, 2 * lineHeight, 2 * lineHeight, 0, 2 * lineHeight, 0, 2 * lineHeight, 2 * lineHeight, 2 * lineHeight,
            2 * lineHeight, 2 * lineHeight, 2 * lineHeight, 2 * lineHeight, 3 * lineHeight, 3 * lineHeight, 3 * lineHeight, 3 * lineHeight, 3 * lineHeight,
            3 * lineHeight, 3 * lineHeight, 3 * lineHeight, 3 * lineHeight, 3 * lineHeight, 3 * lineHeight, 4 * lineHeight, 4 * lineHeight, 4 * lineHeight,
            4 * lineHeight, 4 * lineHeight, 4 * lineHeight, 4 * lineHeight, 4 * lineHeight, 4 * lineHeight, 4 * lineHeight, 0, 0, 0, 0, 0, 0, 2 * lineHeight,
            2 * lineHeight, 2 * lineHeight, 2 * lineHeight, 2 * lineHeight, 3 * lineHeight, 3 * lineHeight, 3 * lineHeight, 3 * lineHeight, 3 * lineHeight,
            3 * lineHeight, 3 * lineHeight, 3 * lineHeight, 3 * lineHeight, 3 * lineHeight, 3 * lineHeight, 4 * lineHeight, 4 * lineHeight, 4 * lineHeight,
            4 * lineHeight, 4 * lineHeight, 4 * lineHeight, 4 * lineHeight, 4 * lineHeight, 4 * lineHeight, 4 * lineHeight, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5 * lineHeight, 0, 0, 0, 0,
            0, 0, 0, 5 * lineHeight, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5 * lineHeight, 5 * lineHeight,
            5 * lineHeight, 5 * lineHeight, 5 * lineHeight, 5 * lineHeight, 0, 0, 0, 5 * lineHeight, 5 * lineHeight, 5 * lineHeight, 6 * lineHeight, 6 * lineHeight,
            6 * lineHeight, 6 * lineHeight, 6 * lineHeight, 0, 6 * lineHeight, 6 * lineHeight, 6 * lineHeight, 6 * lineHeight, 6 * lineHeight, 7 * lineHeight, 0, 0,
            7 * lineHeight, 7 * lineHeight, 7 * lineHeight, 7 * lineHeight, 0, 7 * lineHeight, 7 * lineHeight, 5 * lineHeight, 5 * lineHeight, 5 * lineHeight,
            5 * lineHeight, 5 * lineHeight, 0, 0, 7 * lineHeight, 5 * lineHeight, 5 * lineHeight, 5 * lineHeight, 6 * lineHeight, 6 * lineHeight, 6 * lineHeight,
            6 * lineHeight, 6 * lineHeight, 0, 6 * lineHeight, 6 * lineHeight, 6 * lineHeight, 6 * lineHeight, 6 * lineHeight, 7 * lineHeight, 0, 7 * lineHeight,
            7 * lineHeight, 7 * lineHeight, 7 * lineHeight, 7 * lineHeight, 0, 0, 0

			};

 public GameFont()
 {try {System.out.println("FILE : /images/medium/police.png");
       // If the image cannot be loaded, the exception is caught and theFont stays null.
       theFont = Image.createImage("/images/medium/police.png");System.out.println ("-*- Police Loaded -*-");
       buffer.setLength(350);
     }
  catch (Exception ex){System.out.println ("-*- Police Non Referencee -*-");}
  }
  
 private void drawGlyph(Graphics g, char c, int x, int y)
 {g.setClip(x, y, glyphWidths[c], lineHeight);
  g.drawImage(theFont, x - glyphX[c], y - glyphY[c], Graphics.LEFT | Graphics.TOP);
  }
 
 private static int glyphWidth(char c)
 {return glyphWidths[c];
  }
 
 public final void drawCentered(Graphics g, int x, int y, String text)
 {int d,i;
  // textWidth includes a trailing charGap. For "11" with x = 50, the width is (3+1)*2 = 8, so
  // drawing starts at 46.
  d = x - GameFont.textWidth(text) / 2;
  for (i = 0; i < text.length(); i++)
  {drawGlyph(g, text.charAt(i), d, y);
   d += charGap + glyphWidths[text.charAt(i)];
   }
  }
  
 public final void drawText(Graphics g, int x, int y, String text)
 {for (int i = 0; i < text.length(); i++)
  {drawGlyph(g, text.charAt(i), x, y);
   x += charGap + glyphWidths[text.charAt(i)];
   }
  }
  
 /**
  * Draws characters from index i up to but not including j, using the same pen advance as
  * drawText.
  */
 private void drawTextRange(Graphics g, int x, int y, String text, int i, int j)
 {for (int k = i; k < j; k++)
  {drawGlyph(g, text.charAt(k), x, y);
   x += charGap + glyphWidths[text.charAt(k)];
   }
  }
  
 /**
  * Each character adds its width plus charGap, including the last one. For "11" that gives
  * (3+1)+(3+1) = 8.
  */
 public static int textWidth(String text)
 {int d = 0,i=0;
  while (i < text.length())
  {d += glyphWidths[text.charAt(i)] + charGap;
   i++;
  }
  return d;
  }
  
 /**
  * Must break the same way drawWrapped does to agree on line counts. Empty text gives 0 lines;
  * otherwise at least 1.
  */
 public static int countLines(int width, String text)
 {int d = 0,l = 0,c = 0,i = 0,lastSpace = 0;
  // Returns 0 for empty text. Otherwise it counts the breaks, and c + 1 is returned after the
  // loop.
  if (text.length()==0) return 0;
  while (i < text.length())
  {char ch=text.charAt(i);
   d = glyphWidth(ch);
   if (ch == 32) lastSpace = i;
   // A line breaks when the next glyph would exceed width, or on a noBreakChar character.
   if (l + d > width || ch ==noBreakChar)
   {
    c++;
    l = 0;
    // After a break, the new line's width is rebuilt from the characters after the last space, up
    // to and including the current one. These carried-over characters start the next line. Example
    // with width 10 and text "11 11": widths run 4, 8, 11, then the second-to-last '1' breaks, and
    // l restarts at 4. The result is 2 lines.
    int k = lastSpace + 1;
    while (k <= i)
    {l += glyphWidth(text.charAt(k)) + charGap;
     k++;
     }
    }
   else l += d + charGap;
   i++;   
   }
  return c + 1;
  }
  
 public final void drawWrapped(Graphics g, int x, int y, int width, int from, int to, String text) 
 {int d=0,start=0,l = 0,pos=0,lastSpace=0,lineY=0,line=0;
  
  lineY = y;
  line = 1;
  
  while (pos < text.length())
  {char c = text.charAt(pos);
   d = glyphWidth(c);
   if (c == 32) lastSpace = pos;
   if (l + d > width || c ==noBreakChar)
   {if (line >= from && line <= to)
    {drawTextRange(g, x, lineY, text, start, lastSpace);
     lineY += lineHeight;
     }
   line++;
   l = 0;
   // start is set to the character after the space, and l is re-measured exactly as in countLines.
   for (int k = start = lastSpace + 1; k <= pos; k++)
   {l += glyphWidth(text.charAt(k)) + charGap;
    }
   }
  else l += d + charGap;
  pos++;
  }
  // Whatever remains after the last break is drawn as the final line, if its number is within
  // range.
  if (line >= from && line <= to) drawTextRange(g, x, lineY, text, start, text.length());
       }
 public final void loadLanguage(int language)
 {InputStream in=null;
  try  
  {switch (language)
   {case 0: in = getClass().getResourceAsStream("/lang/medium/EN.txt");break;	
   	case 1: in = getClass().getResourceAsStream("/lang/medium/FR.txt");break;
   	case 2: in = getClass().getResourceAsStream("/lang/medium/DE.txt");break;
   	case 3: in = getClass().getResourceAsStream("/lang/medium/ES.txt");break;
   	case 4: in = getClass().getResourceAsStream("/lang/medium/IT.txt");break;
    }
  InputStreamReader streamReader = new InputStreamReader(in);
  char c;
  for (int i = 0 ; i < lines.length; i++)
  {lines[i]= ""; c=32;
   // Characters are read one at a time. A line ends at LF, and CR characters are dropped, so CRLF
   // files give the same lines as LF files.
   while(c !=10)  //10 : newline
   {int read=streamReader.read();
    // end of stream: stop reading this line
    if (read == -1) break;
    c=(char)read;
    if (c !=13 && c!=10) lines[i] = lines[i] +c;
    }
   // The progress step fires at i = 0, 10, …, 260, which is 27 times for the 261 lines.
   if (i%10==0) HappyNeuron.instance.MainCanvas.loadStep();   
   System.out.println("Language[" + i + "] : " +  lines[i]);
   }
  }catch(IOException E){return;}
  finally {try {in.close();} catch (Exception E) {}}
   
  }
  
  
}
