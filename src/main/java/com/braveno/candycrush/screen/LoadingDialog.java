/*
 * Full-screen loading screen with a progress bar, which registers a follow-up screen when it is
 * removed. If autoAdvance is set, render moves the bar forward by a random step every 64 frames
 * and never closes the screen itself. Otherwise the bar moves only through setProgress, and render
 * calls unregister() once the value reaches the bar's maximum.
 */
package com.braveno.candycrush.screen;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.braveno.app.screen.ManagedScreen;
import com.braveno.app.screen.StageScreen;
import com.braveno.candycrush.widget.ProgressBar;

public class LoadingDialog extends StageScreen {
    private ProgressBar progressBar;
    private int frameCounter;

    private ManagedScreen callback;
    private boolean autoAdvance;

    public LoadingDialog(ManagedScreen callback, boolean autoAdvance) {
        this.callback = callback;
        this.autoAdvance = autoAdvance;
    }

    public void setCallback(ManagedScreen callback) {
        this.callback = callback;
    }

    @Override
    public void show() {
        Image background = new Image(skin, "background");
        background.setBounds(0, 0, stage.getWidth(), stage.getHeight());
        stage.addActor(background);

        float width = stage.getWidth() - 200;
        progressBar = new ProgressBar();
        progressBar.setBounds(100, 100, width, 50);
        stage.addActor(progressBar);
    }

    @Override
    public void render(Batch batch) {
        super.render(batch);
        if (autoAdvance) {
            frameCounter++;
            // 每64帧随机推进一次进度
            if ((frameCounter & (64 - 1)) == 0) {
                float v = com.badlogic.gdx.math.MathUtils.random(0, progressBar.getMax() / 10);
                progressBar.setValue(progressBar.getValue() + v);
            }
        } else {
            // Checked on every frame, so the screen closes on the first frame after setProgress
            // has reached the maximum.
            if (progressBar.getValue() >= progressBar.getMax()) {
                unregister();
            }
        }
    }

    @Override
    public void unregister() {
        super.unregister();
        if (callback != null) {
            callback.register();
        }
    }

    /**
     * Valid only after show() has created the bar.
     */
    public void setProgress(float v) {
        progressBar.setValue(v);
    }

}
