/*
 * Shows the level-complete popup over the game screen and routes the player onward. The
 * constructor records the result at once: it fires the level's game-end event, saves both
 * leaderboards, plays the success sound and sometimes requests an ad. show() then builds the dim
 * backdrop, the frame, three stars, a score line, the collection targets and three buttons. One
 * click listener tells the buttons apart by event target and unregisters this screen, plus the
 * parent GameScreen unless play moves on to the next level's info dialog.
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
import com.braveno.app.i18n.Messages;
import com.braveno.app.screen.StageScreen;
import com.braveno.candycrush.CandyGame;
import com.braveno.candycrush.api.LevelData;
import com.braveno.candycrush.logic.GameContext;
import com.braveno.candycrush.logic.Task;
import com.braveno.candycrush.util.AudioUtils;
import com.braveno.candycrush.util.CandyUtils;
import com.braveno.candycrush.util.ClickSoundListener;
import com.braveno.candycrush.util.InputEventFilter;
import com.braveno.candycrush.util.Leaderboard;
import com.braveno.candycrush.util.UiScreenType;
import com.braveno.candycrush.widget.PropWidget;
import com.braveno.candycrush.widget.WidgetGroup2;

public class LevelWinDialog extends StageScreen {

    private GameScreen parent;
    private LevelData level;
    private Image firstStar;
    private Image middleStar;
    private Image lastStar;
    /**
     * Count of earned stars; show() lights the first star for more than 0, the middle for more
     * than 1 and the last for more than 2.
     */
    private int stars;
    private Image levelsButton;
    private Image nextButton;
    private int score;
    private Image retryButton;

    public LevelWinDialog(GameScreen parent, LevelData level, int stars, int score) {
        this.parent = parent;
        this.level = level;
        this.stars = stars;
        this.score = score;
        level.fireGameEnd(score, stars);
        Leaderboard.saveStarsLeaderboard();
        Leaderboard.saveScoresLeaderboard();
        AudioUtils.playSound("audio/level_succ.mp3");

        // MathUtils.random(99) yields 0 to 99 inclusive, so without CandyGame.ready the ad call
        // happens for 35 of 100 values, about 35% of wins.
        if (CandyGame.ready || (MathUtils.random(99) < 35)) {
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
                    unregister();
                    parent.unregister();
                    UiScreenType.loadScreen("_ui_levels.tmx").register();
                } else if (btn == nextButton) {
                    LevelData nextLevel = getNextLevel();
                    if (nextLevel == null) return;
                    unregister();
                    new LevelInfoDialog(parent, nextLevel).register();
                } else if (btn == retryButton) {
                    unregister();
                    parent.unregister();
                    new GameScreen(level).register();
                }
            }
        };

        Image dim = new Image(skin, "alpha");
        dim.setBounds(0, 0, stage.getWidth(), stage.getHeight());
        stage.addActor(dim);

        final float viewWidth = 900;
        final float viewHeight = 888;
        WidgetGroup2 frame = new WidgetGroup2(skin, "popup_window");
        frame.setTransform(false);
        frame.setBounds((stage.getWidth() - viewWidth) / 2, (stage.getHeight() - viewHeight) / 2, viewWidth, viewHeight);
        stage.addActor(frame);

        // Example: stars = 2 gives a lit first and middle star and a grey last one.
        middleStar = new Image(skin, stars > 1 ? "star" : "star_grey");
        middleStar.setPosition((stage.getWidth() - middleStar.getWidth()) / 2, frame.getY() + frame.getHeight() - 150);
        stage.addActor(middleStar);

        firstStar = new Image(skin, stars > 0 ? "star" : "star_grey");
        // Side stars use 70% of the star texture size, sit 10 units lower than the middle star
        // against its left and right edges, and tilt plus or minus 30 degrees about their centre.
        float w = firstStar.getWidth() * 0.7f;
        float h = firstStar.getHeight() * 0.7f;
        firstStar.setBounds(middleStar.getX() - w, middleStar.getY() - 10, w, h);
        firstStar.setOrigin(1);
        firstStar.setRotation(30);
        stage.addActor(firstStar);

        lastStar = new Image(skin, stars > 2 ? "star" : "star_grey");
        lastStar.setBounds(middleStar.getX() + middleStar.getWidth(), middleStar.getY() - 10, w, h);
        lastStar.setOrigin(1);
        lastStar.setRotation(-30);
        stage.addActor(lastStar);

        Table table = new Table();
        table.setBounds(100, 300, frame.getWidth() - 200, 429);
        frame.addActor(table);
        table.defaults().padRight(20);
        table.add(new Label(Messages.get("score"), skin)).prefHeight(143);

        Label txt = new Label(String.valueOf(score), skin);
        // Task id 0 is the score task; when the level has one, the label becomes score/goal,
        // highlighted once complete and red otherwise, e.g. 1200/1500 in red.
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
            // Only non-score tasks become collection widgets; the heading label is added lazily,
            // so a level with none shows no heading.
            if (t.taskId == 0) continue;
            if (collectLabel == null) {
                collectLabel = new Label(Messages.get("collect_target"), skin);
                table.add(collectLabel);
            }
            // After three widgets the row breaks and an empty cell fills the heading column, so
            // the fourth widget lines up under the first.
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

        levelsButton = new Image(skin, "btn_levels");
        levelsButton.setOrigin(1);
        // Centres three equal buttons with two 50-unit gaps: frame 900 and button width 200 give
        // pad (900-600-100)/2 = 100, so buttons sit at 100, 350 and 600.
        float pad = (frame.getWidth() - levelsButton.getWidth() * 3 - 100) / 2;
        levelsButton.setPosition(pad, 80);
        levelsButton.addListener(listener);
        frame.addActor(levelsButton);

        nextButton = new Image(skin, getNextLevel() != null ? "btn_next" : "btn_next_disable");
        nextButton.setOrigin(1);
        nextButton.setPosition(levelsButton.getX() + (levelsButton.getWidth() + 50), 80);
        nextButton.addListener(listener);
        frame.addActor(nextButton);

        retryButton = new Image(skin, "btn_retry");
        retryButton.setOrigin(1);
        retryButton.setPosition(nextButton.getX() + (nextButton.getWidth() + 50), 80);
        retryButton.addListener(listener);
        frame.addActor(retryButton);
    }

    private LevelData getNextLevel() {
        // Looks up the level numbered one higher; a null result drives both the disabled Next
        // texture and the early return on click.
        return GameContext.getInstance().levelDatas.fastGetByLevel(level.level + 1);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }
}
