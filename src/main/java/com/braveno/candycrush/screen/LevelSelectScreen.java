/*
 * Level-selection screen. Its fixed widgets come from the "_ui_levels.tmx" layout. onActorBuilt
 * wires the named buttons and grabs the heart and coin labels. afterBuild adds a vertically
 * scrolling table, which the first show() fills with one LevelSelectItem per level in rows of
 * four; later shows only refresh the labels, lock states and stars. Every rendered frame also adds
 * back hearts based on the time since user.lastRecoverHeartTime. The heart and coin buttons open a
 * ConfirmDialog with this screen as listener, and onOk uses the dialog's name to show a rewarded
 * ad that grants 2 hearts or 100 coins.
 */
package com.braveno.candycrush.screen;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.braveno.app.App;
import com.braveno.app.ads.callback.RewardCallback;
import com.braveno.app.i18n.Messages;
import com.braveno.candycrush.api.LevelData;
import com.braveno.candycrush.api.User;
import com.braveno.candycrush.logic.GameContext;
import com.braveno.candycrush.util.ClickSoundListener;
import com.braveno.candycrush.widget.Dialog;
import com.braveno.candycrush.widget.Label2;
import com.braveno.candycrush.widget.LevelSelectItem;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import java.util.Iterator;

public class LevelSelectScreen extends BaseUiScreen implements DialogStateListener, Dialog.Listener {
    private Table levelTable;
    private Label2 coinLabel;
    private Label2 heartLabel;

    /**
     * Set on the first show(). Later show() calls only call refreshState() instead of adding a
     * second set of items.
     */
    private boolean initialized;

    /**
     * Holds the last value passed to onStateChanged.
     */
    private boolean active;

    /**
     * Picks the action by the actor's name from the layout file, so a renamed actor in the .tmx
     * loses its action.
     */
    private ClickSoundListener buttonListener = new ClickSoundListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            String name = event.getTarget().getName();
            if ("btn_add_heart".equals(name)) {
                showAddHeartDialog();
            } else if ("btn_add_coin".equals(name)) {
                showAddCoinDialog();
            } else if ("btn_back".equals(name)) {
                unregister();
            } else if ("btn_shop".equals(name)) {
                // 商店按钮不处理
            } else if ("btn_leaderboard".equals(name)) {
                // 排行榜，展示星数榜
                App.sdk.showLeaderboard(App.config.getString("leaderboard.stars"));
            }
        }
    };

    private ClickSoundListener levelListener = new ClickSoundListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The item carries its LevelData as user object, set in show(). Clicks on locked items
            // are ignored.
            LevelSelectItem levelItem = (LevelSelectItem) event.getTarget();
            if (levelItem.isUnlock()) {
                // 展示当前关信息
                LevelInfoDialog dialog = new LevelInfoDialog(LevelSelectScreen.this, (LevelData) levelItem.getUserObject());
                dialog.register();
            }
        }
    };

    private User user;

    public LevelSelectScreen() {
        this.user = GameContext.getInstance().user;
    }

    @Override
    public String getAssetName() {
        return "_ui_levels.tmx";
    }

    @Override
    protected void onActorBuilt(Actor actor) {
        String name = actor.getName();
        if (name == null) {
            return;
        }
        // Shop and leaderboard are hidden and return before a listener is added, so they never get
        // click handling.
        if ("btn_shop".equals(name) || "btn_leaderboard".equals(name)) {
            actor.setVisible(false);
            return;
        }
        // Any other actor whose name starts with "btn_" shares buttonListener.
        if (name.startsWith("btn_")) {
            actor.addListener(buttonListener);
        } else if ("lbl_heart".equals(name)) {
            setHeartLabel((Label2) actor);
        } else if ("lbl_coin".equals(name)) {
            setCoinLabel((Label2) actor);
        }
    }

    private void setHeartLabel(Label2 actor) {
        heartLabel = actor;
        // The maximum shown is a fixed "/10", not read from User.
        heartLabel.setText(user.heart + "/10");
    }

    private void setCoinLabel(Label2 actor) {
        coinLabel = actor;
        coinLabel.setText(String.valueOf(user.coin));
    }

    @Override
    protected void afterBuild() {
        Table table = new Table();
        table.top().left();
        // The table is anchored top-left, so a short list of levels starts at the top of the pane
        // instead of being centred.
        ScrollPane levelsPane = new ScrollPane(table);
        // Horizontal scrolling is off and vertical is on. show() fills this table in rows of four.
        levelsPane.setScrollingDisabled(true, false);
        // Insets the pane 40 units on each side and 260 at top and bottom. On a 1080x1920 stage it
        // is 1000 wide and 1400 tall at (40, 260).
        levelsPane.setBounds(40, 260, stage.getWidth() - 80, stage.getHeight() - 520);
        stage.addActor(levelsPane);
        levelTable = table;
    }

    @Override
    public void show() {
        // 装入已开启的关卡
        if (initialized) {
            // The heart and coin values and the level progress may have changed while another
            // screen was shown, so they are re-read here.
            refreshState();
            return;
        }
        initialized = true;
        Array<LevelData> levels = GameContext.getInstance().levelDatas.levels;
        LevelData level;
        for (int i = 0; i < levels.size; i++) {
            level = levels.get(i);
            LevelSelectItem item = new LevelSelectItem();
            item.addListener(levelListener);
            item.setUnlock(level.isUnlock());
            item.setStarNum(level.star);
            item.setLevel(level.level);
            // The LevelData is stored on the item. levelListener and refreshState read it back
            // from there.
            item.setUserObject(level);
            // Padding only goes between cells, and a row ends after column 3, so there are four
            // items per row. For example, ten levels give rows of 4, 4 and 2.
            Cell cell = levelTable.add(item);
            if (cell.getColumn() != 0) {
                cell.padLeft(30);
            }
            if (cell.getRow() != 0) {
                cell.padTop(40);
            }
            if (cell.getColumn() == 3) {
                levelTable.row();
            }
        }
    }

    /**
     * Expects every child of levelTable to be a LevelSelectItem, and the labels to be set already
     * by onActorBuilt. Lock state and stars are copied again from each item's LevelData.
     */
    private void refreshState() {
        heartLabel.setText(user.heart + "/10");
        coinLabel.setText(String.valueOf(user.coin));
        Iterator<Actor> levels = levelTable.getChildren().iterator();
        while (levels.hasNext()) {
            LevelSelectItem level = (LevelSelectItem) levels.next();
            LevelData data = (LevelData) level.getUserObject();
            level.setUnlock(data.isUnlock());
            level.setStarNum(data.star);
        }
    }

    @Override
    public void render(Batch batch) {
        super.render(batch);
        // Runs after drawing on every frame, so hearts can come back while this screen is open.
        recoverHearts();
    }

    private void recoverHearts() {
        // Counts whole recovery periods since the last recovery. For example, if 2.5 periods have
        // passed, diff / oneHeart gives 2. A diff of one period or less, or a negative one, adds
        // nothing.
        long diff = TimeUtils.millis() - user.lastRecoverHeartTime;
        long oneHeart = User.HEART_RECOVER_CD;
        if (diff > oneHeart) {
            int heart = (int) (diff / oneHeart);
            // A negative result from the int cast is replaced by 10.
            if (heart < 0) {
                heart = 10;
            }
            user.addHeart(heart, true);
            heartLabel.setText(user.heart + "/10");
        }
    }

    private void showAddHeartDialog() {
        // The dialog's name is what onOk later switches on.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setName("heart");
        // There are three cases. With full hearts, only a message is shown. With a reward ad
        // ready, OK and Cancel are offered and the user object is set to TRUE. Otherwise, a
        // message says the ad is not loaded.
        if (user.heart >= User.HEART_MAX_NUM) {
            dialog.setMessage(Messages.get("heart_full_when_adding"))
                    .setListener(this).register();
        } else if (App.ads.isRewardReady(3)) {
            dialog.setMessage(Messages.get("ask_add_heart_by_watch_video"))
                    .setOkButton(Messages.get("ok")).setCancelButton(Messages.get("cancel"))
                    .setListener(this).setUserObject(Boolean.TRUE).register();
        } else {
            // 视频没有了
            dialog.setMessage(Messages.get("reward_ad_not_load_when_add_heart"))
                    .setListener(this).register();
        }
    }

    private void showAddCoinDialog() {
        // Same as the heart dialog, minus the full-hearts case.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setName("coin");
        if (App.ads.isRewardReady(3)) {
            dialog.setMessage(Messages.get("ask_add_coin_by_watch_video"))
                    .setOkButton(Messages.get("ok")).setCancelButton(Messages.get("cancel"))
                    .setListener(this).register();
        } else {
            // 视频没有了
            dialog.setMessage(Messages.get("reward_ad_not_load_when_add_coin"))
                    .setListener(this).register();
        }
    }

    /**
     * Closing a dialog needs no action here.
     */
    @Override
    public void onClose(Dialog dialog) {

    }

    @Override
    public void onStateChanged(boolean active) {
        this.active = active;
    }

    @Override
    public void onOk(Dialog dialog) {
        // 点击确定
        // 根据名字来判断是哪个点击事件
        String name = dialog.getName();
        // Nothing is granted when OK is pressed. Hearts or coins are added only in onReward, and
        // the label is updated right after so the display matches the user.
        if ("heart".equals(name)) {
            App.ads.showReward(3, new RewardCallback() {

                @Override
                public void onReward(String data, int type) {
                    user.addHeart(2, false);
                    heartLabel.setText(user.heart + "/10");
                }

            });
        } else if ("coin".equals(name)) {
            App.ads.showReward(3, new RewardCallback() {

                @Override
                public void onReward(String data, int type) {
                    user.addCoin(100);
                    coinLabel.setText(String.valueOf(user.coin));
                }

            });
        }
    }

    /**
     * Cancel needs no action.
     */
    @Override
    public void onCancel(Dialog dialog) {

    }
}
