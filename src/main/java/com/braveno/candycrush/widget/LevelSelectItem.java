/*
 * Draws one cell of a level-selection grid as a self-painted widget: a background chosen by lock
 * state, a row of three stars lit by the earned star count, and the level number as a centred
 * label. The setters store state and invalidate. layout() then resolves the skin drawables, the
 * label style and the locked-background offset. draw() validates first so those fields are ready
 * before painting. The label is never added as a child actor, so this widget positions and draws
 * it by hand.
 */
package com.braveno.candycrush.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.braveno.app.App;

public class LevelSelectItem extends Widget {
    /**
     * Held only by this widget: it is laid out and drawn from draw(), and is never added to a
     * stage or given act() calls.
     */
    private Label lblLevel;
    private Drawable starDrawable;
    private Drawable starGreyDrawable;
    private Drawable backgroundDrawable;
    private int level;
    private int starNum;
    private boolean unlock;
    /**
     * Shift applied to the background only while locked (10 right, 20 down), set in layout().
     */
    private float backgroundOffsetX;
    private float backgroundOffsetY;

    public LevelSelectItem() {
        lblLevel = new Label("", App.skin, "big");
        lblLevel.setAlignment(Align.center);
        // The preferred-size overrides return constants, so every item starts at 227 x 227.
        setSize(getPrefWidth(), getPrefHeight());
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
        invalidate();
    }

    public int getStarNum() {
        return starNum;
    }

    public void setStarNum(int starNum) {
        this.starNum = starNum;
        // Any earned star implies the level was reached, so it unlocks. A count of zero leaves the
        // current unlock flag as it is.
        if (starNum > 0) {
            setUnlock(true);
        }
        invalidate();
    }

    public boolean isUnlock() {
        return unlock;
    }

    public void setUnlock(boolean unlock) {
        this.unlock = unlock;
        invalidate();
    }

    @Override
    public void layout() {
        setOrigin(Align.center);
        backgroundDrawable = (unlock ? App.skin.getDrawable("level_item_unlock") : App.skin.getDrawable("level_item_locked"));
        starDrawable = App.skin.getDrawable("star");
        starGreyDrawable = App.skin.getDrawable("star_grey");
        lblLevel.setStyle(App.skin.get(unlock ? "big" : "big_blue", Label.LabelStyle.class));
        lblLevel.setText(String.valueOf(level));
        lblLevel.setBounds(getX(), getY(), getWidth(), getHeight());
        if (unlock) {
            backgroundOffsetX = backgroundOffsetY = 0;
        } else {
            backgroundOffsetX = 10;
            backgroundOffsetY = -20;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        validate();
        float bgWidth = backgroundDrawable.getMinWidth();
        float bgHeight = backgroundDrawable.getMinHeight();
        // The background is drawn at its natural size and centred in the widget, not stretched to
        // the bounds.
        float bgX = getX() + (getWidth() - bgWidth) / 2;
        float bgY = getY() + (getHeight() - bgHeight) / 2;
        float scaleX = getScaleX();
        float scaleY = getScaleY();
        // Scale grows or shrinks the background about its own centre. For example, a 200-wide
        // background at scaleX 0.5 becomes 100 wide, and bgX moves right by 50.
        if (scaleX != 1 || scaleY != 1) {
            if (scaleX != 1) {
                float newWidth = bgWidth * scaleX;
                bgX += (bgWidth - newWidth) / 2;
                bgWidth = newWidth;
            }
            if (scaleY != 1) {
                float newHeight = bgHeight * scaleY;
                bgY += (bgHeight - newHeight) / 2;
                bgHeight = newHeight;
            }
        }
        bgX += backgroundOffsetX;
        bgY += backgroundOffsetY;
        backgroundDrawable.draw(batch, bgX, bgY, bgWidth, bgHeight);

        Drawable currDrawable;
        currDrawable = (starNum > 0 ? starDrawable : starGreyDrawable);
        // The three stars are 60 + 70 + 60 = 190 wide, so this centres the row; with width 227 the
        // first star starts 18.5 in. The middle star is larger and sits 10 lower. Each star is lit
        // once starNum exceeds its index, so 1 star lights only the first.
        float startX = getX() + (getWidth() - 190) / 2;
        float startY = getY() + 10;
        currDrawable.draw(batch, startX, startY, 60, 60);

        currDrawable = (starNum > 1 ? starDrawable : starGreyDrawable);
        startX += 60;
        startY -= 10;
        currDrawable.draw(batch, startX, startY, 70, 70);

        currDrawable = (starNum > 2 ? starDrawable : starGreyDrawable);
        startX += 70;
        startY += 10;
        currDrawable.draw(batch, startX, startY, 60, 60);

        // Bounds are refreshed on every frame because moving the widget does not invalidate it, so
        // the values set in layout() can be stale.
        lblLevel.setBounds(getX(), getY(), getWidth(), getHeight());
        lblLevel.draw(batch, parentAlpha);
    }

    @Override
    public float getPrefWidth() {
        return 227;
    }

    @Override
    public float getPrefHeight() {
        return 227;
    }
}
