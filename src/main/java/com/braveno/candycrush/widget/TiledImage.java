/*
 * Fills its bounds by repeating its drawable at the image size from Image's layout, row by row
 * from the bottom-left, instead of stretching one copy. The actor colour, with parent alpha, is
 * set on the batch before the tiles are drawn.
 */
package com.braveno.candycrush.widget;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

public class TiledImage extends Image {
    public TiledImage() {
        super();
    }

    public TiledImage(NinePatch patch) {
        super(patch);
    }

    public TiledImage(TextureRegion region) {
        super(region);
    }

    public TiledImage(Texture texture) {
        super(texture);
    }

    public TiledImage(Skin skin, String drawableName) {
        super(skin, drawableName);
    }

    public TiledImage(Drawable drawable) {
        super(drawable);
    }

    public TiledImage(Drawable drawable, Scaling scaling) {
        super(drawable, scaling);
    }

    public TiledImage(Drawable drawable, Scaling scaling, int align) {
        super(drawable, scaling, align);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        validate();
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        com.badlogic.gdx.graphics.Color color = getColor();
        batch.setColor(color.r, color.g, color.b,
                color.a * parentAlpha);

        // Tile size is the scaled image size computed by Image, not the drawable's natural size.
        float width = getImageWidth(), height = getImageHeight();
        float x = getX(), y = getY();
        float right = x+getWidth();
        float top = y+getHeight();

        // tiles overlap by one pixel; the last row and column are clipped to the bounds
        while (y < top) {
            x = getX();
            float drawHeight = height;
            if (y+drawHeight > top) {
                drawHeight = top - y;
            }
            // For example, width 227 with 64-wide tiles steps by 63 and draws at 0, 63, 126 and
            // 189, where the last tile gets only 38. The drawable is drawn into that narrower
            // rectangle.
            while (x < right) {
                float drawWidth = width;
                if (x+drawWidth > right) {
                    drawWidth = right - x;
                }

                drawable.draw(batch, x, y, drawWidth, drawHeight);
                // The step is at least 1, so tiles 1 unit wide or less still advance and the loop
                // ends.
                x += Math.max(width - 1, 1);
            }
            y += Math.max(height-1, 1);
        }
    }
}
