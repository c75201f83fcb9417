/*
 * Draws a horizontal bar from skin pieces. A background track of left cap, repeated middle piece
 * and right cap spans the widget width. A fill built the same way follows value / max, and a knob
 * is drawn at the start of the fill's right cap. The default size is the fill pieces' combined
 * natural width by the left piece's height. draw() paints the background before the bar so the
 * fill lies on top.
 */
package com.braveno.candycrush.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.braveno.app.App;

public class ProgressBar extends Widget {
    private Drawable barLeft;
    private Drawable barMiddle;
    private Drawable barRight;
    private Drawable knob;
    private Drawable bgLeft;
    private Drawable bgMiddle;
    private Drawable bgRight;

    private float value;
    private float max = 1f;

    public ProgressBar() {
        Skin skin = App.skin;
        barLeft = skin.getDrawable("loading_bar1");
        barMiddle = skin.getDrawable("loading_bar2");
        barRight = skin.getDrawable("loading_bar3");
        knob = skin.getDrawable("loading_knob");
        bgLeft = skin.getDrawable("loading_bar_bg1");
        bgMiddle = skin.getDrawable("loading_bar_bg2");
        bgRight = skin.getDrawable("loading_bar_bg3");
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public float getPrefWidth() {
        return barLeft.getMinWidth() + barMiddle.getMinWidth() + barRight.getMinWidth();
    }

    @Override
    public float getPrefHeight() {
        return barLeft.getMinHeight();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        validate();
        drawBackground(batch, parentAlpha);
        drawBar(batch, parentAlpha);
    }

    private void drawBackground(Batch batch, float parentAlpha) {
        float x = getX();
        float y = getY();
        float width = bgLeft.getMinWidth();
        float height = bgLeft.getMinHeight();
        bgLeft.draw(batch, x, y, width, height);

        x += width;
        // Width left for middle pieces once the caps are taken out. Each piece advances by its
        // width minus one, so the loop can overrun the remainder. For example, 360 remaining with
        // 30-wide pieces steps by 29 and draws 13 pieces, since 12 steps leave 12 still to cover.
        float remaining = getWidth() - bgLeft.getMinWidth() - bgRight.getMinWidth();
        if (remaining > 0) {
            width = bgMiddle.getMinWidth();
            height = bgMiddle.getMinHeight();
            // middle pieces overlap by one pixel
            while (remaining > 0) {
                bgMiddle.draw(batch, x, y, width, height);
                x += width - 1;
                remaining -= width - 1;
            }
        }

        width = bgRight.getMinWidth();
        height = bgRight.getMinHeight();
        bgRight.draw(batch, x, y, width, height);
    }

    private void drawBar(Batch batch, float parentAlpha) {
        float x = getX();
        float y = getY();
        float width = barLeft.getMinWidth();
        float height = barLeft.getMinHeight();
        barLeft.draw(batch, x, y, width, height);

        x += width;
        // A value of zero or below draws only the two caps and the knob, side by side.
        if (value > 0) {
            // Target fill length is the widget width scaled by value / max, minus both caps. Width
            // 400, value 0.5, max 1 and 20-wide caps leave 160 for middle pieces.
            float remaining = getWidth() * value / max - barLeft.getMinWidth() - barRight.getMinWidth();
            if (remaining > 0) {
                width = barMiddle.getMinWidth();
                height = barMiddle.getMinHeight();
                while (remaining > 0) {
                    barMiddle.draw(batch, x, y, width, height);
                    x += width - 1;
                    remaining -= width - 1;
                }
            }
        }

        width = barRight.getMinWidth();
        height = barRight.getMinHeight();
        barRight.draw(batch, x, y, width, height);

        width = knob.getMinWidth();
        height = knob.getMinHeight();
        // The knob shares the right cap's origin, so it moves with the end of the fill.
        knob.draw(batch, x, y, width, height);
    }

    public void setValue(float value) {
        // Only the upper bound is clamped. A negative value is stored and then drawn like zero,
        // and changing max later does not re-clamp the stored value.
        if (value > max) {
            this.value = max;
        } else {
            this.value = value;
        }
    }

    public float getValue() {
        return value;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }
}
