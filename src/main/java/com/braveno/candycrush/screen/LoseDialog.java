/*
 * Shows the level-failed popup and offers either a video-based continue or a way out. The
 * constructor fires the level's game-end event with zero stars, saves the scores leaderboard,
 * plays the failure sound and may request an ad. show() builds the same score and collection
 * layout as the win popup, then picks one of two button pairs: continue and cancel when a video is
 * allowed and App.ads.isReady(3) is true, otherwise levels and retry. A shared listener compares
 * the click target with the button fields; every exit path except continue resets task progress
 * and unregisters the parent GameScreen.
 */
package com.braveno.candycrush.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.braveno.app.App;
import com.braveno.app.ads.callback.AdCallback;
import com.braveno.app.i18n.Messages;
import com.braveno.app.screen.StageScreen;
import com.braveno.candycrush.CandyGame;
import com.braveno.candycrush.api.LevelData;
import com.braveno.candycrush.logic.Task;
import com.braveno.candycrush.util.AudioUtils;
import com.braveno.candycrush.util.CandyUtils;
import com.braveno.candycrush.util.ClickSoundListener;
import com.braveno.candycrush.util.InputEventFilter;
import com.braveno.candycrush.util.Leaderboard;
import com.braveno.candycrush.util.UiScreenType;
import com.braveno.candycrush.widget.Label2;
import com.braveno.candycrush.widget.PropWidget;
import com.braveno.candycrush.widget.WidgetGroup2;

public class LoseDialog extends StageScreen {

    private Label2 continueButton;
    private GameScreen parent;
    private int score;
    private LevelData level;
    private Label2 cancelButton;
    private Image retryButton;
    private Image levelsButton;
    /**
     * Set by the caller; when true the random ad in the constructor is skipped and show() may
     * offer the continue buttons.
     */
    private boolean videoAvailable;

    public LoseDialog(GameScreen parent, int score, LevelData level, boolean videoAvailable) {
        this.parent = parent;
        this.score = score;
        this.level = level;
        this.videoAvailable = videoAvailable;
        level.fireGameEnd(score, 0);
        Leaderboard.saveScoresLeaderboard();
        AudioUtils.playSound("audio/game_fail.mp3");

        // With a video on offer only CandyGame.ready triggers the ad; otherwise random(99) < 35
        // adds a 35-in-100 chance.
        if (CandyGame.ready || (!videoAvailable && MathUtils.random(99) < 35)) {
            App.ads.show(2);
        }
        setEnabled(true);
    }

    @Override
    public void show() {
        stage.addListener(InputEventFilter.INSTANCE);
        ClickSoundListener listener = new ClickSoundListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Actor btn = event.getTarget();
                if (btn == levelsButton) {
                    // Task progress is reset on every path that drops the parent GameScreen;
                    // continue keeps both the parent and its progress.
                    level.tasks.resetProgress();
                    parent.unregister();
                    unregister();
                    UiScreenType.loadScreen("_ui_levels.tmx").register();
                } else if (btn == retryButton) {
                    level.tasks.resetProgress();
                    parent.unregister();
                    unregister();
                    new GameScreen(level).register();
                } else if (btn == continueButton) {
                    // This screen is removed before the ad plays; the callback ignores type and
                    // status and calls parent.sendSelection(5) whenever it is invoked.
                    unregister();
                    // continue the level after the video has been watched
                    App.ads.show(3, new AdCallback() {
                        @Override
                        public void onResult(String type, int status) {
                            parent.sendSelection(5);
                        }
                    });
                } else if (btn == cancelButton) {
                    // Cancel behaves exactly like the levels button.
                    level.tasks.resetProgress();
                    parent.unregister();
                    unregister();
                    UiScreenType.loadScreen("_ui_levels.tmx").register();
                }
            }
        };

        Image dim = new Image(skin, "alpha");
        dim.setBounds(0, 0, stage.getWidth(), stage.getHeight());
        stage.addActor(dim);

        final float viewWidth = 1000;
        final float viewHeight = 900;
        WidgetGroup2 frame = new WidgetGroup2(skin, "popup_window2");
        frame.setTransform(false);
        frame.setBounds((stage.getWidth() - viewWidth) / 2, (stage.getHeight() - viewHeight) / 2, viewWidth, viewHeight);
        stage.addActor(frame);

        Label2 title = new Label2(Messages.get("game_lose"), skin, "title");
        // y = frame height minus half the title height, so half the title rises above the frame's
        // top edge.
        title.setPosition((frame.getWidth() - title.getWidth()) / 2, frame.getHeight() - title.getHeight() / 2);
        title.setAlignment(1);
        frame.addActor(title);

        Table table = new Table();
        table.setBounds(100, 300, frame.getWidth() - 200, 429);
        frame.addActor(table);
        table.defaults().padRight(20);
        table.add(new Label(Messages.get("score"), skin)).prefHeight(143);

        // Task 0 shows score/goal in highlight or red; other tasks become PropWidgets, with the
        // row breaking after three, as in LevelWinDialog.
        Label txt = new Label(String.valueOf(score), skin);
        Task task = level.tasks.find(0);
        if (task != null) {
            txt.setStyle(skin.get("white", Label.LabelStyle.class));
            txt.setText(score + "/" + String.valueOf(task.goal));
            if (task.isComplete()) {
                txt.setColor(CandyUtils.highlightColor);
            } else {
                txt.setColor(Color.RED);
            }
        }
        table.add(txt).prefHeight(143).colspan(3).left().row();

        Label collectLabel = null;
        int cnt = 0;
        for (int i = 0; i < level.tasks.size(); i++) {
            Task t = level.tasks.get(i);
            if (t.taskId == 0) continue;
            if (collectLabel == null) {
                collectLabel = new Label(Messages.get("collect_target"), skin);
                table.add(collectLabel);
            }
            if (cnt == 3) {
                table.row();
                table.add();
            }
            PropWidget pw = new PropWidget(skin, CandyUtils.ITEM_NAMES[t.taskId]);
            pw.setCount(t.progress);
            pw.setMaxCount(t.goal);
            table.add(pw);
            cnt++;
        }

        // Only this branch's buttons are created; the other pair's fields stay null and so never
        // match the target in the listener.
        if (videoAvailable && App.ads.isReady(3)) {
            Label watchVideoLabel = new Label(Messages.get("game_lose_watch_video_continue"), skin);
            watchVideoLabel.setWrap(true);
            watchVideoLabel.setAlignment(1);
            // Sits in the 100 units just below the table, which starts at y = 300.
            watchVideoLabel.setBounds(100, table.getY() - 100, frame.getWidth() - 200, 100);
            frame.addActor(watchVideoLabel);

            continueButton = new Label2(Messages.get("ok"), skin, "btn_green");
            // Centres two buttons with a 40-unit gap: frame 1000 and width 300 give x =
            // (1000-600-40)/2 = 180, with cancel at 180+340 = 520.
            continueButton.setPosition((frame.getWidth() - continueButton.getWidth() * 2 - 40) / 2, 0);
            continueButton.setAlignment(1);
            continueButton.setOrigin(1);
            continueButton.addListener(listener);
            frame.addActor(continueButton);

            cancelButton = new Label2(Messages.get("cancel"), skin, "btn_red");
            cancelButton.setPosition(continueButton.getX() + (continueButton.getWidth() + 40), 0);
            cancelButton.setAlignment(1);
            cancelButton.setOrigin(1);
            cancelButton.addListener(listener);
            frame.addActor(cancelButton);
        } else {
            levelsButton = new Image(skin, "btn_levels");
            // Same centring with a 50-unit gap, and the row sits at y = 80.
            levelsButton.setPosition((frame.getWidth() - levelsButton.getWidth() * 2 - 50) / 2, 80);
            levelsButton.setOrigin(1);
            levelsButton.addListener(listener);
            frame.addActor(levelsButton);

            retryButton = new Image(skin, "btn_retry");
            retryButton.setPosition(levelsButton.getX() + (levelsButton.getWidth() + 50), 80);
            retryButton.setOrigin(1);
            retryButton.addListener(listener);
            frame.addActor(retryButton);
        }
    }

}
