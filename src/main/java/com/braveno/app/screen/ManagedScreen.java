/*
 * Contract for screens held by SceneStack. show runs on push, render runs each frame while the
 * screen is visible, pause and resume follow visibility changes, and dispose runs on removal.
 */
package com.braveno.app.screen;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.utils.Disposable;

/**
 * 由{@link SceneStack}管理的场景, 同时处理输入事件并可释放
 */
public interface ManagedScreen extends InputProcessor, Disposable {

	/**
	 * 显示回调, 在{@link #render}调用之前触发
	 */
	public void show();

	public void render(com.badlogic.gdx.graphics.g2d.Batch batch);

	public void pause();

	public void resume();

	@Override
	public void dispose();

	/**
	 * SceneStack reads this flag to pick the first visible screen.
	 */
	public boolean isEnabled();

	public void register();

	public void unregister();
}
