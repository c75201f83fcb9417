/*
 * Draws a score meter as a background region plus a fill region cut to a four-vertex polygon whose
 * edge depends on value / max. The polygon is sent straight to the batch with the fill's texture.
 * Its vertices are kept between frames and rebuilt only when setValue changed the value, or when
 * the widget's position or colour differs from what was stored. At the maximum the plain fill
 * region is drawn instead.
 */
package com.braveno.candycrush.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.braveno.app.App;

public class ScoreProgressBar extends Widget {
    private TextureRegion background;
    private TextureRegion bar;
    private int max;
    private int value;
    // 4 vertices of 5 floats each: x, y, color, u, v
    private float[] vertices = new float[4 * 5];
    /**
     * Set by setValue and cleared after each rebuild.
     */
    private boolean dirty;

    public ScoreProgressBar(int max) {
        this.max = max;
        background = App.skin.getRegion("score_progress_bg");
        bar = App.skin.getRegion("score_progress");
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public float getPrefWidth() {
        return (background != null ? background.getRegionWidth() : 0);
    }

    @Override
    public float getPrefHeight() {
        return (background != null ? background.getRegionHeight() : 0);
    }

    public void setValue(int value) {
        // Values above max are clamped, and an unchanged value returns early so the stored
        // vertices stay in use.
        if (value > max) {
            value = max;
        }
        // Vertices are rebuilt when the value changes; dirty marks that a rebuild is due on
        // the next draw.
        if (value == this.value) {
            return;
        }
        this.value = value;
        dirty = true;
    }

    public void setMax(int max) {
        this.max = max;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        validate();
        batch.draw(background, getX(), getY());
        if (value == max) {
            batch.draw(bar, getX(), getY());
        } else if (!dirty && vertices[0] == getX() && vertices[1] == getY() && vertices[2] == getColor().toFloatBits()) {
            batch.draw(bar.getTexture(), vertices, 0, vertices.length);
        } else {
            // Maps the ratio to an angle from 0 to 90 degrees: with max 100, value 50 gives 45 and
            // value 75 gives 67.5.
            float degree = value * 90f / max;
            float barStartX = getX();
            float barStartY = getY();
            float barEndX = barStartX + bar.getRegionWidth();
            float barEndY = barStartY + bar.getRegionHeight();
            // Texture regions have v at the top and v2 at the bottom, so the names are swapped
            // here to make v belong to the bottom edge.
            float u = bar.getU();
            float v = bar.getV2();
            float u2 = bar.getU2();
            float v2 = bar.getV();
            float color = getColor().toFloatBits();
            // The first two vertices are the bottom-left and top-left corners of the fill.
            vertices[0] = barStartX;
            vertices[1] = barStartY;
            vertices[2] = color;
            vertices[3] = u;
            vertices[4] = v;

            vertices[5] = barStartX;
            vertices[6] = barEndY;
            vertices[7] = color;
            vertices[8] = u;
            vertices[9] = v2;

            if (degree < 45) {
                // tan(degree) turns the height into a run along the bottom edge. The last two
                // vertices are placed at the same point on that edge, and u is moved by the same
                // ratio.
                float rate = MathUtils.sinDeg(degree) / MathUtils.cosDeg(degree);
                float length = (barEndY - barStartY) * rate;
                barEndX = barStartX + length;
                u2 = u + rate * (v - v2);
                vertices[10] = barEndX;
                vertices[11] = barStartY;
                vertices[12] = color;
                vertices[13] = u2;
                vertices[14] = v;

                vertices[15] = barEndX;
                vertices[16] = barStartY;
                vertices[17] = color;
                vertices[18] = u2;
                vertices[19] = v;
            }

            if (degree == 45) {
                vertices[10] = barEndX;
                vertices[11] = barStartY;
                vertices[12] = color;
                vertices[13] = u2;
                vertices[14] = v;

                vertices[15] = barEndX;
                vertices[16] = barStartY;
                vertices[17] = color;
                vertices[18] = u2;
                vertices[19] = v;
            } else {
                // cot(degree) sets how far below the top-right corner the edge meets the right
                // side, with the last vertex at the bottom-right. Width 200 at 67.5 degrees gives
                // about 82.8 below the top; at 90 degrees the quad covers the whole fill.
                float rate = MathUtils.cosDeg(degree) / MathUtils.sinDeg(degree);
                float length = (barEndX - barStartX) * rate;
                vertices[10] = barEndX;
                vertices[11] = barEndY - length;
                vertices[12] = color;
                vertices[13] = u2;
                vertices[14] = v2 + rate * (u2 - u);

                vertices[15] = barEndX;
                vertices[16] = barStartY;
                vertices[17] = color;
                vertices[18] = u2;
                vertices[19] = v;
            }

            batch.draw(bar.getTexture(), vertices, 0, vertices.length);
            dirty = false;
        }
    }
}
