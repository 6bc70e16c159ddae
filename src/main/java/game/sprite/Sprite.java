/*
 * Draws one frame of a sprite sheet at a position and tests overlap against a hit box. setFrame
 * turns a frame index into a negative image offset. paint draws the whole sheet at that offset
 * under a clip the size of one frame, so only that frame shows. setBounds sets the hit box
 * relative to the position. collidesWith and containsPoint turn it into screen edges on each call
 * through updateBounds.
 */
package game.sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer
  {
    private Image image;
    private int frameCount;
    private int columns;

    private int frameWidth;
    private int frameHeight;
    private int frameIndex;

    private int imageX;
    private int imageY;

    private int positionX;
    private int positionY;

    private int boundX;
    private int boundY;
    private int boundWidth;
    private int boundHeight;

    /**
     * Absolute hit-box edges, inclusive on all sides, valid only right after updateBounds.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;

    public Sprite(Image image, int frameCount, int frameWidth, int frameHeight, int cols)
      {
        this.frameHeight = frameHeight;
        this.frameWidth = frameWidth;
        this.columns = cols;
        this.image = image;
        this.frameCount = frameCount;
        this.frameIndex = 0;
        this.positionX = 0;
        this.positionY = 0;
        this.boundX = 0;
        this.boundY = 0;
        this.boundWidth = 0;
        this.boundHeight = 0;
        this.left = 0;
        this.top = 0;
        this.right = 0;
        this.bottom = 0;
        this.imageX = 0;
        this.imageY = -frameIndex * this.frameHeight;
      }
    public Sprite(Image image, int cols)
      {
        // The sheet is read as a vertical strip of cols frames: an image 64 pixels tall with cols
        // 4 gives frames 16 pixels high.
        this.frameHeight = image.getHeight() / cols;
        this.frameWidth = image.getWidth();
        this.columns = cols;
        this.image = image;
        this.frameCount = cols;
        this.frameIndex = 0;
        this.positionX = 0;
        this.positionY = 0;
        this.boundX = 0;
        this.boundY = 0;
        this.boundWidth = 0;
        this.boundHeight = 0;
        this.left = 0;
        this.top = 0;
        this.right = 0;
        this.bottom = 0;
        this.imageX = 0;
        this.imageY = -frameIndex * this.frameHeight;
      }

    /**
     * @return Returns the frameIndex.
     */
    public int getFrameIndex()
      {
        return frameIndex;
      }
    /**
     * @return Returns the positionX.
     */
    public int getPositionX()
      {
        return positionX;
      }
    /**
     * @return Returns the positionY.
     */
    public int getPositionY()
      {
        return positionY;
      }

    public boolean collidesWith(Sprite other)
      {
        if (!isVisible())
            return false;
        if (!other.isVisible())
            return false;

        // Both boxes are rebuilt from the current positions, because setPosition does not update
        // the cached edges.
        updateBounds();
        other.updateBounds();

        // Edges are inclusive, so boxes that only touch still collide. With no bounds set, each
        // box is a single point at its position.
        if (other.bottom < top)
            return false;
        if (other.top > bottom)
            return false;
        if (other.right < left)
                return false;
        if (other.left > right)
                return false;

        return true;
      }

    private void updateBounds()
      {
        left = positionX + boundX;
        top = positionY + boundY;
        right = left + boundWidth;
        bottom = top + boundHeight;
      }

    public boolean containsPoint(int x, int y)
      {
        updateBounds();
        return (x >= left && x <= right && y >= top && y <= bottom);
      }

    /**
     * @see Layer#paint(Graphics, int, int)
     */
    public void paint(Graphics g, int refreshX, int refreshY)
      {
        if (!isVisible())
            return;

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        int x = clipX;
        int y = clipY;
        int r = x + clipW;
        int b = y + clipH;

        int ox = positionX + refreshX;
        int oy = positionY + refreshY;
        int ox2 = ox + frameWidth;
        int oy2 = oy + frameHeight;

        // Intersect the current clip with the frame rectangle
        int x_min = (ox > x) ? ((ox < r) ? ox : r) : x;
        // For a clip at x 0 with width 100 and a frame at x 90 with width 20, x_min is 90 and
        // x_max is 100, giving a 10-pixel clip. A frame wholly left of the clip gives zero width,
        // so nothing is drawn.
        int x_max = (ox2 < r) ? ((ox2 < x) ? x : ox2) : r;

        int y_min = (oy > y) ? ((oy < b) ? oy : b) : y;
        int y_max = (oy2 < b) ? ((oy2 < y) ? y : oy2) : b;

        g.setClip(x_min, y_min, x_max - x_min, y_max - y_min);
        // The whole sheet is drawn shifted by the frame offset, and the clip above limits it to
        // the current frame's rectangle.
        g.drawImage(image, refreshX + positionX + imageX, refreshY + positionY + imageY, Graphics.TOP | Graphics.LEFT);
        // Restoring the caller's clip keeps later layers from being limited to this sprite.
        g.setClip(clipX, clipY, clipW, clipH);
      }

    public void setBounds(int x, int y, int width, int height)
      {
        this.boundX = x;
        this.boundY = y;
        this.boundWidth = width;
        this.boundHeight = height;
      }

    public void setFrame(int frame)
      {
        frameIndex = frame;
        // With columns 4 and 16-pixel frames, frame 6 gives imageX -16 and imageY -32.
        imageX = - (frameIndex / columns) * frameWidth;
        imageY = - (frameIndex % columns) * frameHeight;
      }

    public void setPosition(int x, int y)
      {
        positionX = x;
        positionY = y;
      }

  }
