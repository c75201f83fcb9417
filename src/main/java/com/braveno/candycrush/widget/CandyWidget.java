/*
 * A board cell widget that stacks three images: a candy, a blocking overlay drawn over it, and a
 * score image that starts hidden. The setters swap a drawable, reset that image's leftover
 * animation state and lay the cell out again at once. Layout centres the candy and block at their
 * preferred sizes. degrade removes the block first and then the candy. playCrushAnimation fetches
 * or builds a frame animation, and draw plays it before the images, so they render over it until
 * it ends.
 */
package com.braveno.candycrush.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.braveno.app.App;
import com.braveno.candycrush.util.CandyUtils;

public class CandyWidget extends WidgetGroup {

    private Image candyImage;
    private Image blockImage;
    private Image scoreImage;

    /**
     * Created by the first playCrushAnimation call and reused by later ones.
     */
    private AnimationPlayer crushAnimation;

    public CandyWidget() {
        // The cast selects the Drawable overload, because a bare null would match both this one
        // and the Skin/String constructor.
        this((Drawable) null, null);
    }
    
    public CandyWidget(Skin skin, String candyDrawableName) {
        this(skin.getDrawable(candyDrawableName));
    }

    public CandyWidget(Skin skin, String candyDrawableName, String debrisDrawableName) {
        this(skin.getDrawable(candyDrawableName), skin.getDrawable(debrisDrawableName));
    }

    public CandyWidget(Drawable candyDrawable) {
        this(candyDrawable, null);
    }

    public CandyWidget(Drawable candyDrawable, Drawable debrisDrawable) {
        super();
        candyImage = new Image(candyDrawable);
        addActor(candyImage);
        // Added after the candy, so the block draws on top of it.
        blockImage = new Image(debrisDrawable);
        addActor(blockImage);
        // Looked up from the candy given here; getScoreImage looks it up again for whatever candy
        // is current.
        scoreImage = new Image(CandyUtils.getItemScoreDrawable(candyDrawable));
        scoreImage.setVisible(false);
        addActor(scoreImage);
        // Children are drawn without a group transform, so this widget's own scale and rotation do
        // not reach them.
        setTransform(false);
    }
    
    public void setCandyDrawable(Skin skin, String candyDrawableName) {
        Drawable drawable = candyDrawableName != null ? skin.getDrawable(candyDrawableName) : null;
        setCandyDrawable(drawable);
    }

    public void setCandyDrawable(Drawable candyDrawable) {
        candyImage.setDrawable(candyDrawable);
        if (CandyUtils.isPropItem(candyDrawable)) {
            float peakScale = 1.2f, restScale = 1.0f, duration = 0.2f;
            // Prop items pulse: two 0.2s swells to 1.2x and back, then a 1s pause, which makes a
            // 1.8s cycle repeated forever.
            candyImage.addAction(Actions.forever(Actions.sequence(
                    Actions.scaleTo(peakScale, peakScale, duration, Interpolation.smooth),
                    Actions.scaleTo(restScale, restScale, duration, Interpolation.smooth),
                    Actions.scaleTo(peakScale, peakScale, duration, Interpolation.smooth),
                    Actions.scaleTo(restScale, restScale, duration, Interpolation.smooth),
                    Actions.delay(1.0f)
            )));
        } else {
            candyImage.clearActions();
        }
        // Resets the colour, scale and rotation left by earlier animations, so a reused image
        // starts fresh.
        showImage(candyImage);
        // invalidate followed by validate runs layout now, so the new drawable's preferred size is
        // applied and centred before the next draw.
        invalidate();
        validate();
    }

    public void setBlockDrawable(Skin skin, String debrisDrawableName) {
        Drawable drawable = debrisDrawableName != null ? skin.getDrawable(debrisDrawableName) : null;
        setBlockDrawable(drawable);
    }

    public void setBlockDrawable(Drawable debrisDrawable) {
        blockImage.setDrawable(debrisDrawable);
        showImage(blockImage);
        invalidate();
        validate();
    }
    
    public Image getCandy() {
        // Returns null rather than an empty image, so callers can test whether the cell holds a
        // candy.
        return candyImage.getDrawable() != null ?  candyImage : null;
    }

    public Image getBlock() {
        return blockImage.getDrawable() != null ?  blockImage : null;
    }

    /**
     * The block wins when both are set, which matches degrade removing the block first.
     */
    public Image getBlockOrCandy() {
         if (blockImage.getDrawable() != null) {
             return blockImage;
         }
         if (candyImage.getDrawable() != null) {
             return candyImage;
         }
         return null;
    }
    
    public Image getScoreImage() {
        Drawable scoreDrawable = CandyUtils.getItemScoreDrawable(candyImage.getDrawable());
        if (scoreDrawable == null) return null;
        scoreImage.setDrawable(scoreDrawable);
        float width = scoreImage.getPrefWidth();
        float height = scoreImage.getPrefHeight();
        // Falls back to 119 when the widget has no width yet. For example, a 60-wide score image
        // then sits at x 29.5.
        float x = ((getWidth() > 0 ? getWidth() : 119) - width) / 2;
        float y = 0;
        scoreImage.setBounds(x, y, width, height);
        scoreImage.setVisible(true);
        // A previous use may have animated the scale and alpha, so both are reset here.
        scoreImage.setScale(1.0f);
        scoreImage.getColor().a = 1.0f;
        return scoreImage;
    }
    
    public void playCrushAnimation() {
        // Animations are built once per normalized name and cached in App.skin for every later
        // widget.
        String name = CandyUtils.normalizeItemName(candyImage.getDrawable());
        Animation<TextureRegion> animation = App.skin.optional(name, Animation.class);
        if (animation == null) {
            animation = CandyUtils.createItemAnimation(name);
            App.skin.add(name, animation, Animation.class);
        }
        // A reused player gets the new animation and is rewound. A new player starts at time zero.
        if (crushAnimation != null) {
            crushAnimation.setAnimation(animation);
            crushAnimation.restart();
        } else {
            crushAnimation = new AnimationPlayer(animation);
        }
    }
    
    @Override
    public void layout() {
        // Align value 1 is centre, so scaling and rotation pivot on the middle of the cell.
        setOrigin(1);

        // Only the candy and the block are positioned here. The score image keeps the bounds that
        // getScoreImage gives it.
        forceLayoutImage(candyImage);
        forceLayoutImage(blockImage);
    }

    private void forceLayoutImage(Image image) {
        if (image == null) return;
        // Images keep their drawable's preferred size instead of being stretched. For example, an
        // 80-wide image in a 100-wide cell lands at x 10.
        image.setSize(image.getPrefWidth(), image.getPrefHeight());
        image.setOrigin(1);
        image.setAlign(1);
        image.setPosition((getWidth() - image.getWidth()) / 2, (getHeight() - image.getHeight()) / 2);
    }
    
    private static void showImage(Image image) {
        if (image == null) return;
        image.setVisible(true);
        image.setColor(Color.WHITE);
        image.setScale(1.0f);
        image.setRotation(0.0f);
    }
    
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Update animation
        if (crushAnimation != null && !crushAnimation.isFinished()) {
            crushAnimation.draw(batch, getX(), getY());
        }

        Rectangle tmp = Rectangle.tmp;
        // The parent's area expressed in this widget's local coordinates, so children outside the
        // parent are culled. The area is cleared after drawing so it does not linger.
        tmp.set(-getX(), -getY(), getParent().getWidth(), getParent().getHeight());
        setCullingArea(tmp);
        super.draw(batch, parentAlpha);
        setCullingArea(null);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Children are never returned: any point inside the cell yields the widget itself. When
        // touchable is false, the touchable state is ignored.
        if (touchable && getTouchable() != Touchable.enabled) return null;
        return (x >= 0 && x < getWidth() && y >= 0 && y < getHeight()) ? this : null;
    }
    
    /**
     * Each call strips one layer: the block if one is present, otherwise the candy together with
     * its pulse actions.
     */
    public void degrade() {
        if (blockImage.getDrawable() != null) {
            blockImage.setDrawable(null);
        } else {
            candyImage.setDrawable(null);
            candyImage.clearActions();
        }
    }
}
