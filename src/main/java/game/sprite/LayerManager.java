/*
 * Keeps an ordered list of layers and paints them in list order, so later layers draw over earlier
 * ones. Changes and painting lock the list, so no layer is added or removed partway through a
 * paint.
 */
package game.sprite;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class LayerManager
  {
    private Vector layers;

    public LayerManager()
      {
        this.layers = new Vector();
      }

    public void addLayer(Layer layer)
      {
        synchronized (layers)
          {
            layers.addElement(layer);
          }
      }

    public void removeLayerAt(int i)
      {
        synchronized (layers)
          {
            // A layer that indexOfLayer cannot find gives -1, so removing it does nothing instead
            // of raising an index error.
            if (i == -1)
                return;
            layers.removeElementAt(i);
          }

      }

    public void removeLayer(Layer layer)
      {
        synchronized (layers)
          {
            // removeLayerAt takes the same lock again, and Java monitors are reentrant, so this
            // does not block.
            this.removeLayerAt(indexOfLayer(layer));
          }
      }

    public Layer getLayer(int i)
      {
        return (Layer) layers.elementAt(i);
      }

    public int indexOfLayer(Layer layer)
      {
        return layers.indexOf(layer);
      }

    public void insertLayer(Layer layer, int i)
      {
        synchronized (layers)
          {
            layers.insertElementAt(layer, i);
          }
      }

    public void paint(Graphics g, int refreshX, int refreshY)
      {
        synchronized (layers)
          {
            for (int i = 0; i < layers.size(); ++i)
              {
                Layer current = (Layer) layers.elementAt(i);
                current.paint(g, refreshX, refreshY);
              }
          }
      }
  }
