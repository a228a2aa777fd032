/*
 * Loads PNG resources by name and draws the splash, centring the engine's current image or letting
 * the engine paint.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class LogoLayer extends StoreMenu {
    
    public final Image loadImage(String name) {
        try {
            // "Logo" becomes "/logo.png", read from the classpath root.
            return Image.createImage("".getClass().getResourceAsStream(new StringBuffer().append("/").append(name.toLowerCase()).append(".png").toString()));
        } catch (IOException ex) {
            // Read failures return null, so callers must check.
            return null;
        }
    }
    
    public final void drawSplash(Graphics g) {
        if (GameEngine.getCurrentImage() != null) {
            // Anchor 3 is HCENTER|VCENTER, centring the image on (120, 149).
            g.drawImage(GameEngine.getCurrentImage(), 120, 149, 3);
        } else {
            GameEngine.paint(g);
        }
    }
}
