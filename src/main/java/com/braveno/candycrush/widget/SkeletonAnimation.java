/*
 * Plays a looping Spine animation inside a scene2d widget. Skeleton data and its animation-state
 * data are read from a JSON file once, using the texture atlas already loaded in App.assets. Both
 * are cached in App.skin under the file name so later instances share them, while each instance
 * owns its own Skeleton and AnimationState. act() advances animation time, and draw() applies that
 * state to the skeleton, updates bone transforms and renders.
 */
package com.braveno.candycrush.widget;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.braveno.app.App;

public class SkeletonAnimation extends Widget {
    private Skeleton skeleton;
    private SkeletonRenderer renderer;
    private AnimationState state;

    public SkeletonAnimation(String skeletonFileName, String animationName) {
        renderer = new SkeletonRenderer();

        SkeletonData skeletonData = App.skin.optional(skeletonFileName, SkeletonData.class);
        AnimationStateData stateData;
        if (skeletonData == null) {
            // load once and cache the skeleton data in the skin
            com.badlogic.gdx.graphics.g2d.TextureAtlas atlas = App.assets.get("atlas/default.atlas", com.badlogic.gdx.graphics.g2d.TextureAtlas.class);
            SkeletonJson json = new SkeletonJson(atlas);
            skeletonData = json.readSkeletonData(Gdx.files.internal(skeletonFileName));
            stateData = new AnimationStateData(skeletonData);
            // Both entries use the file name as key; the else branch relies on them having been
            // added together.
            App.skin.add(skeletonFileName, skeletonData, SkeletonData.class);
            App.skin.add(skeletonFileName, stateData, AnimationStateData.class);
        } else {
            stateData = App.skin.optional(skeletonFileName, AnimationStateData.class);
        }
        skeleton = new Skeleton(skeletonData);
        state = new AnimationState(stateData);
        // Track 0, looping.
        state.setAnimation(0, animationName, true);
    }

    @Override
    protected void positionChanged() {
        // Keeps the skeleton's root at the actor position; it runs only when that position
        // changes.
        skeleton.setPosition(getX(), getY());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        state.update(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        validate();
        // State must be applied before the world transform is updated, or the drawn pose would use
        // the previous bone transforms.
        state.apply(skeleton);
        skeleton.updateWorldTransform();

        renderer.draw(batch, skeleton);
    }
}
