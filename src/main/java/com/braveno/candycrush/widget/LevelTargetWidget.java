/*
 * Shows one level goal: the icon of the target item, scaled to 80 units high and centred, with a
 * "progress/goal" counter along the bottom that switches to the highlight colour once the task is
 * complete. The Task is kept as the actor's user object and read back on each layout. The text
 * therefore shows the task's current fields only after the widget is laid out again.
 */
package com.braveno.candycrush.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.braveno.app.App;
import com.braveno.candycrush.logic.Task;
import com.braveno.candycrush.util.CandyUtils;

public class LevelTargetWidget extends WidgetGroup {
    private Label countLabel;
    private Image icon;

    public LevelTargetWidget(Task task) {
        icon = new Image(App.skin, CandyUtils.ITEM_NAMES[task.taskId]);
        addActor(icon);

        countLabel = new Label("", App.skin, "white");
        countLabel.setWrap(true);
        countLabel.setAlignment(Align.center);
        countLabel.setFontScale(0.8f);
        // The group places the label itself, so the label's automatic layout is off, and layout()
        // calls countLabel.layout() explicitly after setting text and bounds.
        countLabel.setLayoutEnabled(false);
        addActor(countLabel);

        setUserObject(task);
    }

    @Override
    public void layout() {
        Task levelTask = getLevelTask();
        if (levelTask == null) {
            return;
        }
        float height = 80;
        // Keeps the aspect ratio: a 100 x 120 icon becomes about 66.7 x 80. After the first pass
        // the icon is already 80 high, so later passes compute a scale of 1.
        float scale = height / icon.getHeight();
        float width = icon.getWidth() * scale;
        height = icon.getHeight() * scale;
        float x = (getWidth() - width) / 2;
        float y = (getHeight() - height) / 2;
        icon.setBounds(x, y, width, height);

        countLabel.setText(levelTask.progress + "/" + levelTask.goal);
        y = 6;
        width = getWidth();
        height = countLabel.getPrefHeight();
        countLabel.setBounds(0, y, width, height);
        countLabel.setOrigin(Align.center);
        if (levelTask.isComplete()) {
            countLabel.setColor(CandyUtils.highlightColor);
        } else {
            countLabel.setColor(Color.WHITE);
        }
        countLabel.layout();
    }

    public Task getLevelTask() {
        return (Task) getUserObject();
    }

    @Override
    public float getPrefWidth() {
        return 110;
    }

    @Override
    public float getPrefHeight() {
        return 110;
    }
}
