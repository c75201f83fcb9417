/*
 * Wraps a Dialog widget in its own stage screen with a dimmed backdrop. The builder-style setters
 * configure the inner Dialog, which reports its button presses back to this screen. Each of onOk,
 * onCancel and onClose first forwards to the optional outer listener and then runs unregister,
 * which animates the dialog and removes this screen from App.sceneStack. An optional
 * DialogStateListener is told true at construction and false once on dispose.
 */
package com.braveno.candycrush.screen;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.braveno.app.App;
import com.braveno.app.screen.StageScreen;
import com.braveno.candycrush.widget.Dialog;

public class ConfirmDialog extends StageScreen implements Dialog.Listener {
    /**
     * The inner dialog reports to this screen rather than to the caller's listener, so every
     * button path ends in unregister even when no outer listener is set.
     */
    private Dialog dialog = new Dialog().setListener(this);
    private Dialog.Listener listener;
    private DialogStateListener callback;

    public ConfirmDialog() {
        setEnabled(true);
    }

    public ConfirmDialog(DialogStateListener callback) {
        this();
        this.callback = callback;
        if (callback != null) callback.onStateChanged(true);
    }

    @Override
    public void show(){
        // The dim image is added before the dialog, so the dialog draws above it and the backdrop
        // covers the whole stage.
        Image dim = new Image(skin, "alpha");
        dim.setBounds(0, 0, stage.getWidth(), stage.getHeight());
        stage.addActor(dim);
        dialog.show(stage);
    }

    public ConfirmDialog setMessage(String message) {
        dialog.setMessage(message);
        return this;
    }

    public ConfirmDialog setOkButton(String text) {
        dialog.setOkButton(text);
        return this;
    }

    public ConfirmDialog setCancelButton(String text) {
        dialog.setCancelButton(text);
        return this;
    }

    public ConfirmDialog setListener(Dialog.Listener listener) {
        this.listener = listener;
        return this;
    }

    public ConfirmDialog setName(String name) {
        dialog.setName(name);
        return this;
    }

    public ConfirmDialog setUserObject(Object obj) {
        dialog.setUserObject(obj);
        return this;
    }

    @Override
    public void unregister() {
        // scale the dialog up, then shrink it, then remove this screen
        dialog.addAction(Actions.sequence(
                Actions.scaleTo(1.2f, 1.2f, 0.2f, Interpolation.smooth),
                Actions.scaleTo(0.2f, 0.2f, 0.2f, Interpolation.pow2In),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Runs only after both 0.2 s scale steps, so the screen is removed about
                        // 0.4 s after a button press.
                        App.sceneStack.remove(ConfirmDialog.this);
                    }
                })
        ));
    }

    @Override
    public void dispose() {
        super.dispose();
        if (callback != null) {
            callback.onStateChanged(false);
            // Clearing the callback keeps a second dispose call from reporting false again.
            callback = null;
        }
    }

    @Override
    public void onOk(Dialog dlg) {
        if (listener != null) listener.onOk(dlg);
        unregister();
    }

    @Override
    public void onCancel(Dialog dlg) {
        if (listener != null) listener.onCancel(dlg);
        unregister();
    }

    @Override
    public void onClose(Dialog dlg) {
        if (listener != null) listener.onClose(dlg);
        unregister();
    }
}
