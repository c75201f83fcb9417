/*
 * Popup window built from skin images: a background that sets the dialog's size, a close button,
 * and optional title, message, OK and cancel labels that are created the first time they are set.
 * One click listener on the dialog routes button clicks to a Listener. hit returns the dialog
 * itself for any point that is not on a button, even outside its bounds. show adds the dialog to a
 * parent with a pop-in scale, and hide shrinks it and removes it. The setters return this, so
 * calls can be chained.
 */
package com.braveno.candycrush.widget;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.braveno.app.App;
import com.braveno.candycrush.util.ClickSoundListener;

public class Dialog extends WidgetGroup {

    private Image background;
    private Image closeButton;

    private Label titleLabel;
    private Label messageLabel;
    private Label2 okButton;
    private Label2 cancelButton;

    private Listener listener;

    public Dialog() {
        super();
        background = new Image(App.skin, "popup_window");
        addActor(background);
        closeButton = new Image(App.skin, "btn_close");
        closeButton.setOrigin(1);
        addActor(closeButton);
        // Because of hit, the only click targets are the three buttons and the dialog itself.
        addListener(new ClickSoundListener(){
            @Override
            public boolean handle(Event event) {
                // Events aimed at the dialog itself are consumed without click handling
                if (event.getTarget() == Dialog.this) {
                    return true;
                }
                return super.handle(event);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // With no listener set, a click on any button simply hides the dialog.
                if (listener == null) {
                    hide();
                    return;
                }
                Actor actor = event.getTarget();
                // OK and cancel leave hiding to the listener. Only the close button hides
                // automatically, after onClose.
                if (actor == okButton) {
                    listener.onOk(Dialog.this);
                } else if (actor == cancelButton) {
                    listener.onCancel(Dialog.this);
                } else if (actor == closeButton) {
                    listener.onClose(Dialog.this);
                    hide();
                }
            }
        });

        // The dialog takes the size of the background image, which the Image constructor sets to
        // its drawable's size.
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public float getPrefWidth() {
        return background != null ? background.getWidth() : 0;
    }

    @Override
    public float getPrefHeight() {
        return background != null ? background.getHeight() : 0;
    }

    public Dialog setTitle(String text) {
        if (titleLabel == null) {
            titleLabel = new Label(text, App.skin);
            titleLabel.setAlignment(1);
            addActor(titleLabel);
        } else {
            titleLabel.setText(text);
        }
        invalidate();
        return this;
    }

    public Dialog setMessage(String text) {
        if (messageLabel == null) {
            messageLabel = new Label(text, App.skin);
            messageLabel.setWrap(true);
            messageLabel.setAlignment(1);
            addActor(messageLabel);
        } else {
            messageLabel.setText(text);
        }
        return this;
    }

    public Dialog setOkButton(String text) {
        if (okButton == null) {
            okButton = new Label2(text, App.skin, "btn_blue");
            okButton.setAlignment(1);
            okButton.setOrigin(1);
            addActor(okButton);
        } else {
            okButton.setText(text);
        }
        return this;
    }

    public Dialog setCancelButton(String text) {
        if (cancelButton == null) {
            cancelButton = new Label2(text, App.skin, "btn_red");
            cancelButton.setAlignment(1);
            cancelButton.setOrigin(1);
            addActor(cancelButton);
        } else {
            cancelButton.setText(text);
        }
        return this;
    }

    public Dialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Only the three buttons pass through. Hits on the title, the message or the background
        // map to the dialog, and the listener's handle consumes those.
        Actor hit = super.hit(x, y, touchable);
        if (hit == null) {
            return this;
        }

        if (hit == closeButton || hit == okButton || hit == cancelButton) {
            return hit;
        }

        return this;
    }

    @Override
    public void layout() {
        setOrigin(1);

        // Puts the close button at the top-right corner with its top quarter sticking out. For
        // example, an 80-high button in a 600-high dialog spans y 540 to 620.
        float x = getWidth() - closeButton.getWidth();
        float y = getHeight() - closeButton.getHeight() * 3 / 4;
        closeButton.setPosition(x, y);

        // Horizontal inset applied to the title and message, and also the gap between the two
        // buttons.
        float offset = 60;

        if (titleLabel != null) {
            x = offset;
            // The title band is 60 high and its top edge sits 40 below the top of the dialog.
            y = getHeight() - 100;
            float width = getWidth() - offset * 2;
            float height = 60;
            titleLabel.setBounds(x, y, width, height);
        }

        if (messageLabel != null) {
            x = offset;
            // The message fills the space between 180 from the bottom and 180 from the top. For
            // example, a 600-high dialog gives it a 240-high box.
            y = 180;
            float width = getWidth() - offset * 2;
            float height = getHeight() - 360;
            messageLabel.setBounds(x, y, width, height);
        }

        if (okButton != null && cancelButton != null) {
            // The two buttons are centred as a pair along the bottom edge with a 60 gap. For
            // example, 200-wide buttons in a 600-wide dialog go at x 70 and 330.
            x = (getWidth() - okButton.getWidth() - cancelButton.getWidth() - offset) / 2;
            y = 0;
            okButton.setPosition(x, y);
            x += okButton.getWidth() + offset;
            cancelButton.setPosition(x, y);
        } else if (okButton != null) {
            x = (getWidth() - okButton.getWidth()) / 2;
            y = 0;
            okButton.setPosition(x, y);
        } else if (cancelButton != null) {
            x = (getWidth() - cancelButton.getWidth()) / 2;
            y = 0;
            cancelButton.setPosition(x, y);
        }
    }

    public interface Listener {
        void onOk(Dialog dialog);
        void onCancel(Dialog dialog);
        void onClose(Dialog dialog);
    }

    public void show(Stage stage) {
        float x = (stage.getWidth() - getWidth()) / 2;
        float y = (stage.getHeight() - getHeight()) / 2;
        show(stage.getRoot(), x, y);
    }

    public void show(Group parent) {
        float x = (parent.getWidth() - getWidth()) / 2;
        float y = (parent.getHeight() - getHeight()) / 2;
        show(parent, x, y);
    }

    public void show(Stage stage, float x, float y) {
        show(stage.getRoot(), x, y);
    }

    public void show(Group parent, float x, float y) {
        setPosition(x, y);
        parent.addActor(this);

        // Starts at 0.2 scale, overshoots to 1.2 and settles at 1 over 0.2s in total.
        setScale(0.2f);
        addAction(Actions.sequence(
                Actions.scaleTo(1.2f, 1.2f, 0.1f, Interpolation.smooth),
                Actions.scaleTo(1.0f, 1.0f, 0.1f, Interpolation.smooth))
        );
    }

    public void hide() {
        // Grows to 1.2, shrinks to 0.2 over 0.4s in total, and then detaches from the parent.
        addAction(Actions.sequence(
                Actions.scaleTo(1.2f, 1.2f, 0.2f, Interpolation.smooth),
                Actions.scaleTo(0.2f, 0.2f, 0.2f, Interpolation.pow2In),
                Actions.removeActor())
        );
    }
    
}
