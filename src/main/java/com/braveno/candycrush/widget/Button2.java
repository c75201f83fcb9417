/*
 * Button whose constructors pass straight through to Button and whose only change is background
 * drawing: the background drawable follows the actor's own scale, and the scaling is centred on
 * the button.
 */
package com.braveno.candycrush.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class Button2 extends Button {

    public Button2(Skin skin) {
        super(skin);
    }

    public Button2(Skin skin, String styleName) {
        super(skin, styleName);
    }

    public Button2(Actor child, Skin skin, String styleName) {
        super(child, skin, styleName);
    }

    public Button2(Actor child, ButtonStyle style) {
        super(child, style);
    }

    public Button2(ButtonStyle style) {
        super(style);
    }

    public Button2() {
        super();
    }

    public Button2(Drawable up) {
        super(up);
    }

    public Button2(Drawable up, Drawable down) {
        super(up, down);
    }

    public Button2(Drawable up, Drawable down, Drawable checked) {
        super(up, down, checked);
    }

    public Button2(Actor child, Skin skin) {
        super(child, skin);
    }

    /**
     * Tints the batch with the actor colour times parentAlpha, then draws the background at the
     * scaled size, shifted by half the size change so its centre stays put. For example, a 100x50
     * button at scale 1.2 draws 120x60 at x-10, y-5. Nothing is drawn when no background is set.
     */
    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        Drawable image = getBackground();
        if (image == null) return;
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        float scaleX = getScaleX();
        float scaleY = getScaleY();
        float width = getWidth();
        float height = getHeight();
        if (scaleX != 1 || scaleY != 1) {
            width *= scaleX;
            height *= scaleY;
            x += (getWidth() - width) / 2;
            y += (getHeight() - height) / 2;
        }
        image.draw(batch, x, y, width, height);
    }
    
}
