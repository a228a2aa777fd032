/*
 * Sets up the store and then runs the program's only loop. Each pass drains the view's key queue,
 * turns presses into changes to the store's fields, repaints unless paused, and sleeps 100 ms. The
 * constructor fills the store's text styles, hands it the bytes of /products.bin, loads the
 * background image and then calls initScreen. The view and store sit in static fields, so the
 * static paint and helpers such as PauseHelper reach them without a reference. handleKey draws
 * nothing itself; the next repaint shows what it changed.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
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
    /**
     * Loaded once in the constructor and handed out unchanged by getCurrentImage.
     */
    private static Image _currentImage;
    private static boolean _storePainting;
    /**
     * Cleared by the right soft key and by destroyApp; run only leaves its loop when it next
     * checks this flag.
     */
    boolean _running;

    GameEngine(GameView view) throws IOException {
        _view = view;
        _running = true;
        _store = new ImageLayer();
        Font plain = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Each style is the pair Painter.setFont expects: a Font and an Integer RGB colour.
        Object dark[] = { plain, new Integer(0x000000) };
        Object light[] = { plain, new Integer(0xffffff) };
        Object highlighted[] = { Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), new Integer(0xffff00) };
        // The store picks styles by index: 0 and 3 are black, 1 and 4 are white, and 2 is bold
        // yellow for the highlight.
        _store.resources = new Object[] { dark, light, highlighted, dark, light };
        InputStream in = getClass().getResourceAsStream("/products.bin");
        ByteArrayOutputStream tables = new ByteArrayOutputStream();
        // The resource's length is not known in advance, so it is copied a byte at a time until
        // read returns -1. It is then handed over whole as one array.
        for(int b = in.read(); b != -1; b = in.read())
            tables.write(b);
        in.close();
        _store.loadTables(tables.toByteArray());
        _currentImage = _store.loadImage("Background");
        _store.initScreen();
    }

    static Image getCurrentImage() {
        return _currentImage;
    }

    /**
     * Paints the store while it is open, else a plain white screen. A call from inside the
     * store's paint (its background's fallback) gets the plain screen, not the store again.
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
            // Clears only a 208 by 208 square, the size of the device the tests start; a larger
            // canvas keeps its old pixels outside it.
            g.fillRect(0, 0, 208, 208);
        }
    }

    /**
     * Takes every queued key event before repainting; releases are dropped, and while paused the
     * first press only clears _paused.
     */
    public void run() {
        while(_running) {
            while(_view.hasKeys()) {
                // The type is read before discardKey takes the entry off the queue. 1 marks a
                // press; any other type is a release, which is dropped.
                boolean pressed = _view._keyTypes[_view._keyReadPos] == 1;
                int action = _view.nextKeyAction();
                _view.discardKey();
                if(pressed && _view._paused)
                    _view._paused = false;
                else if(pressed)
                    handleKey(action);
            }
            // While paused no repaint is asked for, but keys are still drained, so the resuming
            // press is seen.
            if(!_view._paused) {
                _view.repaint();
                // serviceRepaints waits until the queued repaint is done, so each pass paints at
                // most once before it sleeps.
                _view.serviceRepaints();
            }
            try {
                // An interrupt only cuts this one sleep short.
                Thread.sleep(100);
            }
            catch(InterruptedException e) {
            }
        }
    }

    /**
     * On the product page left and right browse the list, up and down move the highlight, fire
     * or the left soft key open the highlighted button's link and the right soft key closes the
     * program. On screens 1 and 2 fire or a soft key goes back to the page.
     */
    private void handleKey(int action) {
        // Here the right soft key only returns to the page and never quits.
        if(_store._productMode != 0 && _store._screenState != 0) {
            if(action == 16 || action == 32 || action == 64)
                _store._screenState = 0;
        } else if(action == 64) {
            // This is reached in every mode, including mode 0's plain screen.
            _running = false;
            _store.midlet.notifyDestroyed();
        } else if(_store._productMode == 0) {
            // The plain screen answers no other key.
        } else if((action == 4 || action == 8) && _store._productKinds.length > 1) {
            int count = _store._productKinds.length;
            // Adding count - 1 rather than subtracting 1 keeps the sum non-negative, since Java's
            // % keeps a negative sign. With 4 products, LEFT from 0 gives (0 + 3) % 4 = 3, and
            // RIGHT from 3 gives 4 % 4 = 0.
            _store.phase = (_store.phase + (action == 8 ? 1 : count - 1)) % count;
            _store.selectProduct(_store.phase);
        } else if((action == 1 || action == 2) && _store._showLeftButton && _store._showRightButton) {
            // 0 is the buy button and 1 the catalog button. 2 means no button, and it blocks the
            // branch below.
            _store._buttonMode = action == 1 ? 0 : 1;
        } else if((action == 16 || action == 32) && _store._buttonMode != 2) {
            String uri = _store._buttonMode == 0 ? _store._buyUris[_store.phase] : _store._catalogUris[_store.phase];
            // 2 stays set when the link is null or empty, or when the platform has no handler for
            // it. Only a request that returns normally moves the screen to 1.
            _store._screenState = 2;
            if(uri != null && uri.length() > 0) {
                try {
                    _store.midlet.platformRequest(uri);
                    _store._screenState = 1;
                }
                catch(ConnectionNotFoundException e) {
                }
            }
        }
    }
}
