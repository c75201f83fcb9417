/*
 * Runs one level of a match-three game on a scene2d stage and exchanges numbered short-list
 * messages with the game logic. show() creates the listeners, a GameLogic that reports back
 * through this screen's handle(), the HUD and the prop bar, then sends message 1. handle()
 * switches on the message type to build the board, add cells, play swaps, clears and drops, and
 * update moves, score, targets, hints and the result dialog. Clear and drop animations send
 * messages 9 and 13 back only after they finish, so the logic moves on in step with what the
 * player sees. Candy presses send 4 and releases over another cell send 5; props ask with 20 and
 * apply with 19.
 */
package com.braveno.candycrush.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.braveno.app.i18n.Messages;
import com.braveno.app.screen.StageScreen;
import com.braveno.candycrush.anim.CandyAnimations;
import com.braveno.candycrush.api.LevelData;
import com.braveno.candycrush.api.User;
import com.braveno.candycrush.logic.GameContext;
import com.braveno.candycrush.logic.GameLogic;
import com.braveno.candycrush.logic.ShortList;
import com.braveno.candycrush.logic.ShortListScorer;
import com.braveno.candycrush.logic.Task;
import com.braveno.candycrush.logic.TaskList;
import com.braveno.candycrush.util.AudioUtils;
import com.braveno.candycrush.util.CandyUtils;
import com.braveno.candycrush.util.ClickSoundListener;
import com.braveno.candycrush.widget.CandyWidget;
import com.braveno.candycrush.widget.Label2;
import com.braveno.candycrush.widget.LevelTargetWidget;
import com.braveno.candycrush.widget.PropWidget;
import com.braveno.candycrush.widget.ScoreProgressBar;

public class GameScreen extends StageScreen implements ShortListScorer, DialogStateListener {
	private User user;
	private LevelData level;
	private Table gridTable, candyTable, propTable;
	private Table targetTable;
	private ScoreProgressBar progressBar;
	private Image star1Image,star2Image,star3Image;
	private Label moveLabel, scoreLabel;
	/**
	 * The GameLogic made in show(); every message this screen sends goes through its handle().
	 */
	private ShortListScorer controller;
	/**
	 * Set by message 3; columns turns a cell's row and column into a flat grid index.
	 */
	private int rows, columns;
	private boolean paused;
	private ClickListener candyListener;
	private ClickListener pauseListener;
	private ClickListener propListener;
	/**
	 * Up to two flat grid indices from message 14; a negative entry is skipped by pulseHints.
	 */
	private short[] hints = {-1, -1};
	/**
	 * Milliseconds between hint pulses; lastHintTime is also reset by every clear, so hints wait
	 * for the board to stay still.
	 */
	private int hintDelay = 5000;
	private long lastHintTime = TimeUtils.millis();

	/**
	 * Highest star threshold passed so far, 0 to 3; it only rises, so each star pulses once.
	 */
	private int starsEarned;
	private int score;

	public GameScreen (LevelData level) {
		this.level = level;
		// The player is read from the GameContext singleton; prop counts and item removal use it.
		this.user = GameContext.getInstance().user;
	}

	@Override
	public void show () {
		Gdx.app.debug("GameUI", "GameUI create");

		// Listeners must exist before buildHud and buildBottomBar attach them to the pause button
		// and props.
		initListeners();

		controller = new GameLogic(this, level);

		Image background = new Image(skin, "gameplay_bg");
		background.setPosition((stage.getWidth() - background.getWidth()) / 2,
			(stage.getHeight() - background.getHeight()) / 2 - 5);
		stage.addActor(background);

		buildHud();

		buildBottomBar();

		// Sent last because the replies it leads to write into the tables and labels built above.
		controller.handle(ShortList.obtain((byte) 1));
	}

	private void initListeners () {
		pauseListener = new ClickSoundListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The pause button is recognised by the name set in buildHud; any other target
				// this listener is attached to unregisters the screen.
				if ("btn_pause".equals(event.getTarget().getName())) {
					// Show pause dialog.
					PauseDialog dialog = new PauseDialog(GameScreen.this,level);
					dialog.register();
					return;
				}
				GameScreen.this.unregister();
			}
		};
		candyListener = new ClickListener() {
            // Handle user's swapping operations.
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				AudioUtils.playSound("audio/click.mp3");
				boolean result = super.touchDown(event, x, y, pointer, button);

				CandyWidget t = (CandyWidget)event.getTarget();
				Image candy = t.getCandy();
				// Skipping a candy that already has actions keeps squashes from stacking; the two
				// scaleBy steps cancel, so the scale ends where it began.
				if (candy != null && !candy.hasActions()) {
					candy.addAction(Actions.sequence(Actions.scaleBy(0.2f, -0.2f, 0.2f), Actions.scaleBy(-0.2f, 0.2f, 0.2f)));
				}

				Cell cell = (Cell)t.getUserObject();
				// Flat row-major index, e.g. row 2, column 3 on a 9-column board gives 2 * 9 + 3 =
				// 21.
				int gridIndex = cell.getRow() * columns + cell.getColumn();
				controller.handle(ShortList.obtain((byte) 4).add(gridIndex));

				return result;
			}

			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);

				// The release point is in the pressed widget's coordinates; moving it into the
				// parent lets candyTable hit-test for the cell under the finger.
				Actor first = event.getTarget();
				Vector2 tmp = CandyUtils.tmpVector;
				tmp.set(x, y);
				first.localToParentCoordinates(tmp);

				Actor second = first.getParent().hit(tmp.x, tmp.y, true);
				// A release over the same cell or outside the board sends nothing, so only a drag
				// onto another cell becomes message 5.
				if (second != null && second != first) {
					Cell cell = (Cell)second.getUserObject();
					int gridIndex = cell.getRow() * columns + cell.getColumn();
					controller.handle(ShortList.obtain((byte) 5).add(gridIndex));
				}
			}
		};
		propListener = new ClickSoundListener() {
            // Handle prop button click event.
			@Override
			public void clicked (InputEvent event, float x, float y) {
				// A prop can only be used when the logic answers 1 to message type 20.
				// No other prop may be flying: candies take no touch until it lands.
				int state = controller.handle(ShortList.obtain((byte) 20));
				if (state != 1 || candyTable.getTouchable() == Touchable.disabled) {
					return;
				}
				final PropWidget prop = (PropWidget)event.getTarget();
				if (prop.getCount() <= 0) {	// Not enough prop.
					return;
				}
				// The widget's user object counts uses on this screen; at 2 further use is
				// refused, so each prop works at most twice per level.
				Byte count = (Byte)prop.getUserObject();
				if (count != null && count >= 2) {	// Use limit
					CandyUtils.showHint(stage, Messages.get("prop_use_limit"));
					return;
				}

				Vector2 tmp = CandyUtils.tmpVector;
				tmp.set(0, 0);
				// The flying image starts at the prop button's stage position and lands on the
				// stage position of a random cell.
				prop.localToStageCoordinates(tmp);
				Image image = new Image(skin, prop.getName());
				image.setPosition(tmp.x, tmp.y);
				final CandyWidget target = pickRandomCandy();
				tmp.set(0, 0);
				target.localToStageCoordinates(tmp);
				image.addAction(Actions.sequence(Actions.moveTo(tmp.x, tmp.y, 0.5f, Interpolation.pow2In),
					Actions.run(new Runnable() {
						@Override
						public void run () {
                            // Apply prop's effect.
							candyTable.setTouchable(Touchable.childrenOnly);
							target.setCandyDrawable(skin, prop.getName());
							Cell cell = (Cell)target.getUserObject();
							controller.handle(ShortList.obtain((byte) 19).add(cell.getRow()).add(cell.getColumn())
									.add(CandyUtils.getPropIndexByName(prop.getName())));
						}
					}), Actions.removeActor()));
				stage.addActor(image);
				// Disabled right after launch, so until the flight ends candies take no touch and
				// the check above rejects more prop clicks.
				candyTable.setTouchable(Touchable.disabled);

				user.removeItem(prop.getName(), 1);

				// The shown count never drops below zero; the bag loses one item per use.
				prop.setCount(prop.getCount() - 1 > 0 ? prop.getCount() - 1 : 0);
				prop.setUserObject((byte)(count != null ? count + 1 : 1));
			}
		};
	}

	/**
	 * Makes up to three random picks looking for a cell with a block; if none is found it returns
	 * a fourth random pick with no check. MathUtils.random(n) is inclusive, so indices run 0 to
	 * size - 1.
	 */
	private CandyWidget pickRandomCandy () {
		Array<Actor> children = candyTable.getChildren();
		int count = 3;
		while (count-- > 0) {
			CandyWidget result = (CandyWidget)children.get(MathUtils.random(children.size - 1));
			if (result.getBlock() != null) {
				return result;
			}
		}
		return (CandyWidget)children.get(MathUtils.random(children.size - 1));
	}

	private void buildHud () {
		Image topBar = new Image(skin, "gameplay_topbar_bg");
		float tmpWidth = topBar.getWidth();
		float tmpHeight = topBar.getHeight();
		// The bar is rotated 90 degrees about its centre, so its height on screen is its width;
		// its centre sits at stageHeight - width / 2, which puts the top edge at the stage top.
		topBar.setPosition((stage.getWidth() - tmpWidth) / 2, stage.getHeight() - tmpWidth / 2 - tmpHeight / 2);
		topBar.setRotation(90f);
		topBar.setOrigin(1);
		stage.addActor(topBar);

		Image moveBg = new Image(skin, "gameplay_moves_bg");
		float tmpY = stage.getHeight() - moveBg.getHeight();
		moveBg.setPosition(0, tmpY);
		stage.addActor(moveBg);

		moveLabel = new Label2("0", skin, "big");
		tmpWidth = moveBg.getWidth() - 20;
		tmpHeight = moveBg.getHeight() - 40;
		moveLabel.setBounds(0, tmpY + 20, tmpWidth, tmpHeight);
		// Alignment and origin 1 are centre, so the text is centred and the low-moves pulse scales
		// from the middle.
		moveLabel.setAlignment(1);
		moveLabel.setOrigin(1);
		stage.addActor(moveLabel);

		Label movesTitle = new Label(Messages.get("moves_left"), skin, "white");
		tmpHeight = moveBg.getHeight() / 3;
		// The title takes the top third of the moves background, 20 pixels below its upper edge.
		movesTitle.setBounds(0, moveBg.getY() + moveBg.getHeight() - tmpHeight - 20, tmpWidth, tmpHeight);
		movesTitle.setAlignment(1);
		stage.addActor(movesTitle);

		// The bar's maximum is the three-star score, so it is full exactly when the last star is
		// earned.
		progressBar = new ScoreProgressBar(level.star3Score);
		float tmpX = moveBg.getX() + 10;
		tmpY = moveBg.getY() - 30;
		progressBar.setPosition(tmpX, tmpY);
		stage.addActor(progressBar);

		star1Image = new Image(skin, "star_grey");
		tmpX = progressBar.getX() + 60;
		tmpY = progressBar.getY() - 20;
		star1Image.setBounds(tmpX, tmpY, 62, 62);
		star1Image.setOrigin(1);
		stage.addActor(star1Image);

		star2Image = new Image(skin, "star_grey");
		tmpX = progressBar.getX() + progressBar.getWidth() - 80;
		tmpY = progressBar.getY() + 30;
		star2Image.setBounds(tmpX, tmpY, 62, 62);
		star2Image.setOrigin(1);
		stage.addActor(star2Image);

		star3Image = new Image(skin, "star_grey");
		tmpX = progressBar.getX() + progressBar.getWidth() - 40;
		tmpY = progressBar.getY() + progressBar.getHeight() - 80;
		star3Image.setBounds(tmpX, tmpY, 62, 62);
		star3Image.setOrigin(1);
		stage.addActor(star3Image);

		Drawable rectBg = skin.getDrawable("rect_bg");
		// If the skin does not give a nine-patch for rect_bg, one is built with 70/70/54/54
		// borders and stored back so later lookups get the stretchable version.
		if (!(rectBg instanceof NinePatchDrawable)) {
			rectBg = new NinePatchDrawable(new NinePatch(skin.getRegion("rect_bg"), 70, 70, 54, 54));
			skin.add("rect_bg", rectBg, Drawable.class);
		}

		// Target panel sits 20 pixels right of the moves background, 480 by 108, with its base 180
		// pixels below the stage top.
		tmpX = moveBg.getWidth() + 20;
		tmpY = (stage.getHeight() - 180);
		targetTable = new Table();
		targetTable.setBackground(rectBg);
		targetTable.setBounds(tmpX, tmpY, 480, 108);
		stage.addActor(targetTable);

		Label title = new Label(Messages.get("level_target"), skin);
		title.setBounds(tmpX, tmpY + 108, 480, title.getHeight());
		title.setAlignment(1);
		stage.addActor(title);

		Image scoreBg = new Image(skin, "rect_bg");
		tmpX = tmpX + targetTable.getWidth();
		tmpY = targetTable.getY();
		scoreBg.setPosition(tmpX, tmpY);
		stage.addActor(scoreBg);

		Label scoreTitle = new Label(Messages.get("score"), skin);
		tmpWidth = scoreBg.getWidth();
		tmpHeight = scoreTitle.getHeight();
		scoreTitle.setBounds(tmpX, tmpY + scoreBg.getHeight(), tmpWidth, tmpHeight);
		scoreTitle.setAlignment(1);
		stage.addActor(scoreTitle);

		scoreLabel = new Label2("0", skin, "white");
		tmpX = scoreBg.getX();
		tmpY = scoreBg.getY();
		tmpWidth = scoreBg.getWidth();
		tmpHeight = scoreBg.getHeight();
		scoreLabel.setBounds(tmpX, tmpY, tmpWidth, tmpHeight);
		scoreLabel.setAlignment(1);
		scoreLabel.setWrap(true);
		stage.addActor(scoreLabel);

		Image pauseImage = new Image(skin, "btn_pause");
		tmpX = stage.getWidth() - pauseImage.getWidth() - 30;
		tmpY = stage.getHeight() - pauseImage.getHeight() - 40;
		// The name is what pauseListener checks to open the pause dialog.
		pauseImage.setName("btn_pause");
		pauseImage.addListener(pauseListener);
		pauseImage.setPosition(tmpX, tmpY);
		pauseImage.setOrigin(1);
		stage.addActor(pauseImage);
	}

	private void buildBottomBar () {
		Image gameplayBottomBg = new Image(skin, "gameplay_bottombar_bg");
		gameplayBottomBg.setPosition(0, 0);
		stage.addActor(gameplayBottomBg);

		Label levelLabel = new Label("Level " + level.level, skin);
		levelLabel.setPosition((stage.getWidth() - levelLabel.getWidth()) / 2,
			170);
		stage.addActor(levelLabel);

		propTable = new Table();
		propTable.defaults().padLeft(30);
		float tmpWidth = stage.getWidth() - 40;
		propTable.setBounds(20, 20, tmpWidth, 143);
		stage.addActor(propTable);

		// Each name serves as skin drawable, bag key, widget name and the key for the prop index
		// sent in message 19.
		String[] imageNames = new String[]{"prop_bomb_s", "prop_bomb", "prop_sp", "prop_w", "prop_bubble"};
		for (int i = 0; i < imageNames.length; i++) {
			String name = imageNames[i];
			PropWidget propWidget = new PropWidget(skin, name);
			propWidget.addListener(propListener);
			// Missing bag entries count as zero, so such a prop starts unusable.
			propWidget.setCount(user.bag.get(name, 0));
			propWidget.setName(name);
			propTable.add(propWidget);
		}
	}

	// Dispatches messages sent by the game logic.
	@Override
	public int handle (ShortList args) {
		switch (args.type) {
		case 2:
			addCell(args.items[0]);
			break;
		case 3:
			rows = args.items[0];
			columns = args.items[1];
			// Message 3 must come before any message 2, because addCell needs columns and both
			// tables.
			buildBoard();
			break;
		case 6:
			swapCandies(args.items, (byte) 7);
			break;
		case 10:
			AudioUtils.playSound("audio/not_match.mp3");
			// A failed swap plays the no-match sound and animates the swap back, tagging the
			// return message 11 instead of 7.
			swapCandies(args.items, (byte) 11);
			break;
		case 8:
			animateClear(args);
			break;
		case 12:
			animateDrop(args);
			break;
		case 15:
			updateMoves(args.items[0]);
			break;
		case 16:
			updateScore(args);
			refreshTargets();
			break;
		case 17:
			addTargets((TaskList)args.data);
			break;
		case 14:
			storeHints(args);
			break;
		case 18:
			showResult(args);
			break;
		case 21:
			showFlash((String)args.data);
			break;
		case 22:
			showNoMovesLabel();
			break;
		}

		// The list is freed after dispatch, so no case may keep args; cases that report back later
		// build their own lists.
		args.free();
		return 0;
	}

	private void buildBoard () {
		Table table = new Table();
		table.setTransform(false);
		// Each cell is 119 by 116, e.g. a 9 by 9 board is 1071 by 1044, centred on the stage.
		float tmpWidth = columns * 119;
		float tmpHeight = rows * 116;
		float tmpX = (stage.getWidth() - tmpWidth) / 2;
		float tmpY = (stage.getHeight() - tmpHeight) / 2;
		table.setBounds(tmpX, tmpY, tmpWidth, tmpHeight);
		stage.addActor(table);
		gridTable = table;

		// candyTable has the same bounds and is added after gridTable, so candies draw above the
		// tile backgrounds.
		table = new Table();
		table.setTransform(true);
		table.setBounds(tmpX, tmpY, tmpWidth, tmpHeight);
		stage.addActor(table);
		candyTable = table;
	}

	private void addCell (short candy) {
		Array<Cell> cells = candyTable.getCells();
		// Cells arrive in row-major order; once the last cell sits in the final column both tables
		// start a new row, keeping their cells aligned.
		if (cells.size > 0 && cells.peek().getColumn() == columns - 1) {
			candyTable.row();
			gridTable.row();
		}

		int type = GameLogic.typeOf(candy);
		// Type 0 adds empty cells to both tables so the flat index of every later cell still
		// matches the grid.
		if (type == 0) {
			candyTable.add();
			gridTable.add();
			return;
		}

		CandyWidget actor = new CandyWidget();
		Cell cell = candyTable.add(actor);
		Image background;
		// Checkerboard: cells whose row and column have the same parity, such as (0,0) or (1,2)...
		// such as (0,0) and (1,1), get item_bg, the rest item_bg2.
		if ((cell.getRow() & 1) == (cell.getColumn() & 1)) {
			background = new Image(skin, "item_bg");
			gridTable.add(background);
		} else {
			background = new Image(skin, "item_bg2");
			gridTable.add(background);
		}
		cell.prefWidth(background.getWidth()).prefHeight(background.getHeight());
		if (type == 2) {
			actor.setBlockDrawable(skin, "ice_block");
		}
		type = GameLogic.imageOf(candy);
		// An image index outside ITEM_NAMES leaves the cell with no candy drawable.
		if (type >= 0 && type < CandyUtils.ITEM_NAMES.length) {
			actor.setCandyDrawable(skin, CandyUtils.ITEM_NAMES[type]);
		}
		// The cell is kept on the widget so the touch listeners and the prop can recover its row
		// and column.
		actor.setUserObject(cell);
		actor.addListener(candyListener);
	}

	private void showNoMovesLabel () {
		AudioUtils.playSound("audio/relayout.mp3");
		Label label = new Label(Messages.get("no_moveable_candy"), skin, "big");
		label.setTouchable(Touchable.disabled);
		label.setPosition((stage.getWidth() - label.getWidth()) / 2,
			(stage.getHeight() - label.getHeight()) / 2);
		label.addAction(Actions.sequence(Actions.delay(1f), Actions.moveBy(0f, 128f, 0.5f), Actions.removeActor()));
		stage.addActor(label);

		// Both tables are emptied, so the cells that follow rebuild the board from index 0 with no
		// leading row break.
		candyTable.clear();
		gridTable.clear();
	}

	private void swapCandies (short[] index, byte returnCode) {
		short first = index[0];
		short second = index[1];
		Array<Cell> cells = candyTable.getCells();
		// The indices are flat cell indices; the message handed to the swap animation carries both
		// of them with the return code.
		CandyWidget w1 = (CandyWidget)cells.get(first).getActor();
		CandyWidget w2 = (CandyWidget)cells.get(second).getActor();
		stage.addAction(CandyAnimations.swapCandies(w1, w2, controller, ShortList.obtain(returnCode).add(first).add(second)));
	}

	private void animateClear (ShortList args) {
		// A clear counts as activity, pushing the next hint pulse back by a full delay.
		lastHintTime = TimeUtils.millis();
		com.badlogic.gdx.scenes.scene2d.actions.ParallelAction crushes = Actions.parallel();
		final ShortList clearedColumns = ShortList.obtain((byte) 9);
		Array<Cell> cells = candyTable.getCells();
		for (int i = 0; i < args.size; i++) {
			// Each item packs the grid index in its low byte and a type code in the next byte,
			// e.g. 0x0312 gives index 18 and type 3.
			int gridIndex = args.items[i] & 0xFF;
			int typeCode = (args.items[i] >> 8) & 0xFF;

			Cell cell = cells.get(gridIndex);
			crushes.addAction(CandyAnimations.crushCandies((CandyWidget)cell.getActor(), typeCode, level.tasks, targetTable));
			// Collects each touched column once. The list goes
			// back to the logic only after every crush animation in the sequence has finished.
			clearedColumns.addIfAbsent((short)cell.getColumn());
		}
		stage.addAction(Actions.sequence(crushes, Actions.run(new Runnable() {
			@Override
			public void run () {
				controller.handle(clearedColumns);
			}
		})));
	}

	private void animateDrop (ShortList args) {
		com.badlogic.gdx.scenes.scene2d.actions.ParallelAction falls = Actions.parallel();
		Array<Cell> cells = candyTable.getCells();
		Cell cell;
		short from;
		int typeIndex;
		int column = -1;
		int row = 0;
		// Items come in pairs of source and destination cell indices.
		for (int i = 0; i < args.size; i += 2) {
			from = args.items[i];
			short to = args.items[i + 1];
			// With bit 8 clear an existing candy falls from cell from & 0xFF to cell to, e.g.
			// 0x0005 moves the candy in cell 5.
			if (((from >> 8) & 0x01) == 0) {
				falls.addAction(CandyAnimations.fallCandy((CandyWidget)cells.get(from & 0xFF).getActor()
					, (CandyWidget)cells.get(to).getActor()));
			} else {
				// With bit 8 set the low byte is an image index for a new candy refilled into cell
				// to, e.g. 0x0105 refills image 5.
				typeIndex = from & 0xFF;
				cell = cells.get(to);
				// The row value resets only when the column changes: refills into rows 2, 1 and 0
				// of one column, arriving in that order, all get 3.
				if (column != cell.getColumn()) {
					column = cell.getColumn();
					row = cell.getRow() + 1;
				}
				falls.addAction(CandyAnimations.refillCandy((CandyWidget)cell.getActor(), CandyUtils.ITEM_NAMES[typeIndex]
					, row));
			}
		}
		stage.addAction(Actions.sequence(falls, Actions.run(new Runnable() {
			@Override
			public void run () {
				// Message 13 tells the logic the drop finished; it is sent only after every fall
				// and refill in the parallel action ends.
				controller.handle(ShortList.obtain((byte) 13));
			}
		})));
	}

	private void storeHints (ShortList args) {
		// Copies at most two indices; entries not given keep their old values.
		for (int i = 0; i < args.size && i < hints.length; i++) {
			hints[i] = args.items[i];
		}
	}

	private void updateMoves (short moves) {
		moveLabel.setText(String.valueOf(moves));
		// Under six moves left the counter pulses, unless it is still animating.
		if (moves < 6 && !moveLabel.hasActions()) {
			moveLabel.addAction(Actions.sequence(Actions.scaleTo(1.4f, 1.4f, 0.2f, Interpolation.smooth),
				Actions.scaleTo(1f, 1f, 0.2f, Interpolation.smooth)));
		}
	}

	private void updateScore (ShortList args) {
		// The score arrives as high and low shorts; the low one is masked to 16 bits, e.g. 1 and
		// -31072 (0x86A0) give 65536 + 34464 = 100000.
		score = (args.items[0] << 16) | (args.items[1] & 0x0000FFFF);
		scoreLabel.setText(String.valueOf(score));
		if (!scoreLabel.hasActions()) {
			scoreLabel.addAction(Actions.sequence(Actions.scaleTo(1.4f, 1.4f, 0.2f, Interpolation.smooth),
				Actions.scaleTo(1f, 1f, 0.2f, Interpolation.smooth)));
		}
		// Task 0 is the score task; the label turns to the highlight colour once it is done.
		if (level.tasks.isDone(0)) {
			scoreLabel.setColor(CandyUtils.highlightColor);
		}
		progressBar.setValue(score);
		// Thresholds are checked in order, so one large gain can light two or three stars in a
		// single update.
		if (starsEarned < 1 && score >= level.star1Score) {
			starsEarned = 1;
			pulseStar(star1Image);
		}
		if (starsEarned < 2 && score >= level.star2Score) {
			starsEarned = 2;
			pulseStar(star2Image);
		}
		if (starsEarned < 3 && score >= level.star3Score) {
			starsEarned = 3;
			pulseStar(star3Image);
		}
	}
	private void pulseStar(Image image) {
		image.setDrawable(skin, "star");
		image.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.2f, Interpolation.smooth),
				Actions.scaleTo(1f, 1f, 0.2f, Interpolation.smooth)));
	}

	private void addTargets (TaskList tasks) {
		// Task id 0 is the score task; it gets a text entry only when no other target was added,
		// with the task kept on the label for refreshTargets.
		Task score = null;
		Task t;
		for (int i = 0; i < tasks.size(); i++) {
			t = tasks.get(i);
			if (t.taskId != 0) {
				LevelTargetWidget target = new LevelTargetWidget(t);
				targetTable.add(target).prefWidth(110).prefHeight(110);
			} else {
				score = t;
			}
		}
		if (targetTable.getCells().size == 0 && score != null) {
			Label l = new Label(Messages.get("score") + score.goal, skin, "white");
			l.setUserObject(score);
			targetTable.add(l);
		}
	}

	/**
	 * Labels turn highlighted once their task is complete; every other child is invalidated so it
	 * lays out again with new progress.
	 */
	private void refreshTargets () {
		Array<Actor> cells = targetTable.getChildren();
		Actor cell;
		for (int i = 0; i < cells.size; i++) {
			cell = cells.get(i);
			if (cell instanceof Label) {
				Task task = (Task)cell.getUserObject();
				if (task.isComplete()) {
					cell.setColor(CandyUtils.highlightColor);
				}
			} else {
				((Layout)cell).invalidate();
			}
		}
	}

	/**
	 * A win shows the stars and score, then resets task progress; otherwise the lose dialog
	 * receives whether items[0] equals 1.
	 */
	private void showResult (ShortList args) {
		// Judge and show result dialog.
		if (level.tasks.allDone()) {
			LevelWinDialog dialog = new LevelWinDialog(this, level, starsEarned, score);
			dialog.register();
			level.tasks.resetProgress();
		}else{
			new LoseDialog(this, score, level,args.items[0]==1).register();
		}
	}

	public void sendSelection (int index) {
		// Forwards a chosen index to the logic as message 23.
		controller.handle(ShortList.obtain((byte) 23).add(index));
	}

	private void showFlash (String name) {
		Image image = new Image(skin, name);
		image.setPosition((stage.getWidth() - image.getWidth()) / 2,
			(stage.getHeight() - image.getHeight()) / 2);
		// Not touchable, so the passing image never takes touches from the board beneath it.
		image.setTouchable(Touchable.disabled);
		image.addAction(Actions.sequence(Actions.delay(0.3f), Actions.moveBy(0, 128f, 0.8f, Interpolation.smooth),
			Actions.alpha(0, 0.2f), Actions.removeActor()));
		stage.addActor(image);
	}

	@Override
	public void render (com.badlogic.gdx.graphics.g2d.Batch batch) {
		// Runs the hint check once per frame after the stage is drawn.
		super.render(batch);
		pulseHints();
	}

	private void pulseHints () {
		// Pulses at most once per hintDelay; the time resets whether or not any hint is set.
		if (lastHintTime + hintDelay < TimeUtils.millis()) {
			lastHintTime = TimeUtils.millis();
		} else {
			return;
		}
		Image candy;
		Array<Cell> cells = candyTable.getCells();
		CandyWidget actor;
		for (short index : hints) {
			if (index < 0 || index >= cells.size) continue;
			actor = (CandyWidget)cells.get(index).getActor();
			if (actor != null) {
				candy = actor.getCandy();
				if (candy != null) {
					// Four grow-and-shrink cycles of 0.6 seconds each, 2.4 seconds in all, ending
					// at normal scale.
					candy.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.3f, Interpolation.smooth),
						Actions.scaleTo(1f, 1f, 0.3f, Interpolation.smooth),
						Actions.scaleTo(1.2f, 1.2f, 0.3f, Interpolation.smooth),
						Actions.scaleTo(1f, 1f, 0.3f, Interpolation.smooth),
						Actions.scaleTo(1.2f, 1.2f, 0.3f, Interpolation.smooth),
						Actions.scaleTo(1f, 1f, 0.3f, Interpolation.smooth),
						Actions.scaleTo(1.2f, 1.2f, 0.3f, Interpolation.smooth),
						Actions.scaleTo(1f, 1f, 0.3f, Interpolation.smooth)));
				}
			}
		}
	}

	@Override
	public void onStateChanged (boolean isPause) {
		// Stores the pause state reported through DialogStateListener.
		paused = isPause;
	}

	@Override
	public void pause () {

	}

	@Override
	public void resume () {

	}

	@Override
	public void dispose () {

	}

}
