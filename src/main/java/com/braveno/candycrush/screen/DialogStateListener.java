/*
 * Told true when a ConfirmDialog receives it and false on that dialog's dispose.
 */
package com.braveno.candycrush.screen;

@Deprecated
public interface DialogStateListener {
    void onStateChanged(boolean show);
}
