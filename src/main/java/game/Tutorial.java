/*
 * Runs a key-driven tutorial overlay for level 0. Each key the current step expects advances to
 * the next line of text, which is rendered into a 100×32 image and drawn over the canvas while
 * visible. hide removes the overlay without changing step, and reset starts the sequence again.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Tutorial
{
    public static final byte KEY_0 = 0;
    public static final byte KEY_1 = 1;
    public static final byte KEY_2 = 2;
    public static final byte KEY_3 = 3;

    private boolean visible;
    private int step;
    private int level;
    private Image image;

    public String[][] lines =
    {
        {
            "PRESS 6 TO PASS THE BALL RIGHT",
            "YOU USE 2,4,6 AND 8 TO PASS THE BALL",
            "THE WEAK SUMOS DISAPPEAR WHEN THEY PASS THE BALL",
            "A STRONG SUMO WILL BECOME WEAK WHEN HE PASSES",
            "YOU MUST REMOVE ALL SUMOS BUT ONE",
            "FINISH WITH THE DANCING SUMO FOR BONUS",
            "YOU DID NOT SUCEED. BETTER LUCK NEXT TIME"
        }
    };

    public Tutorial()
    {
        reset();
        level = 0;
    }

    public void reset()
    {
        // -1 means not started, and the first KEY_0 moves to step 0.
        step = -1;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }
    
    public void handleKey(byte key)
    {
        if(level == 0)
        {
            if(key == KEY_0 && step == -1)
            {
                advance();
            }
            // At most one check matches per call. The key sequence KEY_0, KEY_1, KEY_1, KEY_2,
            // KEY_2, KEY_1 reaches step 5.
            if(key == KEY_1 && step == 0)
            {
                advance();
            }
            else if(key == KEY_1 && step == 1)
            {
                advance();
            }
            else if(key == KEY_2 && step == 2)
            {
                advance();
            }
            else if(key == KEY_2 && step == 3)
            {
                advance();
            }
            else if(key == KEY_1 && step == 4)
            {
                advance();
            }
        }
    }

    public void hide()
    {
        visible = false;
    }

    public void paint(Image canvasImage)
    {
        if(visible)
        {
            canvasImage.getGraphics().drawImage(image,0,0,Graphics.LEFT|Graphics.TOP);
        }
    }

    private void advance()
    {
        // Each advance makes the overlay visible again, even after hide.
        visible = true;
        step ++;
        image = TextRenderer.renderText(lines[level][step],100,32);
    }
}
