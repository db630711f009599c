/*
 * Stand-in for libVLC's VLCEvent (org.videolan.libvlc): the base of the player's events, carrying
 * their type.
 */
package org.videolan.libvlc;

public abstract class VLCEvent {
    public final int type;

    VLCEvent(int type) {
        this.type = type;
    }
}
