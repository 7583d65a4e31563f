/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectGraphics, which no package registry serves.
 * Only the member the game calls. DirectUtils hands out the implementation.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {

    /** Sets a colour with alpha; the plain Graphics calls that follow draw with it, blended. */
    void setARGBColor(int argb);
}
