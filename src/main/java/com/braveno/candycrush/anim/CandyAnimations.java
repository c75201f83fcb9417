/*
 * Builds scene2d Action sequences for the board's candy widgets: swapping two candies, crushing
 * one, letting a candy fall into a lower cell and dropping a refill in from above. Each builder
 * changes drawables or positions immediately, targets the returned actions at the candy images,
 * and leaves running them to the caller. The swap calls the scorer once its motion ends, and the
 * crush changes the widget's candy once its effects end.
 */
package com.braveno.candycrush.anim;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.braveno.app.App;
import com.braveno.candycrush.logic.ShortList;
import com.braveno.candycrush.logic.ShortListScorer;
import com.braveno.candycrush.logic.TaskList;
import com.braveno.candycrush.util.AudioUtils;
import com.braveno.candycrush.util.CandyUtils;
import com.braveno.candycrush.widget.CandyWidget;

public class CandyAnimations
{
	/**
	 * Both images slide toward each other's cell in 0.2 s. Only after the motion do the drawables
	 * trade places, so each widget ends up holding the other's candy, and then scorer.handle(list)
	 * runs.
	 */
	public static Action swapCandies(final CandyWidget first, final CandyWidget second,
			final ShortListScorer scorer, final ShortList list) {
		Image im1 = first.getCandy(), im2 = second.getCandy();
		float x1 = first.getX(), y1 = first.getY();
		float x2 = second.getX(), y2 = second.getY();
		float dx = x2 - x1, dy = y2 - y1;
		Action move1, move2;
		move1 = Actions.moveBy(dx, dy, 0.2f);
		move1.setTarget(im1);
		move2 = Actions.moveBy(-dx, -dy, 0.2f);
		move2.setTarget(im2);
		return Actions.sequence(Actions.parallel(move1, move2), Actions.run(new Runnable() {
			@Override
			public void run () {
				Drawable tmp;
				tmp = first.getCandy().getDrawable();
				first.setCandyDrawable(second.getCandy().getDrawable());
				second.setCandyDrawable(tmp);
				scorer.handle(list);
			}
		}));
	}
	
	
	
	/**
	 * A candy whose type is a current task target flies to the task table. Its image is hidden,
	 * and a 1.2-scale copy is placed on the stage at the same position. After a 0.1 s delay the
	 * copy moves to the table's bottom centre while shrinking to 0.5 over 0.6 s, then is removed.
	 * Any other candy fades out in 0.2 s.
	 */
	public static Action crushCandies(final CandyWidget widget, final int candyId, final TaskList taskList, final Table blockTable) {
		// 碎片合并到表格中
		// 分数角标向上移动并淡出
		// 自身淡出并移除
		com.badlogic.gdx.scenes.scene2d.actions.ParallelAction group = Actions.parallel();
		Image im = widget.getBlockOrCandy();
		final int candyType = CandyUtils.getImageItemIndex(im);
		if(candyType != -1 && taskList.find(candyType) != null) {
			// tmpVector is shared scratch space, so it is zeroed before the image's local origin
			// is converted to stage coordinates.
			Vector2 pos = CandyUtils.tmpVector;
			pos.setZero();
			im.localToStageCoordinates(pos);
			im.setVisible(false);
			final Image overlayImage = CandyUtils.copyImage(im);
			overlayImage.setPosition(pos.x, pos.y);
			overlayImage.setScale(1.2f);
			blockTable.getStage().addActor(overlayImage);

			// 碎片合并到表格中
			pos.set(blockTable.getWidth() / 2, 0);
			blockTable.localToStageCoordinates(pos);
			Action moveCandy = Actions.moveTo(pos.x, pos.y, 0.6f, Interpolation.pow2In);
			moveCandy.setTarget(overlayImage);
			Action scaleCandy = Actions.scaleTo(0.5f, 0.5f, 0.6f, Interpolation.pow2In);
			scaleCandy.setTarget(overlayImage);
			group.addAction(Actions.sequence(Actions.delay(0.1f), Actions.parallel(moveCandy, scaleCandy), Actions.removeActor(overlayImage)));

		} else {
			Action fadeCandy = Actions.alpha(0, 0.2f, Interpolation.smooth);
			fadeCandy.setTarget(im);
			group.addAction(fadeCandy);
		}
		
		Image score = widget.getScoreImage();
		if(score != null) {
			// The score badge rises 60 units over 0.6 s, then fades over 0.2 s and is hidden.
			Action fadeScore, moveScore = Actions.moveBy(0, 60, 0.6f, Interpolation.smooth);
			moveScore.setTarget(score);
			fadeScore = Actions.alpha(0, 0.2f, Interpolation.smooth);
			fadeScore.setTarget(score);
			Action hideScore = Actions.hide();
			hideScore.setTarget(score);
			group.addAction(Actions.sequence(moveScore, fadeScore, hideScore));
		}
		
		widget.playCrushAnimation();
		AudioUtils.playSound("audio/candy_crush.mp3");

		return Actions.sequence(group, Actions.run(new Runnable() {
			@Override
			public void run() {
				// Ids below 7 degrade the widget. Larger ids show the matching ITEM_NAMES entry,
				// so candyId must be a valid index there.
				if(candyId < 7) {
					widget.degrade();
				} else {
					widget.setCandyDrawable(App.skin, CandyUtils.ITEM_NAMES[candyId]);
				}
			}
		}));
	}
	
	/**
	 * The drawable moves to dst at once and src is emptied. dst's image is shifted back onto src's
	 * spot and animated down at 0.1 s per row, so row 2 to row 5 takes 0.3 s. It then squashes to
	 * 90% height, stretches to 110% and settles.
	 */
	public static Action fallCandy(final CandyWidget src, final CandyWidget dst) {
		float x1 = src.getX(), y1 = src.getY();
		dst.setCandyDrawable(src.getCandy().getDrawable());
		src.setCandyDrawable(null);
		Image dstim = dst.getCandy();
		float x2 = dst.getX(), y2 = dst.getY();
		float dx = x1 - x2, dy = y1 - y2;
		dstim.moveBy(dx, dy);
		Cell cell = (Cell)src.getUserObject();
		int rowSrc = cell.getRow();
		int rowDst = ((Cell)dst.getUserObject()).getRow();
		Action move;
		move = Actions.moveBy(-dx, -dy, (rowDst - rowSrc) * 0.1f, Interpolation.pow2In);
		move.setTarget(dstim);
		float width = dstim.getWidth(), height = dstim.getHeight();
		Action scale1, scale2, scale3;
		scale1 = Actions.sizeTo(width, height * 0.9f, 0.08f, Interpolation.pow2Out);
		scale1.setTarget(dstim);
		scale2 = Actions.sizeTo(width, height * 1.1f, 0.16f, Interpolation.pow2Out);
		scale2.setTarget(dstim);
		scale3 = Actions.sizeTo(width, height, 0.08f, Interpolation.pow2Out);
		scale3.setTarget(dstim);
	        
		return Actions.sequence(move, scale1, scale2, scale3);
	}
	
	/**
	 * The same landing as fallCandy, except the new candy starts rowDst cell heights above dst.
	 * For example, rowDst 3 drops three heights over 0.3 s.
	 */
	public static Action refillCandy(final CandyWidget dst, String imgName, int rowDst) {
        dst.setCandyDrawable(App.skin, imgName);
		Image dstim = dst.getCandy();
		float dy = dst.getHeight() * rowDst;
		dstim.moveBy(0, dy);
		Action move;
		move = Actions.moveBy(0, -dy, rowDst * 0.1f, Interpolation.pow2In);
		move.setTarget(dstim);
		float width = dstim.getWidth(), height = dstim.getHeight();
		Action scale1, scale2, scale3;
		scale1 = Actions.sizeTo(width, height * 0.9f, 0.08f, Interpolation.pow2Out);
		scale1.setTarget(dstim);
		scale2 = Actions.sizeTo(width, height * 1.1f, 0.16f, Interpolation.pow2Out);
		scale2.setTarget(dstim);
		scale3 = Actions.sizeTo(width, height, 0.08f, Interpolation.pow2Out);
		scale3.setTarget(dstim);
	        
		return Actions.sequence(move, scale1, scale2, scale3);
	}
}
