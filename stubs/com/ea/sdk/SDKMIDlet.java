/*
 * Stand-in for the com.ea.sdk SDK, which can't be had: only what GameView uses.
 */
package com.ea.sdk;

import javax.microedition.midlet.MIDlet;

public abstract class SDKMIDlet extends MIDlet
{
    public static SDKMIDlet instance;
    public long startTime;
    public boolean suspended;

    protected SDKMIDlet() {
        instance = this;
        startTime = System.currentTimeMillis();
    }

    public void onHide() {
        suspended = true;
    }

    public void onShow() {
        suspended = false;
    }
}
