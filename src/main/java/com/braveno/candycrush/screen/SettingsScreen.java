/*
 * Settings overlay built from the "_ui_settings.tmx" layout. beforeBuild adds the input filter and
 * a full-stage backdrop under the layout. onActorBuilt attaches one click listener to every named
 * actor except labels and keeps the two sliders. afterBuild labels the sliders and loads the saved
 * on/off values. The music slider plays or stops music as soon as it is toggled. Close puts the
 * sliders back to the saved values, and save writes them to App.store and applies the music state.
 */
package com.braveno.candycrush.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.braveno.app.App;
import com.braveno.app.i18n.Messages;
import com.braveno.candycrush.util.AudioUtils;
import com.braveno.candycrush.util.ClickSoundListener;
import com.braveno.candycrush.util.InputEventFilter;
import com.braveno.candycrush.widget.Slider;

public class SettingsScreen extends BaseUiScreen {
    private Slider musicSlider;
    private Slider soundSlider;

    private ClickSoundListener buttonListener = new ClickSoundListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            String name = event.getTarget().getName();
            if ("btn_close".equals(name)) {
                unregister();
                // Closing throws away unsaved toggles by reloading the sliders from App.store.
                loadSettings();
            } else if ("btn_save".equals(name)) {
                unregister();
                saveSettings();
            } else if ("slider_music".equals(name)) {
                musicSlider.switchOnOff();
                if (musicSlider.isOn()) {
                    AudioUtils.playMusic("audio/game_bg.mp3", true);
                } else {
                    AudioUtils.stopMusic("audio/game_bg.mp3");
                }
            } else if ("slider_sound".equals(name)) {
                soundSlider.switchOnOff();
            }
        }
    };

    public SettingsScreen() {
        setEnabled(true);
    }

    @Override
    public String getAssetName() {
        return "_ui_settings.tmx";
    }

    @Override
    protected void beforeBuild() {
        stage.addListener(InputEventFilter.INSTANCE);
        Image alpha = new Image(skin, "alpha");
        alpha.setBounds(0, 0, stage.getWidth(), stage.getHeight());
        stage.addActor(alpha);
    }

    @Override
    protected void onActorBuilt(Actor actor) {
        String name = actor.getName();
        if (name == null) {
            return;
        }
        if (name.startsWith("lbl")) {// 标签
            return;
        }
        // The sliders also get this listener, so their clicks are handled in buttonListener's
        // slider branches.
        actor.addListener(buttonListener);
        if (name.equals("slider_music")) {
            Slider slider = (Slider) actor;
            configureSlider(slider);
            musicSlider = slider;
        } else if (name.equals("slider_sound")) {
            Slider slider = (Slider) actor;
            configureSlider(slider);
            soundSlider = slider;
        }
    }

    @Override
    protected void afterBuild() {
        Label label = new Label(Messages.get("music"), skin);
        // Expects the layout to have produced both sliders. Each text label ends 100 units left of
        // its slider and is centred vertically on it.
        label.setPosition(musicSlider.getX() - label.getWidth() - 100, musicSlider.getY() + (musicSlider.getHeight() - label.getHeight()) / 2);
        stage.addActor(label);

        label = new Label(Messages.get("sound"), skin);
        label.setPosition(soundSlider.getX() - label.getWidth() - 100, soundSlider.getY() + (soundSlider.getHeight() - label.getHeight()) / 2);
        stage.addActor(label);

        loadSettings();
    }

    /**
     * Sets where the knob sits in each state, right when on and left when off.
     */
    private void configureSlider(Slider slider) {
        // 开：滑块靠右；关：滑块靠左
        slider.setKnobOnAlign(Align.right, Align.center);
        slider.setKnobOffAlign(Align.left, Align.center);
    }

    /**
     * A missing key counts as true, so both settings are on by default.
     */
    private void loadSettings() {
        boolean b;
        // 默认打开
        b = App.store.getBoolean("music", true);
        musicSlider.setOn(b);
        b = App.store.getBoolean("sound", true);
        soundSlider.setOn(b);
    }

    /**
     * Saves both values first, then starts or stops the background track to match.
     */
    private void saveSettings() {
        App.store.putBoolean("music", musicSlider.isOn());
        App.store.putBoolean("sound", soundSlider.isOn());
        if (musicSlider.isOn()) {
            AudioUtils.playMusic("audio/game_bg.mp3", true);
        } else {
            AudioUtils.stopMusic("audio/game_bg.mp3");
        }
    }

    @Override
    public void show() {
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
