/*
 * Loads PNG resources by lower-cased name and paints a background: the engine's current image when
 * one is set, else the engine's own painting.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ImageLayer extends StoreMenu{
    
    public final Image loadImage( String name )
    {
        try
        {
            return Image.createImage( "".getClass().getResourceAsStream( "/" + name.toLowerCase() + ".png" ) );
        }catch( IOException e )
        {
            return null;
        }
    }
    
    public final void paintBackground( Graphics g )
    {   
        if ( GameEngine.getCurrentImage()!=null )
        {
            // Anchor 3 combines HCENTER and VCENTER, so the image is centred on (104, 104).
            g.drawImage( GameEngine.getCurrentImage(), 104, 104, 3 );            
        }
        else
        {
            GameEngine.paint( g );
        }
    }
    
}
