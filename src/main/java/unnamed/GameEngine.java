package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Builds the store from /products.bin and the application properties, and repaints the view
 * about ten times a second in its own thread.
 */
final class GameEngine implements Runnable
{
    static GameView _view;
    static StoreMenu _store;
    private static Image _currentImage;
    private static boolean _storePainting;
    boolean _running;

    GameEngine(GameView view) throws IOException {
        _view = view;
        _running = true;
        _store = new ImageLayer();
        Font plain = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Object dark[] = { plain, new Integer(0x000000) };
        Object light[] = { plain, new Integer(0xffffff) };
        Object highlighted[] = { Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), new Integer(0xffff00) };
        _store.resources = new Object[] { dark, light, highlighted, dark, light };
        InputStream in = getClass().getResourceAsStream("/products.bin");
        ByteArrayOutputStream tables = new ByteArrayOutputStream();
        for(int b = in.read(); b != -1; b = in.read())
            tables.write(b);
        in.close();
        _store.loadTables(tables.toByteArray());
        _currentImage = _store.loadImage("Background");
        _store.parseProducts();
        if(_store._productMode != 0)
            _store.initScreen();
    }

    static Image getCurrentImage() {
        return _currentImage;
    }

    /**
     * Paints the store while it is open, else a plain white screen; so does a call from the
     * store's own background.
     */
    static void paint(Graphics g) {
        if(_store._productMode != 0 && !_storePainting) {
            _storePainting = true;
            try {
                _store.paint(g);
            }
            finally {
                _storePainting = false;
            }
        } else {
            g.setColor(0xffffff);
            g.fillRect(0, 0, 208, 208);
        }
    }

    public void run() {
        while(_running) {
            _view.repaint();
            _view.serviceRepaints();
            try {
                Thread.sleep(100);
            }
            catch(InterruptedException e) {
            }
        }
    }
}
