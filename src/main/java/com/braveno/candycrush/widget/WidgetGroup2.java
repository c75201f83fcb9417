/*
 * Scene2d widget group that paints an optional background drawable beneath its children and can
 * clip both to its own bounds. Preferred size comes from the drawable's minimum size. Drawing
 * validates layout, applies the group transform when enabled, paints background then children,
 * then restores the transform.
 */
package com.braveno.candycrush.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

public class WidgetGroup2 extends WidgetGroup {
	private Drawable background;
	private boolean clip;

	public WidgetGroup2() {
	}

	public WidgetGroup2(Actor... children) {
		super(children);
	}

	public WidgetGroup2(Drawable background) {
		this.background = background;
		// Sizes the group to the drawable's minimum size; a null drawable gives a 0 by 0 group.
		setSize(getPrefWidth(), getPrefHeight());
	}

	public WidgetGroup2(Skin skin, String backgroundName) {
		this(skin.getDrawable(backgroundName));
	}

	/**
	 * Sets the background drawable.
	 */
	public void setBackground(Drawable background) {
		// Neither resizes nor invalidates the group; the new drawable is painted at the current
		// size on the next draw.
		this.background = background;
	}

	/**
	 * @see #setBackground(Drawable)
	 */
	public void setBackground(Skin skin, String name) {
		setBackground(skin.getDrawable(name));
	}

	public void setClip(boolean clip) {
		this.clip = clip;
	}

	public float getPrefWidth() {
		return background != null ? background.getMinWidth() : 0;
	}

	public float getPrefHeight() {
		return background != null ? background.getMinHeight() : 0;
	}

	public void draw(Batch batch, float parentAlpha) {
		validate();
		if (isTransform()) {
			applyTransform(batch, computeTransform());
		}
		if (clip) {
			// Restrict drawing to the widget's bounds in screen space.
			Rectangle area = Rectangle.tmp.set(0, 0, getWidth(), getHeight());
			Rectangle scissor = Rectangle.tmp2;
			getStage().calculateScissors(area, scissor);

			// Flushes sprites already batched so the new scissor does not clip them; the flush
			// before popping commits the clipped draws.
			batch.flush();
			// Returns false when the clipped area is empty, and then nothing is drawn.
			if (ScissorStack.pushScissors(scissor)) {
				drawBackground(batch, parentAlpha);
				drawChildren(batch, parentAlpha);
				batch.flush();
				ScissorStack.popScissors();
			}
		} else {
			drawBackground(batch, parentAlpha);
			drawChildren(batch, parentAlpha);
		}
		if (isTransform()) {
			resetTransform(batch);
		}
	}

	protected void drawBackground(Batch batch, float parentAlpha) {
		if (background == null) {
			return;
		}

		// With the transform applied, the batch works in local coordinates, so the background
		// starts at the origin.
		if (isTransform()) {
			background.draw(batch, 0, 0, getWidth(), getHeight());
		} else {
			float x = getX();
			float y = getY();
			float width = getWidth();
			float height = getHeight();
			float scaleX = getScaleX();
			float scaleY = getScaleY();
			// Scales around the centre: width 100 and scaleX 0.5 give width 50 and shift x right
			// by 25.
			if (scaleX != 1 || scaleY != 1) {
				if (scaleX != 1) {
					width *= scaleX;
					x += (getWidth() - width) / 2;
				}
				if (scaleY != 1) {
					height *= scaleY;
					y += (getHeight() - height) / 2;
				}
			}
			background.draw(batch, x, y, width, height);
		}
	}
}
