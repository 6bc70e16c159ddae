/*
 * Base for drawable layers: it holds a visibility flag that starts true, and a paint hook that
 * draws nothing unless overridden.
 */
package game.sprite;

import javax.microedition.lcdui.Graphics;

public class Layer
  {
    protected boolean visible;

    protected Layer()
      {
        visible = true;
      }

    public boolean isVisible()
      {
        return visible;
      }

    public void paint(Graphics g, int refreshX, int refreshY)
      {
      }

    public void setVisible(boolean visible)
      {
        this.visible = visible;
      }
  }
