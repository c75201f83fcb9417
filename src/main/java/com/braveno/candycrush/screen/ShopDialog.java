/*
 * Shows the shop popup with one row per prop definition in PropRegistry.PROPS, inside a
 * vertical-only scroll pane. show() reads the current user, builds the frame, title and close
 * button, and decides once whether today's free gift can still be claimed. createItemRow turns
 * each PropDef into an icon, a name and a price button whose user object is that PropDef. The
 * field listener on every price button either spends coins for a priced prop or grants the daily
 * gift and stamps the user's gift day.
 */
package com.braveno.candycrush.screen;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.braveno.app.i18n.Messages;
import com.braveno.app.screen.StageScreen;
import com.braveno.candycrush.api.User;
import com.braveno.candycrush.logic.GameContext;
import com.braveno.candycrush.logic.PropRegistry;
import com.braveno.candycrush.logic.PropRegistry.PropDef;
import com.braveno.candycrush.util.ClickSoundListener;
import com.braveno.candycrush.util.CandyUtils;
import com.braveno.candycrush.util.CommonUtils;
import com.braveno.candycrush.util.InputEventFilter;
import com.braveno.candycrush.widget.Label2;
import com.braveno.candycrush.widget.WidgetGroup2;

import java.util.Iterator;

public class ShopDialog extends StageScreen {

    private Image closeButton;
    private Table itemTable;
    /**
     * Assigned in show() before any row exists, so the price listener finds it set whenever a
     * button can be clicked.
     */
    private User user;

    public ShopDialog() {
        setEnabled(true);
    }

    @Override
    public void show(){
        stage.addListener(InputEventFilter.INSTANCE);
        user = GameContext.getInstance().user;
        ClickSoundListener listener = new ClickSoundListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (event.getTarget() == closeButton) {
                    unregister();
                }
            }
        };

        Image dim = new Image(skin, "alpha");
        dim.setBounds(0, 0, stage.getWidth(), stage.getHeight());
        stage.addActor(dim);

        final float viewWidth = 1080;
        final float viewHeight = 1000;
        // A plain WidgetGroup with a separate background image, unlike the WidgetGroup2 frames of
        // the other popups.
        WidgetGroup frame = new WidgetGroup();
        frame.setTransform(false);
        frame.setBounds((stage.getWidth() - viewWidth) / 2, (stage.getHeight() - viewHeight) / 2, viewWidth, viewHeight);
        stage.addActor(frame);

        Image bg = new Image(skin, "popup_window");
        bg.setBounds(0, 0, viewWidth, viewHeight);
        frame.addActor(bg);

        Image shopIcon = new Image(skin, "shop");
        shopIcon.setPosition(200, frame.getHeight() - 100);
        frame.addActor(shopIcon);

        Label2 title = new Label2(Messages.get("shop_title"), skin, "title");
        title.setBounds(shopIcon.getX() + shopIcon.getWidth() / 4, frame.getHeight() - 130, 508, 161);
        title.setAlignment(1);
        frame.addActor(title);

        closeButton = new Image(skin, "btn_close");
        closeButton.setPosition(frame.getWidth() - closeButton.getWidth() - 10, frame.getHeight() - 90);
        closeButton.setOrigin(1);
        closeButton.addListener(listener);
        frame.addActor(closeButton);

        itemTable = new Table().top();
        ScrollPane scrollPane = new ScrollPane(itemTable);
        // Width 938 centred then shifted 10 left: (1080-938)/2 - 10 = 61; y 96 and height 1000-270
        // = 730 keep the pane below the title and close button.
        scrollPane.setBounds((frame.getWidth() - 938) / 2 - 10, 96, 938, frame.getHeight() - 270);
        // Disables horizontal scrolling only, so the rows scroll vertically.
        scrollPane.setScrollingDisabled(true, false);
        frame.addActor(scrollPane);

        itemTable.defaults().padBottom(20);

        boolean giftAvailable = false;
        // Compares day numbers from CommonUtils.currentDay(); a stored day equal to today means
        // the gift was already taken.
        if (GameContext.getInstance().user.lastReceiveGiftDay < CommonUtils.currentDay()) {
            giftAvailable = true;
        }
        Iterator<PropDef> itr = PropRegistry.PROPS.values().iterator();
        while (itr.hasNext()) {
            PropDef pd = itr.next();
            boolean enable = true;
            // Priced props are always enabled; only the zero-score gift depends on the daily
            // check.
            if(pd.unlockScore == 0) {
                enable = giftAvailable;
            }
            itemTable.add(createItemRow(pd, enable)).row();
        }
    }

    private WidgetGroup createItemRow(final PropDef pd, boolean enable) {
        WidgetGroup2 row = new WidgetGroup2(skin, "shop_item_bg");
        Image iconBg = new Image(skin, "shop_item_icon_bg");
        // Centres the icon background vertically in the row; the same formula later centres the
        // price button.
        float padding = (row.getHeight() - iconBg.getHeight()) / 2;
        iconBg.setPosition(padding, padding);
        row.addActor(iconBg);
        Image icon = new Image(skin, pd.region);
        icon.setPosition(iconBg.getX() + (iconBg.getWidth() - icon.getWidth()) / 2,
                iconBg.getY() + (iconBg.getHeight() - icon.getHeight()) / 2);
        icon.setAlign(1);
        icon.setOrigin(1);
        row.addActor(icon);

        Label name = new Label(pd.name, skin);
        // The name starts 60 units right of the icon background and is 500 narrower than the row,
        // leaving the right side for the price button.
        name.setBounds(iconBg.getX() + iconBg.getWidth() + 60, 10, row.getWidth() - 500, row.getHeight() - 20);
        row.addActor(name);

        // Blue for a priced prop, red for an available gift, disabled otherwise. A negative
        // unlockScore gets the free label and the gift click path, though show() ties only 0 to the
        // daily check.
        String btnStyle = enable ? (pd.unlockScore > 0 ? "btn_blue" : "btn_red") : "btn_disable";
        String price = String.valueOf(pd.unlockScore);
        if (pd.unlockScore <= 0) {
            price = enable ? Messages.get("free") : Messages.get("received");
        }
        Label2 btn = new Label2(price, skin, btnStyle);
        padding = (row.getHeight() - btn.getHeight()) / 2;
        btn.setPosition(row.getWidth() - btn.getWidth() - padding, padding);
        btn.setOrigin(1);
        btn.setAlignment(1);
        btn.setUserObject(pd);
        // This is the class field listener, not the close-button listener local to show().
        btn.addListener(listener);
        row.addActor(btn);

        if (pd.unlockScore > 0) {
            // The coin overlays the left of the price button, 80 wide with height scaled to keep
            // the texture's aspect ratio, and ignores touches so clicks fall through to the
            // button.
            icon = new Image(skin, "coin");
            float w = 80;
            float h = w / icon.getWidth() * icon.getHeight();
            icon.setBounds(btn.getX() + 40, btn.getY() + (btn.getHeight() - h) / 2, w, h);
            icon.setTouchable(Touchable.disabled);
            row.addActor(icon);
        }

        return row;
    }

    private void showMessage(String msg){
        CandyUtils.showHint(stage, msg);
    }

    /**
     * Initialized during construction, before show() calls createItemRow, so every price button
     * gets a non-null listener.
     */
    private ClickSoundListener listener = new ClickSoundListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            PropDef pd = (PropDef)event.getTarget().getUserObject();
            if (pd.unlockScore > 0) {
                // decCoin's boolean result picks the outcome; the item is added only when it
                // returns true.
                if (user.decCoin(pd.unlockScore)){
                    user.addItem(pd.region, 1);
                    showMessage(Messages.get("buy_succ"));
                } else {
                    showMessage(Messages.get("coin_not_enough"));
                }
            } else {    //free gift
                // The day is checked again at click time, so a gift button clicked after today's
                // claim shows the already-received message.
                if (user.lastReceiveGiftDay < CommonUtils.currentDay()) {
                    // Only the clicked button is restyled to disabled; any other free row keeps
                    // its label until show() rebuilds the rows, but its click now fails the day
                    // check.
                    user.lastReceiveGiftDay = CommonUtils.currentDay();
                    user.addItem(pd.region, 1);
                    ((Label2)event.getTarget()).setStyle(ShopDialog.this.skin.get("btn_disable", Label.LabelStyle.class));
                    ((Label2)event.getTarget()).setText(Messages.get("received"));
                    showMessage(Messages.get("free_gift_receive_succ"));
                } else {
                    showMessage(Messages.get("free_gift_received_already"));
                }
            }
        }
    };
}
