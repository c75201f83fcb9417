/*
 * Plays a libGDX frame animation by advancing its own clock inside each draw call, so the caller
 * only has to draw it once per frame. A negative clock marks an animation that has played out, and
 * restart rewinds the clock to zero.
 */
package com.braveno.candycrush.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Simple animation plyaer.
 */

public class AnimationPlayer {

    private Animation<TextureRegion> animation;
    private float stateTime;

    public AnimationPlayer(Animation<TextureRegion> animation) {
        this.animation = animation;
    }

    public AnimationPlayer(Animation.PlayMode playMode, float frameDuration, TextureRegion... keyFrames) {
        this.animation = new Animation<>(frameDuration, keyFrames);
        this.animation.setPlayMode(playMode);
    }

    public void setAnimation(Animation<TextureRegion> animation) {
        this.animation = animation;
    }

    public boolean isFinished() {
        // The draw method sets the clock to -1 once a NORMAL animation ends, so later calls report
        // finished without asking the animation again.
        if (stateTime < 0) return true;
        // Looping and other non-NORMAL modes never finish here.
        if (animation.getPlayMode() != Animation.PlayMode.NORMAL) return false;
        return animation.isAnimationFinished(stateTime);
    }

    public void restart() {
        this.stateTime = 0;
    }

    public void draw(Batch batch, float x, float y) {
        batch.draw(animation.getKeyFrame(stateTime), x, y);
        // The frame is chosen before the clock advances, so the first draw after a restart shows
        // the frame at time zero.
        stateTime += Gdx.graphics.getDeltaTime();
        if (isFinished()) stateTime = -1;
    }

}
