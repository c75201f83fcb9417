/*
 * Mockito-only test of how SceneStack pauses and draws screens, run without a libGDX backend.
 */
package com.braveno.app.screen;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.viewport.Viewport;

import org.junit.Test;

/** Screens under the topmost disabled screen pause and are not drawn while it stands. */
public class SceneStackTest {

	@Test
	public void removingTheOnlyDisabledScreenResumesAndDrawsTheScreensUnderIt() {
		Gdx.input = mock(Input.class);
		Batch batch = mock(Batch.class);
		SceneStack stack = new SceneStack(mock(Viewport.class), batch);
		ManagedScreen dialog = mock(ManagedScreen.class);
		// Only the dialog reports enabled; the mock full answers false, so pushing it on top
		// pauses the dialog and keeps it from being drawn.
		when(dialog.isEnabled()).thenReturn(true);
		ManagedScreen full = mock(ManagedScreen.class);
		stack.push(dialog);
		stack.push(full);
		stack.render();
		verify(dialog).pause();
		verify(dialog, never()).render(batch);

		// Once full is gone the dialog is on top again: the next render resumes it and draws it
		// with the stack's own batch.
		stack.remove(full);
		stack.render();
		verify(dialog).resume();
		verify(dialog).render(batch);
	}
}
