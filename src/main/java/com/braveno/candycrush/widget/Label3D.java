/*
 * Label that outlines its text by drawing it four times in a border colour, offset 6 units left,
 * up, right and down, then once more in the normal colour on top. Every pass fades with the actor
 * colour's alpha and the parent alpha.
 */
package com.braveno.candycrush.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class Label3D extends Label {

    /**
     * Filled by copying values in, so later changes to a colour passed to setBorderColor have no
     * effect.
     */
    private Color borderColor = new Color();
    /**
     * Scratch colours shared by every instance and overwritten on each draw.
     */
    private static final Color tempColor = new Color();
    private static final Color tempBorderColor = new Color();

    public Label3D(CharSequence text, Skin skin) {
        super(text, skin);
    }

    public Label3D(CharSequence text, Skin skin, String fontName, Color color) {
        super(text, skin, fontName, color);
    }

    public Label3D(CharSequence text, Skin skin, String fontName, String colorName) {
        super(text, skin, fontName, colorName);
    }

    public Label3D(CharSequence text, Skin skin, String styleName) {
        super(text, skin, styleName);
    }

    public Label3D(CharSequence text, LabelStyle style) {
        super(text, style);
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor.set(borderColor);
    }

    public void setBorderColor(float r, float g, float b, float a) {
        borderColor.set(r, g, b, a);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        validate();

        Color color = tempColor.set(getColor());
        color.a *= parentAlpha;

        Label.LabelStyle style = getStyle();
        if (style.background != null) {
            batch.setColor(color.r, color.g, color.b, color.a);
            style.background.draw(batch, getX(), getY(), getWidth(), getHeight());
        }


        // The outline fades with the label, as the main text does.
        Color outlineColor = tempBorderColor.set(borderColor).mul(1, 1, 1, color.a);
        // Offset in the label's own units. A larger value gives a thicker outline.
        int offset = 6;
        draw0(batch, parentAlpha, outlineColor, getX() - offset, getY());
        draw0(batch, parentAlpha, outlineColor, getX(), getY() + offset);
        draw0(batch, parentAlpha, outlineColor, getX() + offset, getY());
        draw0(batch, parentAlpha, outlineColor, getX(), getY() - offset);

        // Applied after the outline passes, so the font colour tints only the main text.
        if (style.fontColor != null) {
            color.mul(style.fontColor);
        }

        draw0(batch, parentAlpha, color, getX(), getY());
    }

    /**
     * Uses the label's single font cache, so each call retints and moves it. The last call leaves
     * the cache at the actor position in the text colour.
     */
    private void draw0(Batch batch, float parentAlpha, Color color, float x, float y) {
        BitmapFontCache cache = getBitmapFontCache();
        cache.tint(color);
        cache.setPosition(x, y);
        cache.draw(batch);
    }
}
