/*
 * Keeps an ordered stack of ManagedScreens, renders them bottom to top, and dispatches input top
 * to bottom. Constructing a stack installs it as the global input processor. Each input event
 * stops at the first screen that returns true. Visibility is recomputed lazily: push and remove
 * set a dirty flag, and the next render pauses the screens below the topmost disabled one and
 * resumes the rest.
 */
package com.braveno.app.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * 场景栈
 */
public class SceneStack implements InputProcessor, Disposable {

	protected boolean ownsBatch;
	protected com.badlogic.gdx.utils.viewport.Viewport viewport;
	protected com.badlogic.gdx.graphics.g2d.Batch batch;
	protected Array<ManagedScreen> screens;

	/** 脏标记，每次push进场景，需要标记为脏以重新获取第一个可见场景索引 */
	protected boolean dirty;
    /** 可见场景索引，场景栈只会渲染可见场景，不可见的场景将会被暂停 */
    protected int firstVisible;

	public SceneStack(com.badlogic.gdx.utils.viewport.Viewport viewport) {
		this(viewport, new SpriteBatch());
        // Set after delegating, so dispose frees only the SpriteBatch this constructor created. A
        // batch passed in by the caller stays the caller's to dispose.
        ownsBatch = true;
    }

	public SceneStack(com.badlogic.gdx.utils.viewport.Viewport viewport, com.badlogic.gdx.graphics.g2d.Batch batch) {
        this.viewport = viewport;
        this.batch = batch;
		this.screens = new Array<ManagedScreen>(4);
        dirty = true;
        firstVisible = 0;

		// Replaces any input processor set before, so a second stack takes input away from the
		// first.
		Gdx.input.setInputProcessor(this);
    }

	public void resize(int width, int height) {
		viewport.update(width, height);
    }

    /**
     * show() runs before the screen joins the stack; visibility is recomputed at the next render.
     */
    public void push(ManagedScreen screen) {
        screen.show();
		screens.add(screen);
		markDirty();
    }

    public void remove(ManagedScreen screen) {
		// Searches from the top by identity and removes only the first match. A screen pushed
		// twice keeps its lower entry.
		for (int i = screens.size - 1; i >= 0; i--) {
			if (screens.get(i) == screen) {
				screens.removeIndex(i);
                screen.dispose();
                markDirty();
				break;
            }
        }
    }

    public void render() {
		// Runs before drawing, so a push or remove since the last frame is reflected in
		// firstVisible before any screen renders.
		updateVisibility();
		com.badlogic.gdx.graphics.g2d.Batch batch = this.batch;
		for (int i = firstVisible, d = screens.size; i < d; i++) {
			ManagedScreen scene = screens.get(i);
			scene.render(batch);
        }
    }
    
    private void markDirty() {
        dirty = true;
    }

    private void updateVisibility() {
        if (!dirty) {
            return;
        }
        dirty = false;
		// For enabled flags [true, false, true, true], the scan from the top stops at index 1.
		// Screen 0 is then paused, and screens 1 to 3 render.
		int newFirst = 0;
		// With no disabled screen, every screen is visible from the bottom.
		for (int i = screens.size - 1; i >= 0; i--) {
			if (!screens.get(i).isEnabled()) {
                newFirst = i;
                break;
            }
        }
		// Pauses the screens that fell below the new boundary. Nothing is paused when newFirst is
		// not above firstVisible.
		for (int i = firstVisible; i < newFirst; i++) {
			screens.get(i).pause();
        }
		// If the boundary moved down, for example from 3 to 1, only the newly revealed indices 1
		// and 2 are resumed. Otherwise every screen from newFirst to the top is resumed, so a
		// newly pushed screen gets resume at its first render after show.
		int end = newFirst < firstVisible ? firstVisible : screens.size;
		for (int i = newFirst; i < end; i++) {
			screens.get(i).resume();
        }
        firstVisible = newFirst;
    }

    @Override
	public boolean keyDown(int keycode) {
		// The first screen returning true consumes the event. The method returns false only when
		// no screen took it, including when the stack is empty; the other input methods follow the
		// same pattern.
		for (int i = screens.size - 1; i >= 0; i--) {
			if (screens.get(i).keyDown(keycode)) {
                return true;
            }
        }
        return false;
    }

    @Override
	public boolean keyUp(int keycode) {
		for (int i = screens.size - 1; i >= 0; i--) {
			if (screens.get(i).keyUp(keycode)) {
                return true;
            }
        }
        return false;
    }

    @Override
	public boolean keyTyped(char character) {
		for (int i = screens.size - 1; i >= 0; i--) {
			if (screens.get(i).keyTyped(character)) {
                return true;
            }
        }
        return false;
    }

    @Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		for (int i = screens.size - 1; i >= 0; i--) {
			if (screens.get(i).touchDown(screenX, screenY, pointer, button)) {
                return true;
            }
        }
        return false;
    }

    @Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		for (int i = screens.size - 1; i >= 0; i--) {
			if (screens.get(i).touchUp(screenX, screenY, pointer, button)) {
                return true;
            }
        }
        return false;
    }

    @Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		for (int i = screens.size - 1; i >= 0; i--) {
			if (screens.get(i).touchDragged(screenX, screenY, pointer)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
		for (int i = screens.size - 1; i >= 0; i--) {
			if (screens.get(i).mouseMoved(screenX, screenY)) {
                return true;
            }
        }
        return false;
    }

    @Override
	public boolean scrolled(float amountX, float amountY) {
		for (int i = screens.size - 1; i >= 0; i--) {
			if (screens.get(i).scrolled(amountX, amountY)) {
                return true;
            }
        }
        return false;
    }

    @Override
	public void dispose() {
		// Disposes the screens from the top down but leaves them in the array.
		for (int i = screens.size - 1; i >= 0; i--) {
			screens.get(i).dispose();
        }
        // Only the batch created by the one-argument constructor is disposed.
        if (ownsBatch) {
            batch.dispose();
        }
    }
}
