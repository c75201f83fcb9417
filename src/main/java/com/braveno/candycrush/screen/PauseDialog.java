/*
 * Pause overlay for a running GameScreen, built entirely in show(). One listener checks which
 * button was clicked by identity. Resume only closes the overlay. Restart and quit clear the
 * level's task progress and remove both the game screen and this overlay, then open either a new
 * GameScreen for the same LevelData or the level-selection layout. The music and sound buttons use
 * their disabled state to mean "off", and each toggle is saved straight to App.store under "music"
 * or "sound".
 */
package com.braveno.candycrush.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.braveno.app.App;
import com.braveno.app.i18n.Messages;
import com.braveno.app.screen.StageScreen;
import com.braveno.candycrush.api.LevelData;
import com.braveno.candycrush.util.AudioUtils;
import com.braveno.candycrush.util.ClickSoundListener;
import com.braveno.candycrush.util.InputEventFilter;
import com.braveno.candycrush.util.UiScreenType;
import com.braveno.candycrush.widget.Button2;
import com.braveno.candycrush.widget.Label2;

public class PauseDialog extends StageScreen {
    private Label2 resumeButton;
    private Label2 restartButton;
    private Label2 quitButton;
    private Button musicButton;
    private Button soundButton;
    private ClickSoundListener buttonListener;

    private GameScreen owner;
    private LevelData level;

    public PauseDialog(GameScreen owner, LevelData level) {
        this.owner = owner;
        this.level = level;
        setEnabled(true);
    }

    @Override
    public void show() {
        stage.addListener(InputEventFilter.INSTANCE);
        buttonListener = new ClickSoundListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Actor source = event.getTarget();
                if (source == resumeButton) {
                    // 继续
                    unregister();
                } else if (source == restartButton) {
                    // 重来
                    level.tasks.resetProgress();
                    owner.unregister();
                    unregister();
                    new GameScreen(level).register();
                } else if (source == quitButton) {
                    // 退出
                    level.tasks.resetProgress();
                    owner.unregister();
                    unregister();
                    // Opens the level-selection screen through its layout name, the same
                    // "_ui_levels.tmx" that LevelSelectScreen reports.
                    UiScreenType.loadScreen("_ui_levels.tmx").register();
                } else if (source == musicButton) {
                    // Flips the button, then saves the opposite of its disabled state, so the
                    // stored true means music is on. The background track starts or stops at once.
                    musicButton.setDisabled(!musicButton.isDisabled());
                    App.store.putBoolean("music", !musicButton.isDisabled());
                    if (!musicButton.isDisabled()) {
                        AudioUtils.playMusic("audio/game_bg.mp3", true);
                    } else {
                        AudioUtils.stopMusic("audio/game_bg.mp3");
                    }
                } else if (source == soundButton) {
                    // Sound is only saved here. Nothing is played or stopped.
                    soundButton.setDisabled(!soundButton.isDisabled());
                    App.store.putBoolean("sound", !soundButton.isDisabled());
                }
            }

        };
        Image alpha = new Image(skin, "alpha");
        alpha.setBounds(0, 0, stage.getWidth(), stage.getHeight());
        stage.addActor(alpha);

        Label label = new Label(Messages.get("game_pause"), skin, "big");
        float x = (stage.getWidth() - label.getWidth()) / 2;
        // The layout stacks downward from 650 below the top. Resume is 200 below the title,
        // restart and quit are each one button height plus 50 lower, and the toggle row is a
        // further height plus 100 lower.
        float y = stage.getHeight() - 650;
        label.setPosition(x, y);
        stage.addActor(label);
        // 继续
        resumeButton = new Label2(Messages.get("resume"), skin, "btn_green");
        resumeButton.setAlignment(1);
        resumeButton.setOrigin(1);
        x = (stage.getWidth() - resumeButton.getWidth()) / 2;
        y -= 200;
        resumeButton.setPosition(x, y);
        resumeButton.addListener(buttonListener);
        stage.addActor(resumeButton);
        // 重来
        restartButton = new Label2(Messages.get("restart"), skin, "btn_blue");
        restartButton.setAlignment(1);
        restartButton.setOrigin(1);
        y -= restartButton.getHeight() + 50;
        restartButton.setPosition(x, y);
        restartButton.addListener(buttonListener);
        stage.addActor(restartButton);
        // 退出
        quitButton = new Label2(Messages.get("quit"), skin, "btn_red");
        quitButton.setAlignment(1);
        quitButton.setOrigin(1);
        y -= quitButton.getHeight() + 50;
        quitButton.setPosition(x, y);
        quitButton.addListener(buttonListener);
        stage.addActor(quitButton);
        // 音乐开关
        musicButton = new Button2(skin, "music");
        // Centres the pair of toggles with a 200 gap between them. For W = 1080 and a button 100
        // wide, music sits at x = 390 and sound at 390 + 100 + 200 = 690.
        x = (stage.getWidth() - 2 * musicButton.getWidth() - 200) / 2;
        y -= musicButton.getHeight() + 100;
        musicButton.setPosition(x, y);
        musicButton.addListener(buttonListener);
        stage.addActor(musicButton);
        // 音效开关
        soundButton = new Button2(skin, "sound");
        x += musicButton.getWidth() + 200;
        soundButton.setPosition(x, y);
        soundButton.addListener(buttonListener);
        stage.addActor(soundButton);

        // A missing key reads as true (on), so with nothing saved the buttons start enabled.
        boolean b = !App.store.getBoolean("music", true);
        musicButton.setDisabled(b);
        b = !App.store.getBoolean("sound", true);
        soundButton.setDisabled(b);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }
}
