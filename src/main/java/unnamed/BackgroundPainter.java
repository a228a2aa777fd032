/*
 * Loads lowercased PNG resources, and paints the engine's current image centred or lets the engine
 * paint itself.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BackgroundPainter extends StoreMenu
{    
    public final Image loadImage(String resourceName)
    {
        try
        {
            // "Title" resolves to the classpath root path /title.png.
            return Image.createImage("".getClass().getResourceAsStream("/" + resourceName.toLowerCase() + ".png"));
        }
        catch(IOException ioexception)
        {
            // An unreadable resource yields null instead of throwing.
            return null;
        }
    }

    public final void paintBackground(Graphics g)
    {
    	if (GameEngine.getCurrentImage() != null) {
    		g.drawImage(GameEngine.getCurrentImage(), 88, 102, Graphics.HCENTER | Graphics.VCENTER);
    	} else {
    		GameEngine.paint(g);
    	}
    }
}
