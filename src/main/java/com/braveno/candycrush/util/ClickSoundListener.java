/*
 * Click listener that plays the click sound and gives a quick squash-and-restore pulse to either
 * the actor passed in or, if none was given, the event's target.
 */
package com.braveno.candycrush.util;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ClickSoundListener extends ClickListener {
	private Actor button;

	public ClickSoundListener() {
	}

	public ClickSoundListener(Actor button) {
		this.button = button;
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int buttonCode) {
		Actor button;
		if (this.button != null) {
			button = this.button;
		} else {
			button = event.getTarget();
		}
		// The pulse is skipped while the actor has any action running, so fast taps do not stack
		// scale changes and leave it distorted.
		if (!button.hasActions()) {
			// Width grows by 0.2 while height shrinks by 0.2 over 0.2 s, then the reverse restores
			// the original scale.
			button.addAction(Actions.sequence(
				Actions.scaleBy(0.2f, -0.2f, 0.2f),
				Actions.scaleBy(-0.2f, 0.2f, 0.2f)
			));
		}
		AudioUtils.playSound("audio/click.mp3");
		return super.touchDown(event, x, y, pointer, buttonCode);
	}
}
