/*
 * Base screen that registers itself with the app's SceneStack and handles input according to its
 * enabled flag. Every input method returns true when the screen is disabled, which SceneStack
 * treats as consumed, so screens beneath never see the event. The same flag drives SceneStack's
 * visibility: the topmost disabled screen hides and pauses those beneath it.
 */
package com.braveno.app.screen;

import com.braveno.app.App;

/**
 * A base implementation of {@link ManagedScreen}; input events pass through only while it is enabled.
 */
public abstract class BaseInputHandler implements ManagedScreen {

	/**
	 * Defaults to false, so a new screen starts out swallowing input and becomes the lowest
	 * visible screen once it is registered.
	 */
	protected boolean enabled;

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Changing the flag does not mark the stack dirty, so visibility is only recomputed after the
     * next push or remove.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void register() {
        // SceneStack.push calls show() before adding this; unregister also disposes this screen.
        App.sceneStack.push(this);
    }

    @Override
    public void unregister() {
        App.sceneStack.remove(this);
    }

    @Override
    public boolean keyDown(int keycode) {
        return !isEnabled();
    }

    @Override
    public boolean keyUp(int keycode) {
        return !isEnabled();
    }

    @Override
    public boolean keyTyped(char character) {
        return !isEnabled();
    }

    @Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return !isEnabled();
    }

    @Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return !isEnabled();
    }

    @Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
        return !isEnabled();
    }

    @Override
	public boolean mouseMoved(int screenX, int screenY) {
        return !isEnabled();
    }

    @Override
	public boolean scrolled(float amountX, float amountY) {
        return !isEnabled();
    }
}
