/*
 * Builds a tiled background once into a cached image and draws that image shifted by an offset.
 * The constructor slices a vertical strip of tiles into separate images, then rebuildBackground
 * paints every map cell from them. setTileAt and setTileMap later redraw only the changed cells on
 * the same cached image, so painting is a single drawImage.
 */
package game.sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TiledBackground extends Layer
  {
    private Image sourceImage;
    private int tileHeight;
    private int tileWidth;
    private byte[] tileMap;
    private int columns;
    private int rows;
    private Image[] tiles;
    private Image background;
    private int offsetX;
    private int offsetY;

    public TiledBackground(Image image, int tileWidth, int tileHeight, byte[] tileMap, int columns, int rows)
            throws IllegalArgumentException
      {
        // The source image is a vertical strip of tiles, one tile per tileHeight rows
        int rowCount = image.getHeight() / tileHeight;
        // An image shorter than tileHeight gives no tiles, and reading tiles[0] below then throws.
        tiles = new Image[rowCount];
        for (int r = 0; r < rowCount; ++r)
          {
            tiles[r] = Image.createImage(tileWidth, tileHeight);
            Graphics gc = tiles[r].getGraphics();
            gc.setClip(0, 0, tileWidth, tileHeight);

            // Shifting the strip up by r tiles under the tile-sized clip copies just tile r.
            gc.drawImage(image, 0, -r * tileHeight, Graphics.TOP | Graphics.LEFT);
          }
        this.tileMap = null;
        this.tileHeight = tiles[0].getHeight();
        this.tileWidth = tiles[0].getWidth();
        this.rows = rows;
        this.columns = columns;
        this.tiles = tiles;
        this.tileMap = tileMap;
        rebuildBackground();
      }

    private void rebuildBackground()
            throws IllegalArgumentException
      {
        int height = tileHeight * rows;
        int width = tileWidth * columns;
        background = Image.createImage(width, height);
        System.out.println("TILE BACKGROUND SIZE = " + width + "," + height);
        Graphics gr = background.getGraphics();
        for (int x = 0; x < columns; ++x)
          {
            for (int y = 0; y < rows; ++y)
              {
                // The map is row-major: with 10 columns, cell (3, 2) is entry 23. Each entry
                // indexes tiles, so it must lie between 0 and tiles.length - 1, and byte values
                // above 127 are negative in Java.
                gr.drawImage(tiles[tileMap[x + columns * y]], x * tileWidth, y * tileHeight, Graphics.TOP | Graphics.LEFT);
              }
          }
        System.out.println("DONE INIT BACKGROUND");
      }

    public Image getBackground()
      {
        return background;
      }
    /**
     * @see Layer#paint(Graphics, int, int)
     */
    public void paint(Graphics g, int refreshX, int refreshY)
      {
        if (!isVisible())
            return;
        // An offset of (40, 0) draws the image 40 pixels to the left, so background column 40
        // lands at refreshX.
        g.drawImage(background, refreshX - offsetX, refreshY - offsetY, Graphics.TOP | Graphics.LEFT);
      }

    public void setOffset(int x, int y)
      {
        offsetX = x;
        offsetY = y;
      }

    public byte[] getTileMap()
      {
        // This returns the stored array itself, so writing to it changes the map without redrawing
        // the background.
        return tileMap;
      }

    /**
     * @return Returns the rows.
     */
    public int getRows()
      {
        return rows;
      }

    /**
     * @return Returns the columns.
     */
    public int getColumns()
      {
        return columns;
      }

    public void setTile(int x, int y, byte num)
      {
        setTileAt(x + y * columns, num);
      }

    public void setTileAt(int i, byte num)
      {
        tileMap[i] = num;
        Graphics graphics = background.getGraphics();
        // Index 23 with 10 columns gives cell (3, 2).
        int x = i % columns;
        int y = i / columns;
        graphics.drawImage(tiles[num], x * tileWidth, y * tileHeight, Graphics.TOP | Graphics.LEFT);
      }

    public void setTileMap(byte[] tileMap)
      {
        if (tileMap.length == this.tileMap.length)
          {
            // Only redraw the tiles that changed
            Graphics graphics = background.getGraphics();
            for (int x = 0; x < columns; ++x)
              {
                for (int y = 0; y < rows; ++y)
                  {
                    // Old and new entries are compared before the field is replaced, which is why
                    // the assignment comes after the loop.
                    if (this.tileMap[x + this.columns * y] != tileMap[x + columns * y])
                        graphics.drawImage(tiles[tileMap[x + columns * y]], x * tileWidth, y * tileHeight, Graphics.TOP | Graphics.LEFT);
                  }
              }
            this.tileMap = tileMap;
          }
        else
          {
            // The new map is stored first, so the rebuild draws from it.
            this.tileMap = tileMap;
            // A map of a different length is redrawn in full, still using the existing columns and
            // rows.
            rebuildBackground();
          }
      }

  }
