/*
 * Turns upper-case text into an Image using glyphs cut from the /alphanumeric.png font bitmap,
 * which is loaded on first use. renderText word-wraps space-separated words into 6-px columns and
 * 7-px rows on a filled background. drawCharacters copies each glyph by clipping a 6×6 cell and
 * offsetting the font image so the wanted glyph falls inside that cell.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextRenderer
{
    private static Image fontImage;
    private static final int ANCHOR = Graphics.TOP | Graphics.LEFT;
    protected TextRenderer()
    {
    }

    public static Image renderText(String text)
    {
        // Sizes the image for a single line at 7 px per character, which leaves slack because
        // glyphs are 6 px apart.
        return renderText(text, text.length() * 7, 7);
    }

    public static Image renderText(String text, int width, int height)
    {
        if(fontImage == null)
        {
            try{
            fontImage = Image.createImage("/alphanumeric.png");}
            catch(IOException e)
            {
                System.out.println("image not found " + e.toString());
            }
        }
        // Text must not be empty. The trailing space lets indexOf find the end of the last word.
        if(text.charAt(text.length() - 1) != ' ')
        {
            text = text + " ";
        }
        int start = 0;
        int end = 0;
        int textToRender;
        int x = 0;
        int y = 0;
        int lineCount = 0;
        Image image = Image.createImage(width, height);
        Graphics graphics = image.getGraphics();
        graphics.setColor(0x99CC33);
        graphics.fillRect(0,0,width,height);
        do
        {
            end = text.indexOf(' ',start );
            textToRender = end - start;
            if(textToRender < 0)
            {
                return image;
            }
            // width / 6 is the number of glyph columns per line, for example 16 for a width of 96.
            if(textToRender + x <= width / 6)
            {
                drawCharacters(x, y, text.substring(start, end), graphics);
                x += textToRender;
                if(x == width / 6)
                {
                    y ++;
                    x = 0;
                }
                else
                {
                    // Leaves one cell for the space after the word and starts a new line if that
                    // space fills the current one.
                    x ++;
                    if(x == width / 6)
                    {
                        y++;
                        x = 0;
                    }
                }
            }
            else
            {
                // A word that does not fit starts the next line at column 0, and x continues after
                // it and its space.
                y++;
                drawCharacters(0,y, text.substring(start, end), graphics);
                x = textToRender + 1;
            }
            start = end + 1;
            // The loop stops after the word that ends at the final space.
            if(end < text.length() - 1)
            {
                // loops again
            }
            else
            {
                return image;
            }
        }
        while(true);
    }

    private static void drawCharacters(int x, int y, String text, Graphics graphics)
    {
        for(int i = 0; i < text.length(); ++i)
        {
            // 40 is the glyph used for a space and for any character not matched below.
            int index = 40;
            char c = text.charAt(i);
            if(c > '/' && c < ':')
            {
                index = c - '0';
            }
            else if(c > '@' && c < '[')
            {
                index = c - 'A' + 10;
            }
            else if(c == '!')
            {
                index = 39;
            }
            else if(c == '?')
            {
                index = 38;
            }
            else if(c == ',')
            {
                index = 37;
            }
            else if(c == '.')
            {
                index = 36;
            }
            graphics.setClip((x + i) * 6,y * 7,6,6);
            // The font bitmap holds glyphs on an 8-px grid, with index / 8 choosing the column and
            // index % 8 the row. For example, 'K' = 20 is shifted 16 px left and 32 px up, and the
            // extra 1 px takes the glyph from just inside its cell.
            graphics.drawImage(fontImage, (x + i) * 6 - ((index / 8) << 3) - 1, (y) * 7 - ((index % 8) << 3) - 1, ANCHOR);
        }
    }
}
