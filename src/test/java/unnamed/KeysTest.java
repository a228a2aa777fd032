/*
 * Drives the running program through the view's key entry points, as a phone would. Each test
 * waits for the engine's loop to act and then checks the store's fields. Every start builds a new
 * MIDlet and a new store, so GameEngine._store is read again after each start.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class KeysTest {

    /**
     * These are the negative game key codes the emulator sends; the queue maps them to the actions
     * 1, 2, 4 and so on up to 64.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Presses and releases the key as the phone does, and waits for the engine's loop. */
    static void press(GameMIDlet midlet, int key) throws Exception {
        midlet._view.keyPressed(key);
        midlet._view.keyReleased(key);
        // Waits up to a second for the loop to drain both queued events, then 250 ms more, which
        // spans two 100 ms passes.
        for (int i = 0; i < 50 && midlet._view.hasKeys(); i++)
            Thread.sleep(20);
        Thread.sleep(250);
    }

    @Test
    public void leftAndRightBrowseTheListRound() throws Exception {
        GameMIDlet midlet = StoreTest.start("game.jad");
        StoreMenu store = GameEngine._store;
        press(midlet, LEFT);
        // With four products LEFT wraps: (0 + 4 - 1) % 4 = 3.
        assertEquals(3, store.phase);
        assertEquals(2, store.selectedIndex);             // CHESS
        press(midlet, RIGHT);
        assertEquals(0, store.phase);
        press(midlet, RIGHT);
        assertEquals(1, store.phase);
        assertEquals(1, store.selectedIndex);             // GOLF

        midlet = StoreTest.startWith("MG_Impl: static\nMG_PRODUCTS: GOLF\n");
        press(midlet, RIGHT);
        // With a single product, browsing is ignored.
        assertEquals(0, GameEngine._store.phase);
    }

    @Test
    public void upAndDownMoveTheHighlightWhenBothButtonsShow() throws Exception {
        GameMIDlet midlet = StoreTest.start("game.jad");
        StoreMenu store = GameEngine._store;
        press(midlet, DOWN);
        assertEquals(1, store._buttonMode);
        press(midlet, UP);
        assertEquals(0, store._buttonMode);
        press(midlet, RIGHT);                             // GOLF: the buy button alone
        press(midlet, DOWN);
        // Only one button shows, so up and down are ignored.
        assertEquals(0, store._buttonMode);
    }

    @Test
    public void fireOpensTheHighlightedLinkOrTellsThereIsNone() throws Exception {
        final Vector messages = new Vector();
        // Collects the emulator's messages; the opened URI must end the last one, with the spaces
        // around it in the property trimmed.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.addElement(text);
            }
        });
        GameMIDlet midlet = StoreTest.startWith(
                "MG_Impl: wapstatic\nMG_PRODUCTS: GOLF\nMG_BUYURI_GOLF:  http://example.com/golf \n");
        StoreMenu store = GameEngine._store;
        press(midlet, FIRE);
        assertEquals(1, store._screenState);
        assertTrue(messages.toString(), messages.toString().indexOf(": http://example.com/golf]") > 0);
        press(midlet, SOFT_LEFT);
        assertEquals(0, store._screenState);
        press(midlet, DOWN);                              // the catalog button, with no link
        press(midlet, SOFT_LEFT);
        // With no link the screen becomes 2 rather than 1.
        assertEquals(2, store._screenState);
        press(midlet, SOFT_RIGHT);
        // On screen 2 the right soft key only returns, and the program keeps running.
        assertEquals(0, store._screenState);
        assertTrue(midlet._view._engine._running);
    }

    @Test
    public void rightSoftKeyClosesTheProgram() throws Exception {
        GameMIDlet midlet = StoreTest.start("game.jad");
        press(midlet, SOFT_RIGHT);
        assertFalse(midlet._view._engine._running);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());   // the emulator's launcher took over

        midlet = StoreTest.startWith("MG_Impl: off\n");
        // With the store off fire does nothing, but the right soft key still quits.
        press(midlet, FIRE);
        assertTrue(midlet._view._engine._running);
        press(midlet, SOFT_RIGHT);
        assertFalse(midlet._view._engine._running);
    }

    @Test
    public void afterAPauseTheFirstPressOnlyResumes() throws Exception {
        GameMIDlet midlet = StoreTest.start("game.jad");
        midlet._view.hideNotify();
        assertTrue(midlet._view._paused);
        assertTrue(midlet.suspended);
        midlet._view.showNotify();
        // showNotify leaves the pause set. This press only resumes, so the phase stays 0, and the
        // next press moves it.
        press(midlet, RIGHT);
        assertFalse(midlet._view._paused);
        assertEquals(0, GameEngine._store.phase);
        press(midlet, RIGHT);
        assertEquals(1, GameEngine._store.phase);
    }

    @Test
    public void theQueueMapsKeyCodesAndDropsTheOldestWhenFull() throws Exception {
        StoreTest.start("game.jad");
        // The engine does not poll this separate view, so only this test reads its queue.
        GameView view = new GameView();
        int codes[] = { -1, -2, -3, -4, -5, -6, -7, 3, '0', '5', '9', '*', '#', 99 };
        // A digit d maps to 128 << d, and '*' and '#' take the next two bits. Unknown codes give
        // 0.
        int actions[] = { 1, 2, 4, 8, 16, 32, 64, 4, 128, 4096, 65536, 0x20000, 0x40000, 0 };
        for (int i = 0; i < codes.length; i++) {
            view.keyPressed(codes[i]);
            assertEquals("" + codes[i], actions[i], view.nextKeyAction());
            view.discardKey();
        }
        assertFalse(view.hasKeys());
        assertEquals(0, view.nextKeyAction());
        // Sixteen presses keep only the last fifteen; the first, '1', is dropped. Reading starts
        // at i = 2, digit '2': 128 << 2 = 512.
        for (int i = 1; i <= 16; i++)
            view.keyPressed('0' + i % 10);
        for (int i = 2; i <= 16; i++) {
            assertEquals(128 << i % 10, view.nextKeyAction());
            view.discardKey();
        }
        assertFalse(view.hasKeys());
    }
}
