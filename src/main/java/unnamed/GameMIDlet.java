/*
 * Lets the phone start the program. The first startApp builds the view and the engine and starts
 * the engine's thread; later calls only make the view current again.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDletStateChangeException;

import com.ea.sdk.SDKMIDlet;

/**
 * The MIDlet that the phone launches: builds the view and the engine once and starts the loop.
 */
public final class GameMIDlet extends SDKMIDlet
{
    GameView _view;

    protected void startApp() throws MIDletStateChangeException {
        if(_view == null) {
            Painter.midlet = this;
            _view = new GameView();
            _view.setFullScreenMode(true);
            try {
                _view._engine = new GameEngine(_view);
            }
            catch(IOException e) {
                // A read failure in the engine's constructor fails the start instead of leaving a
                // half-built store.
                throw new MIDletStateChangeException(e.toString());
            }
            new Thread(_view._engine).start();
        }
        Display.getDisplay(this).setCurrent(_view);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // The thread stops only at the loop's next check, up to 100 ms later.
        _view._engine._running = false;
    }
}
