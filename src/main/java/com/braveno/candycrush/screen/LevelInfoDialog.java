/*
 * Shows a modal popup with a level's targets before the level is played, and starts the level from
 * it. The whole popup is built in show(). One click listener serves both the close and start
 * buttons: close only removes this dialog. Start spends a heart, removes this dialog and its owner
 * screen, and registers a new GameScreen for the level. The level's tasks go into a table: score
 * targets get their own row, and collect targets follow one header label, three to a row. The move
 * limit is placed under the table.
 */
package com.braveno.candycrush.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.braveno.app.App;
import com.braveno.app.i18n.Messages;
import com.braveno.app.screen.ManagedScreen;
import com.braveno.app.screen.StageScreen;
import com.braveno.candycrush.api.LevelData;
import com.braveno.candycrush.api.User;
import com.braveno.candycrush.logic.GameContext;
import com.braveno.candycrush.logic.Task;
import com.braveno.candycrush.util.CandyUtils;
import com.braveno.candycrush.util.ClickSoundListener;
import com.braveno.candycrush.util.InputEventFilter;
import com.braveno.candycrush.widget.Label2;
import com.braveno.candycrush.widget.PropWidget;

public class LevelInfoDialog extends StageScreen {
    private Image closeButton;
    private Label2 startButton;

    private ManagedScreen owner;
    private LevelData level;

    private User user;

    /**
     * Takes the user from GameContext once, so every heart check in show() and in the click
     * handler reads this same User object.
     */
    public LevelInfoDialog(ManagedScreen screen, LevelData level) {
        this.user = GameContext.getInstance().user;
        this.owner = screen;
        this.level = level;
        setEnabled(true);
    }

    @Override
    public void show() {
        stage.addListener(InputEventFilter.INSTANCE);
        // Clicks are matched by identity against closeButton and startButton. Those fields are
        // assigned further down in show(), before any click can be delivered.
        ClickSoundListener listener = new ClickSoundListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                Actor source = event.getTarget();
                if (closeButton == source) {
                    unregister();
                } else if (startButton == source) {
                    // Everything happens only when decHeart(1) returns true. Otherwise the click
                    // does nothing and the dialog stays open, even if the button shows the "not
                    // enough hearts" style.
                    if (user.decHeart(1)) {
                        unregister();
                        // The constructor accepts any owner, so a null owner is skipped and only
                        // this dialog is removed.
                        if (owner != null) {
                            owner.unregister();
                        }
                        new GameScreen(level).register();
                    }
                }
            }

        };
        // The first actor added, so it is drawn behind the window and everything else, stretched
        // across the whole stage.
        Image alpha = new Image(skin, "alpha");
        alpha.setBounds(0, 0, stage.getWidth(), stage.getHeight());
        stage.addActor(alpha);

        Image window = new Image(App.skin, "popup_window");
        // Centres the fixed 1000x900 window. For example, a stage 1080 wide and 1920 tall gives x
        // = 40 and y = 510.
        float x = (stage.getWidth() - 1000) / 2;
        float y = (stage.getHeight() - 900) / 2;
        window.setBounds(x, y, 1000, 900);
        stage.addActor(window);

        closeButton = new Image(App.skin, "btn_close");
        // Puts the close button's lower-left corner 120 units in from the window's top-right
        // corner.
        x = window.getX() + window.getWidth() - 120;
        y = window.getY() + window.getHeight() - 120;
        closeButton.setPosition(x, y);
        closeButton.setOrigin(1);
        closeButton.addListener(listener);
        stage.addActor(closeButton);

        Label2 label = new Label2(Messages.get("level_target"), skin, "title");
        x = (stage.getWidth() - label.getWidth()) / 2;
        // Sets y so that the title's vertical middle (y + height/2) falls 40 units below the
        // window's top edge.
        y = window.getY() + window.getHeight() - label.getHeight() / 2 - 40;
        label.setPosition(x, y);
        label.setAlignment(1);
        stage.addActor(label);

        Label levelLabel = new Label("Level " + level.level, skin, "white");
        x = label.getX() + 400;
        y = label.getY() + 60;
        levelLabel.setPosition(x, y);
        stage.addActor(levelLabel);

        // The style is chosen once, from the heart count when the dialog opens. The button gets
        // the same listener in both cases.
        if (user.heart > 0) {
            startButton = new Label2(Messages.get("start"), skin, "btn_blue");
        } else {
            startButton = new Label2(Messages.get("heart_not_enough"), skin, "btn_disable");
        }
        x = (stage.getWidth() - startButton.getWidth()) / 2;
        y = window.getY();
        startButton.setAlignment(1);
        startButton.setOrigin(1);
        startButton.setPosition(x, y);
        startButton.addListener(listener);
        stage.addActor(startButton);

        if (user.heart > 0) {
            LabelStyle ls = new LabelStyle();
            ls.font = skin.getFont("default.freetype");
            ls.fontColor = Color.WHITE;
            ls.background = skin.getDrawable("heart");
            Label2 heartCost = new Label2("-1", ls);
            // Places the "-1" heart badge two thirds of the way across the start button, centred
            // vertically. It is not touchable, so a tap on it is not taken by the badge and does
            // not stop the start button's click.
            x = startButton.getX() + 2 * startButton.getWidth() / 3;
            y = startButton.getY() + (startButton.getHeight() - heartCost.getHeight()) / 2;
            heartCost.setPosition(x, y);
            heartCost.setAlignment(1);
            heartCost.setTouchable(Touchable.disabled);
            stage.addActor(heartCost);
        }

        Table table = new Table();
        table.setClip(false);
        // The table starts 100 units from the left edge and 300 above the window's bottom. It is
        // tall enough for three rows of 143.
        table.setBounds(100, window.getY() + 300, stage.getWidth() - 200, 143 * 3);
        stage.addActor(table);
        table.defaults().padRight(20);
        Label top = null;
        Task task;
        // i walks over all the tasks. c counts the collect targets added so far, and top marks
        // whether the "collect target" header has been placed.
        for (int i = 0, c = 0; i < level.tasks.size(); i++) {
            task = level.tasks.get(i);
            // taskId 0 is a score target. It gets a label cell plus a goal cell spanning three
            // columns. A new row starts before it unless it is the first task.
            if (task.taskId == 0) {
                // 分数达成
                if (i != 0) {
                    table.row();
                }
                table.add(new Label(Messages.get("score"), skin)).prefHeight(143);
                table.add(new Label(String.valueOf(task.goal), skin)).prefHeight(143).colspan(3).left();
            } else {
                if (top == null) {
                    if (i != 0) {
                        table.row();
                    }
                    top = new Label(Messages.get("collect_target"), skin);
                    table.add(top);
                }
                // When the fourth collect item arrives, a new row begins with an empty first cell,
                // so the items line up under the column after the header. For example, with five
                // collect tasks, items 1–3 sit on the header row and items 4–5 on the next row.
                if (c == 3) {
                    // 一行三个
                    table.row();
                    table.add();
                }
                // taskId is used directly as the index into ITEM_NAMES.
                PropWidget prop = new PropWidget(skin, CandyUtils.ITEM_NAMES[task.taskId]);
                prop.setCount(task.goal);
                table.add(prop);
                c++;
            }
        }
        // Reuses the local top for the move-limit label, centred horizontally 40 units below the
        // table's bottom edge.
        top = new Label(Messages.get("moves_limit") + level.movesLimit, skin);
        x = (stage.getWidth() - top.getWidth()) / 2;
        y = table.getY() - top.getHeight() - 40;
        top.setPosition(x, y);
        stage.addActor(top);
    }

}
