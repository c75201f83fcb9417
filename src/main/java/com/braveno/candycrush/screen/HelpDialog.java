/*
 * Shows a paged help popup on its own stage: a dimmed full-stage backdrop, a fixed 1000x1000 panel
 * with a title, a close button and a "next" button, and five tutorial pages stacked in one
 * clipping box. show() builds everything and must run before any click, since the pages array and
 * the two button fields are only filled there. One shared click listener tells the buttons apart
 * by identity: close unregisters the screen, next calls showNextPage. Pages two to five start
 * hidden off to the right, and each press slides the current page out to the left while the next
 * one slides in, wrapping after the fifth.
 */
package com.braveno.candycrush.screen;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.braveno.app.i18n.Messages;
import com.braveno.app.screen.StageScreen;
import com.braveno.candycrush.util.ClickSoundListener;
import com.braveno.candycrush.util.InputEventFilter;
import com.braveno.candycrush.widget.Label2;
import com.braveno.candycrush.widget.WidgetGroup2;

/**
 * 帮助页面
 */
public class HelpDialog extends StageScreen {

	/**
	 * The popup's close button; the click listener in show() matches the clicked actor against this
	 * field by identity.
	 */
	private Image closeButton;
	/**
	 * Filled in show(); the click listener compares the event target with this field by identity.
	 */
	private Label2 nextButton;
	/**
	 * The five pages, built in show(); slot 0 starts on screen and the rest start parked by
	 * hidePage.
	 */
	private WidgetGroup[] pages;
	/**
	 * Index of the page now on screen, 0 to 4; showNextPage advances it and wraps it to 0.
	 */
	private int pageIndex;

	public HelpDialog() {
		setEnabled(true);
	}

	@Override
	public void show() {
		// Adds InputEventFilter to the whole stage, ahead of every widget built below.
		stage.addListener(InputEventFilter.INSTANCE);
		
		// One listener serves both buttons; it branches on the clicked actor, so a target that is
		// neither button does nothing.
		ClickSoundListener listener = new ClickSoundListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Actor actor = event.getTarget();
				if (actor == closeButton) {
					unregister();
				} else if (actor == nextButton) {
					showNextPage();
				}
			}
		};
		
		//半透明阴影
		Image alphaImage = new Image(skin, "alpha");
		alphaImage.setBounds(0, 0, stage.getWidth(), stage.getHeight());
		stage.addActor(alphaImage);
		
		//弹窗背景
		WidgetGroup2 group = new WidgetGroup2(skin, "popup_window");
		// A fixed 1000x1000 popup, offset by half of what stage.getWidth() and stage.getHeight() leave beyond
		// 1000. For example, 1080 gives an offset of 40.
		group.setBounds(
				(stage.getWidth() - 1000) / 2, 
				(stage.getHeight() - 1000) / 2, 
				1000, 1000);
		stage.addActor(group);
		
		//标题
		Label2 label = new Label2(Messages.get("help_title"), skin, "title");
		float width = label.getWidth() * 0.8f; //适当缩小
		float height = label.getHeight() * 0.8f;
		// The label's bottom edge sits half its height below the panel's top, so it straddles the
		// top border. It is centred on the stage, which matches the panel's centre.
		label.setBounds((stage.getWidth() - width) / 2, group.getY() + group.getHeight() - height / 2, width, height);
		label.setAlignment(Align.center);
		stage.addActor(label);
		
		//关闭按钮
		closeButton = new Image(skin, "btn_close");
		// Top-right corner of the panel: 20 in from the right edge and 100 down from the top.
		float x = group.getX() + group.getWidth() - closeButton.getWidth() - 20;
		float y = group.getY() + group.getHeight() - 100;
		closeButton.setPosition(x, y);
		closeButton.setOrigin(Align.center);
		closeButton.addListener(listener);
		stage.addActor(closeButton);
		
		//下一页
		nextButton = new Label2(Messages.get("next"), skin, "btn_blue");
		x = (stage.getWidth() - nextButton.getWidth()) / 2;
		// The button's bottom edge lines up with the panel's bottom edge.
		y = group.getY();
		nextButton.setPosition(x, y);
		nextButton.setAlignment(Align.center);
		nextButton.setOrigin(Align.center);
		nextButton.addListener(listener);
		stage.addActor(nextButton);

		// Page area is 820x850 for the 1000x1000 panel, placed at (80, 60) inside it, which leaves
		// 100 to the right and 90 above.
		float pageWidth = group.getWidth() - 180;
		float pageHeight = group.getHeight() - 150;
		
		WidgetGroup2 clipBox = new WidgetGroup2();
		// Clipping hides a page while it sits one page width to the right or slides in or out past
		// the box's edges.
		clipBox.setClip(true);
		clipBox.setBounds(80, 60, pageWidth, pageHeight);
		group.addActor(clipBox);

		// 页面
		pages = new WidgetGroup[5];
		// Every page is created at (0, 0) in the clip box. All but the first then call hidePage,
		// so only page 1 starts visible and opaque.
		pages[0] = createPage1(clipBox, 0, 0, pageWidth, pageHeight);
		pages[1] = createPage2(clipBox, 0, 0, pageWidth, pageHeight);
		pages[2] = createPage3(clipBox, 0, 0, pageWidth, pageHeight);
		pages[3] = createPage4(clipBox, 0, 0, pageWidth, pageHeight);
		pages[4] = createPage5(clipBox, 0, 0, pageWidth, pageHeight);
	}

	private WidgetGroup createPage1(WidgetGroup parent, float x, float y, float width, float height) {
		WidgetGroup group = new WidgetGroup();
		group.setBounds(x, y, width, height);
		parent.addActor(group);

		// 文字
		Label label = new Label(Messages.get("help1"), skin);
		label.setWrap(true);
		label.setAlignment(Align.center);
		label.setBounds(0, group.getHeight() - 200, group.getWidth(), 200);
		group.addActor(label);

		// 3个糖果
		Image image = new Image(skin, "item1");
		// Centres a row of three images that share one drawable, so all three are the same width.
		// For example, a 100-wide image in the 820-wide page gives a start x of 260.
		x = (group.getWidth() - image.getWidth() * 3) / 2;
		image.setPosition(x, 320);
		group.addActor(image);

		image = new Image(skin, "item1");
		x += image.getWidth();
		image.setPosition(x, 320);
		group.addActor(image);

		image = new Image(skin, "item1");
		x += image.getWidth();
		image.setPosition(x, 320);
		group.addActor(image);

		return group;
	}

	private WidgetGroup createPage2(WidgetGroup parent, float x, float y, float width, float height) {
		WidgetGroup group = new WidgetGroup();
		group.setBounds(x, y, width, height);
		parent.addActor(group);

		// 文字
		Label label = new Label(Messages.get("help2"), skin);
		label.setWrap(true);
		label.setAlignment(Align.center);
		label.setBounds(0, group.getHeight() - 150, group.getWidth(), 150);
		group.addActor(label);

		// 4个糖果
		Image item1 = new Image(skin, "item2");
		float space = 40;
		// A column of four images at x = 150. The top one sits 40 below the label's bottom, and
		// each next one sits one image height lower.
		x = 150;
		y = label.getY() - item1.getHeight() - space;
		item1.setPosition(x, y);
		group.addActor(item1);

		Image item2 = new Image(skin, "item2");
		y -= item2.getHeight();
		item2.setPosition(x, y);
		group.addActor(item2);

		Image item3 = new Image(skin, "item2");
		y -= item3.getHeight();
		item3.setPosition(x, y);
		group.addActor(item3);

		Image item4 = new Image(skin, "item2");
		y -= item4.getHeight();
		item4.setPosition(x, y);
		group.addActor(item4);

		//箭头
		Image box = new Image(skin, "go_back");
		// The arrow is drawn rotated 180 degrees about its centre. Setting the origin after the
		// rotation still works, because the rotation is applied around the origin when the arrow
		// is drawn.
		box.setRotation(180);
		box.setOrigin(Align.center);
		x = item4.getX() + item4.getWidth() + 80;
		// item4 is the lowest of the four stacked images, so the column spans four image heights
		// up from its y. This centres the arrow on the column vertically.
		y = item4.getY() + (item4.getHeight() * 4  - box.getHeight()) / 2;
		box.setPosition(x, y);
		group.addActor(box);
		
		//道具
		Image prop = new Image(skin, "prop_bomb_s");
		// The prop sits 80 to the right of the arrow and is vertically centred on it.
		x = box.getX() + box.getWidth() + 80;
		y = box.getY() + (box.getHeight() - prop.getHeight()) / 2;
		prop.setPosition(x, y);
		group.addActor(prop);
		
		hidePage(group);
		return group;
	}

	private WidgetGroup createPage3(WidgetGroup parent, float x, float y, float width, float height) {
		WidgetGroup group = new WidgetGroup();
		group.setBounds(x, y, width, height);
		parent.addActor(group);

		// 文字
		Label label = new Label(Messages.get("help2"), skin);
		label.setWrap(true);
		label.setAlignment(Align.center);
		label.setBounds(0, group.getHeight() - 150, group.getWidth(), 150);
		group.addActor(label);

		// 5个糖果
		Image item1 = new Image(skin, "item3");
		// An L shape: three images stacked downward from 400 below the page top, then two more to
		// the right on the bottom row.
		x = 60;
		y = group.getHeight() - 400;
		item1.setPosition(x, y);
		group.addActor(item1);

		Image item2 = new Image(skin, "item3");
		y -= item1.getHeight();
		item2.setPosition(x, y);
		group.addActor(item2);

		Image item3 = new Image(skin, "item3");
		y -= item3.getHeight();
		item3.setPosition(x, y);
		group.addActor(item3);

		Image item4 = new Image(skin, "item3");
		x += item4.getWidth();
		item4.setPosition(x, y);
		group.addActor(item4);

		Image item5 = new Image(skin, "item3");
		x += item5.getWidth();
		item5.setPosition(x, y);
		group.addActor(item5);

		//箭头
		Image box = new Image(skin, "go_back");
		box.setRotation(180);
		box.setOrigin(Align.center);
		// The arrow touches the right edge of the bottom row with no gap. It is centred on the
		// three-image span that starts at that row's y.
		x = item5.getX() + item5.getWidth();
		y = item5.getY() + (item5.getHeight() * 3  - box.getHeight()) / 2;
		box.setPosition(x, y);
		group.addActor(box);
		
		//道具
		Image prop = new Image(skin, "prop_bomb");
		x = box.getX() + box.getWidth() + 80;
		y = box.getY() + (box.getHeight() - prop.getHeight()) / 2;
		prop.setPosition(x, y);
		group.addActor(prop);
				
		hidePage(group);
		return group;
	}

	private WidgetGroup createPage4(WidgetGroup parent, float x, float y, float width, float height) {
		WidgetGroup group = new WidgetGroup();
		group.setBounds(x, y, width, height);
		parent.addActor(group);

		// 文字
		Label label = new Label(Messages.get("help2"), skin);
		label.setWrap(true);
		label.setAlignment(Align.center);
		label.setBounds(0, group.getHeight() - 150, group.getWidth(), 150);
		group.addActor(label);

		// 6个糖果
		Image item1 = new Image(skin, "item4");
		// Four images stacked from 300 below the top. The next two sit to their right, one row
		// above the bottom.
		x = 60;
		y = group.getHeight() - 300;
		item1.setPosition(x, y);
		group.addActor(item1);

		Image item2 = new Image(skin, "item4");
		y -= item1.getHeight();
		item2.setPosition(x, y);
		group.addActor(item2);

		Image item3 = new Image(skin, "item4");
		y -= item2.getHeight();
		item3.setPosition(x, y);
		group.addActor(item3);

		Image item4 = new Image(skin, "item4");
		y -= item3.getHeight();
		item4.setPosition(x, y);
		group.addActor(item4);

		Image item5 = new Image(skin, "item4");
		x += item5.getWidth();
		// Moving up one image height puts item5 on the second row from the bottom, beside item3.
		y += item5.getHeight();
		item5.setPosition(x, y);
		group.addActor(item5);

		Image item6 = new Image(skin, "item4");
		x += item6.getWidth();
		item6.setPosition(x, y);
		group.addActor(item6);

		//箭头
		Image box = new Image(skin, "go_back");
		box.setRotation(180);
		box.setOrigin(Align.center);
		x = item6.getX() + item6.getWidth();
		y = item6.getY() + (item6.getHeight() * 3  - box.getHeight()) / 2;
		box.setPosition(x, y);
		group.addActor(box);
		
		//道具
		Image prop = new Image(skin, "prop_sp");
		x = box.getX() + box.getWidth() + 80;
		y = box.getY() + (box.getHeight() - prop.getHeight()) / 2;
		prop.setPosition(x, y);
		group.addActor(prop);
		
		hidePage(group);
		return group;
	}

	/**
	 * Five images stacked from 260 below the top, with two more to their right on the middle row.
	 */
	private WidgetGroup createPage5(WidgetGroup parent, float x, float y, float width, float height) {
		WidgetGroup group = new WidgetGroup();
		group.setBounds(x, y, width, height);
		parent.addActor(group);

		// 文字
		Label label = new Label(Messages.get("help2"), skin);
		label.setWrap(true);
		label.setAlignment(Align.center);
		label.setBounds(0, group.getHeight() - 150, group.getWidth(), 150);
		group.addActor(label);

		// 7个糖果
		Image item1 = new Image(skin, "item5");
		x = 60;
		y = group.getHeight() - 260;
		item1.setPosition(x, y);
		group.addActor(item1);

		Image item2 = new Image(skin, "item5");
		y -= item1.getHeight();
		item2.setPosition(x, y);
		group.addActor(item2);

		Image item3 = new Image(skin, "item5");
		y -= item2.getHeight();
		item3.setPosition(x, y);
		group.addActor(item3);

		Image item4 = new Image(skin, "item5");
		y -= item3.getHeight();
		item4.setPosition(x, y);
		group.addActor(item4);
		
		Image item5 = new Image(skin, "item5");
		y -= item4.getHeight();
		item5.setPosition(x, y);
		group.addActor(item5);

		Image item6 = new Image(skin, "item5");
		x += item6.getWidth();
		// Moving up two heights from the bottom row reaches the third of five rows, beside item3.
		y += item6.getHeight() * 2;
		item6.setPosition(x, y);
		group.addActor(item6);

		Image item7 = new Image(skin, "item5");
		x += item7.getWidth();
		item7.setPosition(x, y);
		group.addActor(item7);

		//箭头
		Image box = new Image(skin, "go_back");
		box.setRotation(180);
		box.setOrigin(Align.center);
		x = item7.getX() + item7.getWidth();
		y = item7.getY() + (item7.getHeight() * 3  - box.getHeight()) / 2;
		box.setPosition(x, y);
		group.addActor(box);
		
		//道具
		Image prop = new Image(skin, "prop_w");
		x = box.getX() + box.getWidth() + 80;
		y = box.getY() + (box.getHeight() - prop.getHeight()) / 2;
		prop.setPosition(x, y);
		group.addActor(prop);
		
		hidePage(group);
		return group;
	}

	// 移到右侧并隐藏，等待进场
	private void hidePage(WidgetGroup group) {
		// moveBy is relative, so this assumes the page was just placed at x = 0.
		group.moveBy(group.getWidth(), 0);
		group.setVisible(false);
		group.getColor().a = 0.0f;
	}

	private void showNextPage() {
		float duration = 0.3f;

		// 旧页面离场
		WidgetGroup from = pages[pageIndex++];
		// Slides the page one width to the left (0 to -width) while fading it out over 0.3 s. It
		// then hides the page and jumps it two widths right to +width, back to the parked state of
		// hidePage so it can enter again later.
		Action exitAction = Actions.sequence(
				Actions.parallel(
						Actions.moveBy(-from.getWidth(), 0, duration, Interpolation.smooth),
						Actions.alpha(0.0f, duration, Interpolation.smooth)
						),
				Actions.hide(),
				Actions.moveBy(from.getWidth() * 2, 0)
				);
		from.addAction(exitAction);
		
		//新页面进场
		if (pageIndex >= pages.length) {
			pageIndex = 0;
		}
		WidgetGroup to = pages[pageIndex];
		// The page is made visible first, then slides from +width to 0 while fading in, mirroring
		// the exit over the same 0.3 s.
		Action enterAction = Actions.sequence(
				Actions.show(),
				Actions.parallel(
						Actions.moveBy(-to.getWidth(), 0, duration, Interpolation.smooth),
						Actions.alpha(1.0f, duration, Interpolation.smooth)
						)
				);
		to.addAction(enterAction);
	}

	@Override
	public void dispose() {
		super.dispose();
	}
}
