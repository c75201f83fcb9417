/*
 * Helpers for candy items that identify each item by its drawable's name. ITEM_NAMES gives the
 * index scheme: 0 is empty, 1 to 6 are the normal candies and 7 to 12 are the props. Other helpers
 * build the four-frame animation and pick the score drawable for a candy from the shared skin,
 * copy an image, and show a short rising hint on a stage.
 */
package com.braveno.candycrush.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.braveno.app.App;

public class CandyUtils {
	public static final String[] ITEM_NAMES = {
		null, "item1", "item2", "item3", "item4", "item5", "item6",
		"prop_bomb_s", "prop_bomb", "prop_sp", "prop_w", "prop_hammer", "prop_bubble"
	};
	public static final Color highlightColor = new Color(0.22745098F, 3.48F, 0.18039216F, 1.0F);
	/**
	 * One mutable vector shared by every caller.
	 */
	public static Vector2 tmpVector = new Vector2();

	/**
	 * Any name that is not item1 to item6, including props, comes back as item6. The drawable must
	 * be a BaseDrawable or the cast fails.
	 */
	public static String normalizeItemName(Drawable item) {
		String itemName = ((BaseDrawable) item).getName();
		if (!"item1".equals(itemName)
			&& !"item2".equals(itemName)
			&& !"item3".equals(itemName)
			&& !"item4".equals(itemName)
			&& !"item5".equals(itemName)
			&& !"item6".equals(itemName)) {
			itemName = "item6";
		}
		return itemName;
	}

	/**
	 * Four frames at 0.1 s each give a 0.4 s animation that plays once. Any name other than item1
	 * to item5 gets the item6 frames.
	 */
	public static Animation<TextureRegion> createItemAnimation(String itemName) {
		Skin skin = App.skin;

		Animation<TextureRegion> animation;
		if ("item1".equals(itemName)) {
			animation = new Animation<TextureRegion>(0.1f, skin.getRegion("candy_crush11"),
				skin.getRegion("candy_crush12"), skin.getRegion("candy_crush13"), skin.getRegion("candy_crush14"));
		} else if ("item2".equals(itemName)) {
			animation = new Animation<TextureRegion>(0.1f, skin.getRegion("candy_crush21"),
				skin.getRegion("candy_crush22"), skin.getRegion("candy_crush23"), skin.getRegion("candy_crush24"));
		} else if ("item3".equals(itemName)) {
			animation = new Animation<TextureRegion>(0.1f, skin.getRegion("candy_crush31"),
				skin.getRegion("candy_crush32"), skin.getRegion("candy_crush33"), skin.getRegion("candy_crush34"));
		} else if ("item4".equals(itemName)) {
			animation = new Animation<TextureRegion>(0.1f, skin.getRegion("candy_crush41"),
				skin.getRegion("candy_crush42"), skin.getRegion("candy_crush43"), skin.getRegion("candy_crush44"));
		} else if ("item5".equals(itemName)) {
			animation = new Animation<TextureRegion>(0.1f, skin.getRegion("candy_crush51"),
				skin.getRegion("candy_crush52"), skin.getRegion("candy_crush53"), skin.getRegion("candy_crush54"));
		} else {
			animation = new Animation<TextureRegion>(0.1f, skin.getRegion("candy_crush61"),
				skin.getRegion("candy_crush62"), skin.getRegion("candy_crush63"), skin.getRegion("candy_crush64"));
		}
		animation.setPlayMode(Animation.PlayMode.NORMAL);
		return animation;
	}

	public static boolean isPropItem(Drawable item) {
		if (item == null) {
			return false;
		}
		String itemName = ((BaseDrawable) item).getName();
		return "prop_bomb_s".equals(itemName) || "prop_bomb".equals(itemName) ||
			"prop_sp".equals(itemName) || "prop_w".equals(itemName) ||
			"prop_hammer".equals(itemName) || "prop_bubble".equals(itemName);
	}

	/**
	 * True only for 7 to 12, for example 9 (prop_sp); 6 and 13 are false.
	 */
	public static boolean isPropIndex(int itemIndex) {
		return itemIndex >= 7 && itemIndex < ITEM_NAMES.length;
	}

	/**
	 * Any name other than item1 to item5, props included, gets the item6 score drawable.
	 */
	public static Drawable getItemScoreDrawable(Drawable item) {
		if (item == null) {
			return null;
		}
		String itemName = ((BaseDrawable) item).getName();
		if ("item1".equals(itemName)) {
			return App.skin.getDrawable("item1_score");
		} else if ("item2".equals(itemName)) {
			return App.skin.getDrawable("item2_score");
		} else if ("item3".equals(itemName)) {
			return App.skin.getDrawable("item3_score");
		} else if ("item4".equals(itemName)) {
			return App.skin.getDrawable("item4_score");
		} else if ("item5".equals(itemName)) {
			return App.skin.getDrawable("item5_score");
		} else {
			return App.skin.getDrawable("item6_score");
		}
	}

	public static int getImageItemIndex(Image image) {
		if (image == null) {
			return -1;
		}
		return getItemIndex(image.getDrawable());
	}

	/**
	 * Only normal candies get an index. A prop drawable, like any other unknown name, gives -1.
	 */
	public static int getItemIndex(Drawable item) {
		if (item == null) {
			return -1;
		}
		return getNormalIndexByName(((BaseDrawable) item).getName());
	}

	public static int getNormalIndexByName(String itemName) {
		// Starts at 1, so the null entry at 0 is never dereferenced. A null name never matches and
		// gives -1.
		for (int i = 1; i <= 6; i++) {
			if (ITEM_NAMES[i].equals(itemName)) {
				return i;
			}
		}
		return -1;
	}

	public static int getPropIndexByName(String itemName) {
		for (int i = 7; i < ITEM_NAMES.length; i++) {
			if (ITEM_NAMES[i].equals(itemName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Copies only the drawable and origin; position, size and actions are not copied.
	 */
	public static Image copyImage(Image image) {
		Image copy = new Image(image.getDrawable());
		copy.setOrigin(image.getOriginX(), image.getOriginY());
		return copy;
	}

	public static void showHint(Stage container, String text) {
		Label label = new Label(text, App.skin, "hint");
		// The label is padded by 60 in each dimension, then centred on the stage.
		float width = label.getWidth() + 60;
		float height = label.getHeight() + 60;
		label.setBounds((container.getWidth() - width) / 2, (container.getHeight() - height) / 2, width, height);
		// 1 = center alignment
		label.setAlignment(1);
		// Waits 0.5 s, rises 300 units over 0.5 s, pauses 0.5 s, fades over 0.2 s and removes
		// itself, 1.7 s in all.
		label.addAction(Actions.sequence(
			Actions.delay(0.5f),
			Actions.moveBy(0, 300, 0.5f, Interpolation.smooth),
			Actions.delay(0.5f),
			Actions.fadeOut(0.2f, Interpolation.smooth),
			Actions.removeActor()
		));
		container.addActor(label);
	}
}
