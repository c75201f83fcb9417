/*
 * Drives the home screen built from "_ui_home.tmx". It wires named actors to one button
 * dispatcher, adds a sparkle effect over the title, and gently animates the play and gift buttons.
 * After the layout is built it asks BmobApi for the user; startGame later uses that user to fetch
 * and sync level data behind a loading dialog before opening the levels screen. Callbacks post
 * their UI work through Gdx.app.postRunnable, and render ticks a five-second timer that restarts
 * the sparkles and button animations.
 */
package com.braveno.candycrush.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.braveno.app.App;
import com.braveno.app.i18n.Messages;
import com.braveno.candycrush.api.BmobApi;
import com.braveno.candycrush.api.Callback;
import com.braveno.candycrush.api.LevelDatas;
import com.braveno.candycrush.api.User;
import com.braveno.candycrush.logic.GameContext;
import com.braveno.candycrush.logic.Platform;
import com.braveno.candycrush.util.AudioUtils;
import com.braveno.candycrush.util.ClickSoundListener;
import com.braveno.candycrush.util.CandyUtils;
import com.braveno.candycrush.util.CommonUtils;
import com.braveno.candycrush.util.UiScreenType;
import com.braveno.candycrush.widget.Dialog;

import java.util.Locale;

/**
 * 首页
 */
public class HomeScreen extends BaseUiScreen implements Callback<User>, DialogStateListener {
	
	private Image[] starImages; //闪光
	private float starTimer; //动画计时器
	private Rectangle starBounds; //闪光区域
	private Image playButton;
	private Image giftButton;
	/**
	 * Records the latest value passed to onStateChanged.
	 */
	private boolean active;
	
	
    /**
     * Dispatches on the clicked actor's name, so it only reacts to actors whose names match the
     * ids below.
     */
    private ClickSoundListener buttonListener = new ClickSoundListener() {
        @Override
		public void clicked(InputEvent event, float x, float y) {
        	String id = event.getTarget().getName();
        	if ("btn_play".equals(id)) { //开始游戏
        		startGame();
        	} else if ("btn_leaderboard".equals(id)) { //排行榜
        		App.sdk.showLeaderboard(App.config.getString("leaderboard.stars"));
        	} else if ("btn_share".equals(id)) { //分享
                App.sdk.share(Messages.get("name"), Messages.get("share_desc"));
        	} else if ("btn_gift".equals(id)) { //礼物
        		new ShopDialog().register();
        	} else if ("btn_rate".equals(id)) { //评分
                App.sdk.rateApp();
        	} else if ("btn_settings".equals(id)) { //设置
        		UiScreenType.loadScreen("_ui_settings.tmx").register();
        	} else if ("btn_help".equals(id)) { //帮助
        		new HelpDialog().register();
        	}
        }
    };
   
	@Override
	protected void onActorBuilt(Actor actor) {
		// Called for each actor built from the layout. Unnamed actors and "tree" get no listener,
		// "img_title" gets layout work, and every other named actor becomes a button.
		String id = actor.getName();
		if (id == null) {
			return;
		} else if ("img_title".equals(id)) { 
			Image title = (Image)actor;
			// Only the simplified-Chinese locale swaps the title drawable. Re-sizing to the
			// preferred size afterwards lets the new image's dimensions take effect.
			if (Locale.SIMPLIFIED_CHINESE.equals(App.language.getLocale())) {
				title.setDrawable(skin, "title_zh");
			}
			title.setSize(title.getPrefWidth(), title.getPrefHeight());
			title.setX((stage.getWidth() - title.getWidth()) / 2); //居中
			Vector2 tmp = CandyUtils.tmpVector.setZero();
			// Converts the title's local origin to stage coordinates after it is centred. The
			// sparkle rectangle therefore covers the title exactly where it is drawn.
			title.localToStageCoordinates(tmp);
			starBounds = new Rectangle(tmp.x, tmp.y, title.getWidth(), title.getHeight()); //闪光特效区域
			return;
		} else if ("tree".equals(id)) {
			return; //忽略树
		}
		
		//监听按钮事件
		actor.addListener(buttonListener);
		if ("btn_play".equals(id)) {
			playButton = (Image)actor;
		} else if ("btn_gift".equals(id)) {
			giftButton = (Image)actor;
		}
	}
	
	@Override
	protected void beforeBuild() {
	}
	
	@Override
	protected void afterBuild() {
		createStars(); //创建闪光

		// The platform label is placed in a full-width strip from y 300 to 400, centred.
		Label version = new Label(Platform.detect().label, skin);
		version.setBounds(0, 300, stage.getWidth(), 100);
		version.setAlignment(Align.center);
		stage.addActor(version);
		
		// Asynchronous; the answer arrives in onResult. Until then GameContext.user stays as it
		// was, and startGame may show the connection error.
		BmobApi.getUser(this);
	}
	
	@Override
	public void onResult(final User user) {
		// A null user means the request failed. The error dialog is posted to the gdx thread
		// because this callback is not assumed to run there.
		if (user == null) {
			//同步到gdx主线程
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					new Dialog()
						.setMessage(Messages.get("connection_error"))
						.show(stage);
				}
			});
		} else {
			// The user is stored directly, without posting, and is read later by startGame and
			// animateButtons.
			GameContext.getInstance().user = user;
		}
	}
	
	//开始游戏
	private void startGame() {
		LevelDatas datas = GameContext.getInstance().levelDatas;
		// Cached level data skips the network, so the levels screen opens at once.
		if (datas != null) { //关卡数据已同步
			UiScreenType.loadScreen("_ui_levels.tmx").register();
			return;
		}
		
		//同步关卡数据
		if (GameContext.getInstance().user == null) { //未获取user
			new Dialog()
				.setMessage(Messages.get("connection_error"))
				.show(stage);
			return;
		}
		
		// The levels screen is loaded up front and handed to the loading dialog, which is
		// registered before the fetch starts.
		final LoadingDialog loadingDialog = new LoadingDialog(
				UiScreenType.loadScreen("_ui_levels.tmx"), true);
		loadingDialog.register();
		BmobApi.fetchLevels(new Callback<LevelDatas>() {
			@Override
			public void onResult(LevelDatas result) {
				if (result == null) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							// The dialog's callback is cleared before it is unregistered, then the
							// error is shown instead.
							loadingDialog.setCallback(null);
							loadingDialog.unregister();
							new Dialog()
								.setMessage(Messages.get("connection_error"))
								.show(stage);
						}
					});
					return;
				}
				GameContext.getInstance().levelDatas = result;
				
				//保存record
				BmobApi.syncRecords(GameContext.getInstance().user.objectId, result,
						new Callback<Void>() {
							@Override
							public void onResult(Void result) {
								loadingDialog.setProgress(1.0f);
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										loadingDialog.unregister();
									}
								});
							}
						});
			}
		});
	}
	
	//刷新动画
	private void tickStars() {
		// Accumulates frame time. Every 5 s the timer resets to 0, dropping any overshoot, and
		// both effects restart.
		starTimer += Gdx.graphics.getDeltaTime();
		if (starTimer >= 5.0f) {
			starTimer = 0.0f;
			
			positionStars();
			animateButtons();
		}
	}
	
	private void createStars() {
		// Two sparkle images, hidden until positionStars shows them. Their centred origin makes
		// scaling and rotation pivot in place.
		starImages = new Image[2];
		
		//star 1
		Image image1 = new Image(skin, "star_shine");
		image1.setOrigin(Align.center);
		image1.setVisible(false);
		stage.addActor(image1);
		starImages[0] = image1;
		
		//star 2
		Image image2 = new Image(skin, "star_shine");
		image2.setOrigin(Align.center);
		image2.setVisible(false);
		stage.addActor(image2);
		starImages[1] = image2;
	}
	
	//随机位置闪动
	private void positionStars() {
		Rectangle r = starBounds;
		for (Image image : starImages) {
			// The random range keeps each sparkle fully inside the title rectangle. For example, a
			// 400-wide title and a 50-wide image give x between r.x and r.x + 350.
			float x = MathUtils.random(r.x, r.x + r.width - image.getWidth());
			float y = MathUtils.random(r.y, r.y + r.height - image.getHeight());
			image.setPosition(x, y); 
			
			// Resets the scale and rotation left by the previous run, which ended shrunk and
			// turned 90 degrees.
			image.setScale(1.0f);
			image.setRotation(0.0f);
			image.setVisible(true);
			
			float endScale = MathUtils.random(0.0f, 0.5f);
			float scale = MathUtils.random(1.2f, 1.6f);
			// Grows to 1.2 to 1.6 in the first half and shrinks to 0 to 0.5 in the second, then
			// hides, while turning 90 degrees over the whole 0.4 to 0.8 s. The run always finishes
			// well within the 5 s period.
			float duration = MathUtils.random(0.4f, 0.8f);
			image.addAction(Actions.parallel(
				Actions.sequence(
					Actions.scaleTo(scale, scale, duration / 2),
					Actions.scaleTo(endScale, endScale, duration / 2),
					Actions.hide()
					),
				Actions.rotateBy(90, duration)
				));
		}
	}
	
	//按钮动画
	private void animateButtons() {
		// The hasActions check keeps wobbles from stacking. Each wobble waits 1 to 4 s, then
		// squashes by +0.2/-0.2 and reverses it, 0.2 s each way.
		if (!playButton.hasActions()) {
			playButton.addAction(Actions.sequence(
				Actions.delay(MathUtils.random(1.0f, 4.0f)),
				Actions.scaleBy(0.2f, -0.2f, 0.2f), 
				Actions.scaleBy(-0.2f, 0.2f, 0.2f))
			);
		}
		
		//礼物按钮
		User user = GameContext.getInstance().user;
		// The gift button wobbles only once a user is loaded and their last gift day is earlier
		// than CommonUtils.currentDay().
		if (user != null && user.lastReceiveGiftDay < CommonUtils.currentDay()
				&& !giftButton.hasActions()) {
			giftButton.addAction(Actions.sequence(
				Actions.delay(MathUtils.random(1.0f, 4.0f)),
				Actions.scaleBy(0.2f, -0.2f, 0.2f), 
				Actions.scaleBy(-0.2f, 0.2f, 0.2f))
			);
		}
	}
	
	@Override
	public void render(com.badlogic.gdx.graphics.g2d.Batch batch) {
		super.render(batch);
		
		// Runs after the stage is drawn, once per frame, so the 5 s sparkle timer advances with
		// rendering.
		tickStars();
	}
	
	@Override
    public void onStateChanged(boolean active) {
        this.active = active;
    }
	
	@Override
	public boolean keyUp(int keycode) {
		// The back key leaves the app from the home screen; all other keys are left unhandled.
		if (keycode == com.badlogic.gdx.Input.Keys.BACK) {
			Gdx.app.exit();
			return true;
		}
		return false;
	}
	
    @Override
    public void pause() {
		// The music is stopped on pause and restarted looping on resume, under the same asset
		// path.
		AudioUtils.stopMusic("audio/game_bg.mp3"); //停止背景音乐
    }
    
    @Override
    public void resume() {
		AudioUtils.playMusic("audio/game_bg.mp3", true); //播放背景音乐
    }
	
	@Override
	public String getAssetName() {
		return "_ui_home.tmx";
	}
}
