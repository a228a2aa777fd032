/*
 * Draws the game at a fixed 208 by 208 size and queues key presses and releases for the game loop.
 * Each event is stored in a 16-slot ring of parallel arrays holding its type, code and time in
 * milliseconds since the MIDlet start. A reader checks hasKeys, peeks with nextKeyAction, then
 * drops the entry with discardKey. Painting is passed to _engine and skipped while it is unset or
 * the MIDlet is suspended.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameView extends Canvas
{

    public GameEngine _engine;
    public int _keyTypes[];
    private int _keyCodes[];
    public long _keyTimes[];
    /**
     * _keyPressPos is the next slot to write and _keyReadPos the oldest unread one; equal
     * positions mean empty, so the ring holds at most 15 events.
     */
    public int _keyPressPos;
    public int _keyReadPos;
    public boolean _paused = false;

    public GameView() {
        _engine = null;
        _keyTypes = null;
        _keyCodes = null;
        _keyTimes = null;
        _keyPressPos = 0;
        _keyReadPos = 0;
        _paused = false;
        _keyTypes = new int[16];
        _keyCodes = new int[16];
        _keyTimes = new long[16];
        _keyPressPos = 0;
        _keyReadPos = 0;
    }

    protected final void paint(Graphics g) {
        if(_engine == null)
            return;
        if(SDKMIDlet.instance.suspended)
            return;
        try {
            _engine.paint(g);
            return;
        }
        catch(Exception exception) {
        }
    }

    protected final void hideNotify() {
        PauseHelper.pause();
        SDKMIDlet.instance.onHide();
    }

    protected final void showNotify() {
        SDKMIDlet.instance.onShow();
    }

    public final int getWidth() {
        return 208;
    }

    public final int getHeight() {
        return 208;
    }

    protected final void keyPressed(int keyCode) {
        enqueueKey(1, keyCode, System.currentTimeMillis() - SDKMIDlet.instance.startTime);
    }

    protected final void keyReleased(int keyCode) {
        enqueueKey(2, keyCode, System.currentTimeMillis() - SDKMIDlet.instance.startTime);
    }

    private void enqueueKey(int type, int keyCode, long t) {
        // When this write would make the positions meet, the read position moves ahead first,
        // dropping the oldest event rather than the new one.
        int oldPos = _keyPressPos++;
        if(_keyPressPos == 16)
            _keyPressPos = 0;
        if(_keyPressPos == _keyReadPos)
            if(++_keyReadPos == 16)
                _keyReadPos = 0;
        _keyTypes[oldPos] = type;
        _keyCodes[oldPos] = keyCode;
        _keyTimes[oldPos] = t;
    }

    /**
     * Peeks without consuming and returns 0 when empty. Codes 1 to 7, or -1 to -7, give bits 1 to
     * 64; digits shift 128 left by their value, so KEY_NUM3 gives 1024 and KEY_NUM9 gives 0x10000,
     * just below star and pound. Types 3 and 4 return the raw code.
     */
    public final int nextKeyAction() {
        if(_keyReadPos == _keyPressPos)
            return 0;
        if(_keyTypes[_keyReadPos] == 3 || _keyTypes[_keyReadPos] == 4)
            return _keyCodes[_keyReadPos];
        int k = _keyCodes[_keyReadPos];
        if(k == -1 || k == 1)
            return 1;
        if(k == -2 || k == 2)
            return 2;
        if(k == -3 || k == 3)
            return 4;
        if(k == -4 || k == 4)
            return 8;
        if(k == -5 || k == 5)
            return 16;
        if(k == -6 || k == 6)
            return 32;
        if(k == -7 || k == 7)
            return 64;
        if(k >= KEY_NUM0 && k <= KEY_NUM9)
            return 128 << k - KEY_NUM0;
        if(k == KEY_STAR)
            return 0x20000;
        if(k == KEY_POUND)
            return 0x40000;
        return 0;
    }

    /**
     * Precondition: hasKeys is true, since no empty check is made here.
     */
    public final void discardKey() {
        _keyReadPos++;
        if(_keyReadPos == 16)
            _keyReadPos = 0;
    }

    public final boolean hasKeys() {
        if(_keyPressPos != _keyReadPos)
            return true;
        else
            return false;
    }
}
