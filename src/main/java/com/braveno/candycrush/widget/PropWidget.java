/*
 * Shows a power-up item as a background tile with the item image centred on it and a count label,
 * in one of two modes chosen in layout(). With maxCount above zero it shows "count/maxCount" on a
 * pink tile, red until the count reaches the maximum and highlighted after. Otherwise it shows a
 * bare count badge near the lower right, over a blue tile, or over a grey one when the count is
 * zero or less. The whole rectangle answers touches as one actor.
 */
package com.braveno.candycrush.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.braveno.app.App;
import com.braveno.candycrush.util.CandyUtils;

public class PropWidget extends WidgetGroup {
    private Image backgroundImage;
    private Image propImage;
    private Label countLabel;
    private int count;
    private int maxCount;

    public PropWidget(Skin skin, String regionName) {
        // Resolves the named drawable from the given skin; every other resource still comes from
        // App.skin.
        this(skin.getDrawable(regionName));
    }

    public PropWidget(Drawable drawable) {
        Skin skin = App.skin;
        backgroundImage = new Image(skin, "prop_bg_blue");
        addActor(backgroundImage);

        propImage = new Image(drawable);
        addActor(propImage);

        countLabel = new Label("", skin, "num_mark");
        countLabel.setAlignment(Align.center);
        countLabel.setLayoutEnabled(false);
        addActor(countLabel);

        // Size comes from the initial background image, which Image sizes to its drawable's
        // natural size.
        setSize(getPrefWidth(), getPrefHeight());
        setOrigin(Align.center);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        // Unlike setCount, this does not invalidate, so the mode change appears only at the next
        // layout.
        this.maxCount = maxCount;
    }

    @Override
    public float getPrefWidth() {
        return backgroundImage != null ? backgroundImage.getWidth() : 0;
    }

    @Override
    public float getPrefHeight() {
        return backgroundImage != null ? backgroundImage.getHeight() : 0;
    }

    @Override
    public void layout() {
        float x = (getWidth() - propImage.getWidth()) / 2;
        float y = (getHeight() - propImage.getHeight()) / 2;
        propImage.setPosition(x, y);

        if (maxCount > 0) {
            backgroundImage.setDrawable(App.skin, "prop_bg_pink");
            countLabel.setStyle(App.skin.get("white", Label.LabelStyle.class));
            countLabel.setText(count + "/" + maxCount);
            if (count >= maxCount) {
                countLabel.setColor(CandyUtils.highlightColor);
            } else {
                countLabel.setColor(Color.RED);
            }
            // In counter mode the label is sized to its text and centred on the bottom edge.
            float width = countLabel.getPrefWidth();
            float height = countLabel.getPrefHeight();
            x = (getWidth() - width) / 2;
            countLabel.setBounds(x, 0, width, height);
        } else {
            backgroundImage.setDrawable(App.skin, (count > 0 ? "prop_bg_blue" : "prop_bg_grey"));
            countLabel.setText(String.valueOf(count));
            // In badge mode the label takes the size of its style's background rather than of its
            // text. It hangs 10 below the bottom edge, starting 55 in from the right.
            Drawable background = countLabel.getStyle().background;
            float width = background.getMinWidth();
            float height = background.getMinHeight();
            x = getWidth() - 55;
            y = -10;
            countLabel.setBounds(x, y, width, height);
        }
        countLabel.layout();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Every point inside the bounds returns this widget, so the children never receive hits
        // themselves. When touchability is checked, any setting other than Touchable.enabled opts
        // out entirely.
        if (touchable && getTouchable() != Touchable.enabled) {
            return null;
        }
        return x >= 0 && x < getWidth() && y >= 0 && y < getHeight() ? this : null;
    }
}
