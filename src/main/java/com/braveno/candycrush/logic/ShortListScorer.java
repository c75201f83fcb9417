/*
 * Callback that turns a ShortList into an integer result through handle.
 */
package com.braveno.candycrush.logic;

public interface ShortListScorer {

    int handle (ShortList list);

}
