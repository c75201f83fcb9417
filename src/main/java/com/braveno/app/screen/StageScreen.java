/*
 * Screen whose content is a scene2d Stage sharing the SceneStack's viewport and batch, plus the
 * app's shared skin and asset manager. Each frame it advances and draws the stage. Each input
 * event goes to the stage first, and the screen consumes it if the stage handled it or the screen
 * is disabled. App.sceneStack must exist before any subclass is constructed.
 */
package com.braveno.app.screen;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.braveno.app.App;

/**
 * 场景 + 输入监听
 */
public abstract class StageScreen extends BaseInputHandler {

	protected Stage stage;
    protected Skin skin;
    protected AssetManager assets;

    public StageScreen() {
		// The Stage is given an existing batch, so Stage.dispose leaves that batch for its owner
		// to free.
		stage = new Stage(App.sceneStack.viewport, App.sceneStack.batch);
        // The skin and assets are shared app-wide, so dispose leaves them alone and frees only the
        // stage.
        skin = App.skin;
        assets = App.assets;
    }

    @Override
	public void render(com.badlogic.gdx.graphics.g2d.Batch batch) {
        // stage.draw uses the batch given to the Stage constructor, which is the same one
        // SceneStack passes here.
        stage.act();
        stage.draw();
    }

    @Override
	public void show() {
    }

    @Override
	public boolean keyDown(int keycode) {
        // The stage receives the event even while the screen is disabled. An enabled screen still
        // consumes any event the stage handles.
        return stage.keyDown(keycode) || !isEnabled();
    }

    @Override
	public boolean keyUp(int keycode) {
        return stage.keyUp(keycode) || !isEnabled();
    }

    @Override
	public boolean keyTyped(char character) {
        return stage.keyTyped(character) || !isEnabled();
    }

    @Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return stage.touchDown(screenX, screenY, pointer, button) || !isEnabled();
    }

    @Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return stage.touchUp(screenX, screenY, pointer, button) || !isEnabled();
    }

    @Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
        return stage.touchDragged(screenX, screenY, pointer) || !isEnabled();
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return stage.mouseMoved(screenX, screenY) || !isEnabled();
    }

    @Override
	public boolean scrolled(float amountX, float amountY) {
        return stage.scrolled(amountX, amountY) || !isEnabled();
    }

    @Override
	public void pause() {
    }

    @Override
	public void resume() {
    }

    @Override
	public void dispose() {
        stage.dispose();
    }
}
