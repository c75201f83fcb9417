/*
 * Single shared listener that reports every InputEvent as handled and ignores all other events.
 */
package com.braveno.candycrush.util;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

public class InputEventFilter implements EventListener {
	public static final InputEventFilter INSTANCE = new InputEventFilter();

	private InputEventFilter() {
	}

	@Override
	public boolean handle(Event event) {
		return event instanceof InputEvent;
	}
}
