/*
 * Lets the user type a short name with direction keys on an on-screen keyboard. The keyboard is
 * rendered once as an image: rows of eight letters, with a last row holding Y, Z, SPC, DEL and
 * END. A rectangle marks the cursor cell. handleKey moves the cursor with wraparound, and
 * adjustCursor then fixes its column for the wide cells of the last row. selectChar appends,
 * deletes or finishes according to the cell, and callers poll isDone, read getText and call reset
 * to reuse the keyboard.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextEntry
{
    private int maxLength;
    private int cursorWidth;
    private int cursorHeight;
    private int textX;

    private String text = "";

    private int cursorCol;
    private int cursorRow;

    private Image keyboardImage;
    private Image typedImage;
    private Image promptImage;

    private boolean finished;
    private boolean full;

    public static final byte DIR_UP = 0;
    public static final byte DIR_DOWN = 1;
    public static final byte DIR_LEFT = 2;
    public static final byte DIR_RIGHT = 3;

    public TextEntry(int max, String prompt)
    {
        maxLength = max;
        cursorRow = 0;
        cursorCol = 0;
        cursorWidth = 8;
        // Centres a field of 8-px cells across 100 px. For example, maxLength 10 gives (100 - 80)
        // >> 1 = 10.
        textX = (100 - (maxLength << 3)) >> 1;
        // A width of 96 px is 16 glyph cells of 6 px, so each row holds eight letters with their
        // spaces. On the last row, Y, Z, SPC, DEL and END fall at cursor columns 0, 1, 2, 4 and 6,
        // at 12 px per column.
        keyboardImage = TextRenderer.renderText("A B C D E F G H I J K L M N O P Q R S T U V W X Y Z SPC DEL END",96,32);
        promptImage = TextRenderer.renderText(prompt.toUpperCase());
    }

    public void paint(Graphics graphics)
    {
        graphics.setColor(0x99CC33);
        graphics.fillRect(0,0,104,64);
        graphics.drawImage(keyboardImage, 2,32,Graphics.TOP | Graphics.LEFT);
        cursorHeight = 7;
        if(cursorRow == 3)
        {
            if(cursorCol > 1)
            {                 
                // SPC, DEL and END are three glyphs wide, so the cursor widens from column 2
                // onward on the last row.
                cursorWidth = 20;
            }
            else
            {
                cursorWidth = 8;
            }
        }
        else
        {
            cursorWidth = 8;
        }
        graphics.setColor(0x000000);
        // The 12-px column step spans a glyph and its space, and the 7-px row step matches the
        // rendered text lines under the keyboard drawn at y 32.
        graphics.drawRect(cursorCol * 12, 31 + 7 * cursorRow, cursorWidth, cursorHeight);
        if(text.length() > 0)
        {
            typedImage = TextRenderer.renderText(text);
            graphics.drawImage(typedImage, textX, 16,Graphics.TOP | Graphics.LEFT);
        }
        graphics.drawImage(promptImage, (100 - promptImage.getWidth()) >> 1, 2,Graphics.TOP | Graphics.LEFT);
    }

    public void handleKey(byte direction)
    {
        switch(direction)
        {
            case DIR_UP:
                moveUp();
                break;
            case DIR_DOWN:
                moveDown();
                break;
            case DIR_LEFT:
                moveLeft();
                break;
            case DIR_RIGHT:
                moveRight();
                break;
            default:
        }
        // Runs after every direction, including up and down, so landing on the last row between
        // its wide cells is corrected too.
        adjustCursor(direction);
    }

    private void moveUp()
    {
        cursorRow --;
        if(cursorRow == -1)
        {
            cursorRow = 3;
        }
    }

    private void moveDown()
    {
        cursorRow++;
        if(cursorRow == 4)
        {
            cursorRow = 0;
        }
    }

    private void moveRight()
    {
        cursorCol ++;
        // Letter rows wrap after column 7. On the last row, 5 is lifted to 6 by adjustCursor, and
        // 7 wraps to 0.
        if(cursorRow < 3)
        {
            if(cursorCol == 8)
            {
                cursorCol = 0;
            }
        }
        else
        {
            if(cursorCol > 5)
            {
                cursorCol = 0;
            }
        }
    }

    private void moveLeft()
    {
        cursorCol --;
        if(cursorCol == -1)
        {
            // From column 0, moving left wraps to 7, which adjustCursor turns into END at 6 on the
            // last row.
            cursorCol = 7;
        }
    }

    private void adjustCursor(byte direction)
    {
        // Odd columns above 2 on the last row fall inside SPC or DEL, so the cursor moves on in
        // the direction of travel. Any direction other than right steps back instead; for example,
        // moving down from column 5 lands on DEL at 4.
        if(cursorRow == 3 && cursorCol > 2 && (cursorCol % 2) == 1)
        {
            if(direction == DIR_RIGHT)
            {
                cursorCol ++;
            }
            else
            {
                cursorCol --;
            }
        }
        // While full, the cursor can only rest on DEL at column 4 or END at column 6, so no more
        // characters can be added.
        if(full)
        {
            if(cursorRow != 3)
            {
                cursorRow = 3;
            }
            if(cursorCol < 4)
            {
                cursorCol = 4;
            }
        }
    }

    public void selectChar()
    {
        if(cursorRow < 3 || cursorCol < 2)
        {
            // The letter is the cursor's position in reading order. For example, row 1 column 2
            // gives 'A' + 10 = 'K', and the last row's columns 0 and 1 give 'Y' and 'Z'.
            text = text + (char)('A' + cursorCol + (cursorRow << 3));
            checkFull();
        }
        else
        {
            // END at column 6 must be tested before DEL at column 4, because the later branches
            // only check lower bounds.
            if(cursorRow == 3 && cursorCol > 4)
            {
                finished = true;
                return;
            }
            else if(cursorRow == 3 && cursorCol > 3)
            {
                // remove
                if(text.length() > 0)
                {
                    text = text.substring(0,text.length() - 1);
                    full = false;
                }
                return;
            }
            else if(cursorRow == 3 && cursorCol > 1)
            {
                // space
                text = text + " ";
                checkFull();
            }
        }
    }

    
    private void checkFull()
    {
        // Moving the cursor to DEL lets the user undo the last character straight away.
        if(text.length() == maxLength)
        {
            full = true;
            cursorCol = 4;
            cursorRow = 3;
        }
    }

    public void reset()
    {
        cursorRow = 0;
        cursorCol = 0;
        text = "";
        finished = false;
        full = false;
    }

    public String getText()
    {
        return text;
    }

    public boolean isDone()
    {
        return finished;
    }
}
