/*
 * Label whose preferred size is never smaller than its style background's minimum size. Its draw
 * follows the actor's scale: it applies the scale to the font and stretches the background around
 * the origin. The text cache is tinted with the actor colour, the parent alpha and the style font
 * colour, then drawn at the actor position.
 */
package com.braveno.candycrush.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class Label2 extends Label {

    /**
     * Shared by every instance and overwritten on each draw.
     */
    private static final Color tempColor = new Color();
    
    public Label2(CharSequence text, Skin skin) {
        super(text, skin);
    }

    public Label2(CharSequence text, Skin skin, String fontName, Color color) {
        super(text, skin, fontName, color);
    }

    public Label2(CharSequence text, Skin skin, String fontName, String colorName) {
        super(text, skin, fontName, colorName);
    }

    public Label2(CharSequence text, Skin skin, String styleName) {
        super(text, skin, styleName);
    }

    public Label2(CharSequence text, LabelStyle style) {
        super(text, style);
    }

    @Override
    public float getPrefWidth() {
        float width = super.getPrefWidth();
        Drawable background = getStyle().background;
        // For example, text 40 wide over a background with a 120 minimum width reports 120, so a
        // button label is never narrower than its image.
        if (background != null && background.getMinWidth() > width) {
            width = background.getMinWidth();
        }
        return width;
    }

    @Override
    public float getPrefHeight() {
        float height = super.getPrefHeight();
        Drawable background = getStyle().background;
        if (background != null && background.getMinHeight() > height) {
            height = background.getMinHeight();
        }
        return height;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float scaleX = getScaleX();
        float scaleY = getScaleY();
        // Keeps the font scale equal to the actor scale, so the text grows with scale actions. It
        // is set only on change, because setting it forces a relayout.
        if (!MathUtils.isEqual(scaleX, getFontScaleX()) || !MathUtils.isEqual(scaleY, getFontScaleY())) {
            setFontScale(scaleX, scaleY);
        }

        // Rebuilds the font cache after a font-scale change before anything is drawn.
        validate();

        // Reuses a static color to avoid allocating one per frame
        Color color = tempColor.set(getColor());
        color.a *= parentAlpha;

        Label.LabelStyle style = getStyle();
        if (style.background != null) {
            batch.setColor(color.r, color.g, color.b, color.a);
            if (scaleX == 1 && scaleY == 1) {
                style.background.draw(batch, getX(), getY() , getWidth(), getHeight());
            } else {
                float scaledW = getWidth() * scaleX;
                float scaledH = getHeight() * scaleY;
                // Scales about the origin as x plus originX times (1 - scale). For example,
                // originX 50 at scale 1.2 moves the background 10 to the left.
                float scaledX = getX() + getOriginX() - getOriginX() * scaleX;
                float scaledY = getY() + getOriginY() - getOriginY() * scaleY;
                style.background.draw(batch, scaledX, scaledY, scaledW, scaledH);
            }
        }

        if (style.fontColor != null) {
            // The font colour is applied after the background, so it tints only the text.
            color.mul(style.fontColor);
        }

        BitmapFontCache cache = getBitmapFontCache();
        cache.tint(color);
        cache.setPosition(getX(), getY());
        cache.draw(batch);
    }
    
    
}
