/*
 * Draws a text menu on a device canvas and moves a cursor through it in response to up, down and
 * select calls. Items are drawn in a column, with a small square beside the selected one. Choosing
 * an item with a submenu stores its index in activeIndex. From then on, paint, select and the move
 * calls are forwarded to that submenu until exitSubMenu sets activeIndex back to -1. Disabled
 * items are skipped both when drawing and when moving, and while locked is true, select and the
 * moves return at once.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Menu
{
    private static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private static final Font itemFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static final byte TEXT_X = 22;
    public static final byte CURSOR_X = 12;
    public static final byte TOP_MARGIN = 4;
    public static final byte ROW_HEIGHT = 10;

    private Vector items = new Vector();
    private byte selected;
    /**
     * -1 means this menu's own list is shown. Any other value is the index of the item whose
     * submenu receives every paint, select and move.
     */
    private byte activeIndex;
    private String title;

    private int height;
    private int width;

    private boolean locked;


    public Menu(String title, int width, int height)
    {
        this.title = title;
        this.width = width;
        this.height = height;
        activeIndex = -1;
        selected = 0;
    }

    public void addItem(MenuItem item)
    {
        items.addElement(item);
    }

    public void paint(Graphics g)
    {
        if(activeIndex == -1)
        {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            g.setColor(0xFFFFFF);
            g.setFont(titleFont);
            g.drawString(title, TEXT_X, TOP_MARGIN, Graphics.TOP | Graphics.LEFT);
            MenuItem item;
            g.setFont(itemFont);
            // rowIndex counts only enabled items, so rows close up over disabled ones. For
            // example, with item 1 disabled, item 2 is drawn on row 2 at y = 4 + 10 * 2 = 24.
            byte rowIndex = 0;
            for (byte i = 0; i < items.size(); i++)
            {
                item = (MenuItem) items.elementAt(i);
                if(item.isEnabled())
                {
                    g.drawString(item.getLabel(), TEXT_X, TOP_MARGIN + ROW_HEIGHT * (rowIndex + 1), Graphics.TOP | Graphics.LEFT);
                    rowIndex++;
                    if (selected == i)
                    {
                        // rowIndex has already been increased, so the square lines up with the
                        // label just drawn. For the first visible item that is y = 4 + 10 * 1 =
                        // 14.
                        g.fillRect(CURSOR_X, TOP_MARGIN + ROW_HEIGHT * rowIndex, 8, 8);
                    }
                }
            }
        }
        else
        {
            ((MenuItem) items.elementAt(activeIndex)).getSubMenu().paint(g);
        }
    }

    public void select()
    {
        if(locked)
        {
            return;
        }
        if(activeIndex == -1)
        {
            // A next menu takes priority over a submenu, and the action runs only when the item
            // has neither.
            MenuItem pressed = (MenuItem) items.elementAt(selected);
            if (pressed.hasNextMenu())
            {
                // This menu's activeIndex is left unchanged; only the next menu's open submenu is
                // closed.
                pressed.goToNextMenu();
            }
            else if(pressed.hasSubMenu())
            {
                activeIndex = selected;
            }
            else
            {
                pressed.invokeAction();
            }
        }
        else
        {
            ((MenuItem) items.elementAt(activeIndex)).getSubMenu().select();
        }
    }

    public void moveUp()
    {
        if(locked)
        {
            return;
        }
        if(activeIndex == -1)
        {
            // Wraps from the first item to the last. The recursion repeats until it reaches an
            // enabled item, so at least one item must be enabled.
            selected --;
            if(selected < 0)
            {
                selected = (byte)(items.size() - 1);
            }
            if(!((MenuItem) items.elementAt(selected)).isEnabled())
            {
                moveUp();
            }
        }
        else
        {
            ((MenuItem) items.elementAt(activeIndex)).getSubMenu().moveUp();
        }
    }

    public void moveDown()
    {
        if(locked)
        {
            return;
        }
        if(activeIndex == -1)
        {
            // Wraps after the last index, for example with three items 2 goes to 3 and then to 0.
            // As with moveUp, disabled items are skipped recursively.
            selected ++;
            if(selected == items.size())
            {
                selected = 0;
            }
            if(!((MenuItem) items.elementAt(selected)).isEnabled())
            {
                moveDown();
            }
        }
        else
        {
            ((MenuItem) items.elementAt(activeIndex)).getSubMenu().moveDown();
        }
    }

    public boolean isLocked()
    {
        return locked;
    }

    public void stepSubMenu()
    {
        // Moves the open submenu's cursor down and does nothing when no submenu is open. Unlike
        // moveDown, it does not check locked.
        if(activeIndex != -1)
        {
            ((MenuItem) items.elementAt(activeIndex)).getSubMenu().moveDown();
        }
    }

    public void exitSubMenu()
    {
        // selected is kept, so the cursor reappears on the item that opened the submenu.
        activeIndex = -1;
    }
}
