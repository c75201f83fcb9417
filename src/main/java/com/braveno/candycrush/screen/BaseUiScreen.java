/*
 * Turns a Tiled map template into scene2d actors on this screen's stage, one actor per map object
 * in every layer. Each object's position, scale, rotation and flip come from the map, and its
 * "type" property picks the widget. buildFromTemplate runs the beforeBuild hook, then onActorBuilt
 * for each actor as it is added, then afterBuild, so subclasses can wire up actors by name. Shared
 * screens ignore dispose, while NamedUiScreen instances are disposed once and unload their
 * template asset by name.
 */
package com.braveno.candycrush.screen;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.TextureMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.braveno.app.i18n.Messages;
import com.braveno.app.screen.StageScreen;
import com.braveno.candycrush.widget.Label2;
import com.braveno.candycrush.widget.Slider;

public abstract class BaseUiScreen extends StageScreen {
	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	/**
	 * Set on the first real dispose so that a second call does not dispose the stage again or
	 * unload the asset twice.
	 */
	private boolean disposed;

	/**
	 * Hook that runs before any actor is created from the template.
	 */
	protected void beforeBuild() {
	}

	/**
	 * Hook that runs after every object in every layer has been turned into an actor.
	 */
	protected void afterBuild() {
	}

	/**
	 * Asset key that dispose unloads when the screen is not shared.
	 */
	public abstract String getAssetName();

	/**
	 * When true, dispose returns at once, so the screen and its template stay loaded.
	 */
	public boolean isShared() {
		return true;
	}

	/**
	 * Objects are handled layer by layer in map order, so later objects are added on top of
	 * earlier ones on the stage.
	 */
	public void buildFromTemplate(TiledMap template) {
		beforeBuild();

		for (MapLayer layer : template.getLayers()) {
			for (MapObject element : layer.getObjects()) {
				float x, y;
				float originX, originY;
				float scaleX, scaleY;
				float rotation;

				TextureRegion region;
				if (element instanceof TiledMapTileMapObject) {
					TiledMapTileMapObject sprite = (TiledMapTileMapObject) element;
					TiledMapTile tile = sprite.getTile();
					region = sprite.getTextureRegion();

					// Layer offsets are added to x and subtracted from y, because Tiled measures
					// offsets downward while the stage's y axis points up. For example, a layer
					// offset of (10, 20) with a sprite at (100, 300) and no tile offset gives
					// (110, 280).
					x = layer.getOffsetX() + sprite.getX() + tile.getOffsetX();
					y = -layer.getOffsetY() + sprite.getY() + tile.getOffsetY();

					originX = sprite.getOriginX();
					originY = sprite.getOriginY();

					scaleX = sprite.getScaleX();
					scaleY = sprite.getScaleY();
					rotation = sprite.getRotation();

					boolean flipX = sprite.isFlipHorizontally();
					boolean flipY = sprite.isFlipVertically();
					// A flipped object gets its own copy of the region, so flipping it does not
					// also flip every other object that uses the same tile.
					if (flipX || flipY) {
						region = new TextureRegion(region);
						region.flip(flipX, flipY);
					}
				} else if (element instanceof TextureMapObject) {
					TextureMapObject plainElement = (TextureMapObject) element;
					region = plainElement.getTextureRegion();

					x = layer.getOffsetX() + plainElement.getX();
					y = -layer.getOffsetY() + plainElement.getY();

					originX = plainElement.getOriginX();
					originY = plainElement.getOriginY();

					scaleX = plainElement.getScaleX();
					scaleY = plainElement.getScaleY();
					rotation = plainElement.getRotation();
				} else {
					// Any object without a texture (a plain rectangle or polygon, for example)
					// stops the whole build.
					throw new GdxRuntimeException("The ui template was wrong.");
				}

				String name = element.getName();
				String type = element.getProperties().get("type", String.class);
				Actor actor;
				// A missing or unknown "type" falls through to a plain Image.
				if ("Button".equals(type)) {
					actor = createButton(element, region);
				} else if ("ImageButton".equals(type)) {
					actor = createImageButton(element, region);
				} else if ("ImageTextButton".equals(type)) {
					actor = createImageTextButton(element, region);
				} else if ("Label".equals(type)) {
					actor = createLabel(element, region);
				} else if ("Slider".equals(type)) {
					actor = createSlider(element, region);
				} else {
					actor = new Image(region);
				}

				// Size is always the region's size times the map scale, even for skin-styled
				// widgets that ignore the region. A 100x40 region at scale 1.5 gives a 150x60
				// actor.
				actor.setBounds(x, y, region.getRegionWidth() * scaleX, region.getRegionHeight() * scaleY);
				// Unrotated actors scale around their centre. Rotated ones keep the map's origin
				// so the rotation matches the editor.
				if (rotation == 0) {
					// 1 = center alignment
					actor.setOrigin(1);
				} else {
					actor.setOrigin(originX, originY);
					actor.setRotation(rotation);
				}
				// The map object's name becomes the actor name, which is how hooks and subclasses
				// can find a specific widget.
				actor.setName(name);
				stage.addActor(actor);

				onActorBuilt(actor);
			}
		}

		afterBuild();
	}

	protected void onActorBuilt(Actor actor) {
	}

	/**
	 * A "style" property selects a named skin style. Without it, the map region becomes the
	 * button's only drawable.
	 */
	private Button createButton(MapObject element, TextureRegion region) {
		String styleName = element.getProperties().get("style", String.class);
		if (styleName != null) {
			return new Button(skin, styleName);
		}
		return new Button(new TextureRegionDrawable(region));
	}

	private ImageButton createImageButton(MapObject element, TextureRegion region) {
		String styleName = element.getProperties().get("style", String.class);
		if (styleName != null) {
			return new ImageButton(skin, styleName);
		}
		return new ImageButton(new TextureRegionDrawable(region));
	}

	private ImageTextButton createImageTextButton(MapObject element, TextureRegion region) {
		String styleName = element.getProperties().get("style", String.class);
		String text = element.getProperties().get("text", String.class);
		if (text != null) {
			// The "text" property is a message key and is translated here. A null key stays null.
			text = Messages.get(text);
		}
		if (styleName != null) {
			return new ImageTextButton(text, skin, styleName);
		}
		// Without a skin style, the map region becomes the up image and the text uses the
		// "default.freetype" font, which must already be loaded in the asset manager.
		ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
		style.imageUp = new TextureRegionDrawable(region);
		style.font = assets.get("default.freetype", BitmapFont.class);
		return new ImageTextButton(text, style);
	}

	/**
	 * Always builds a Label2 and always centres the text, whether the style comes from the skin or
	 * from the map region used as background.
	 */
	private Label createLabel(MapObject element, TextureRegion region) {
		String text = element.getProperties().get("text", String.class);
		if (text != null) {
			text = Messages.get(text);
		}
		String styleName = element.getProperties().get("style", String.class);
		Label label;
		if (styleName != null) {
			label = new Label2(text, skin, styleName);
		} else {
			Label.LabelStyle style = new Label.LabelStyle();
			style.background = new TextureRegionDrawable(region);
			style.font = assets.get("default.freetype", BitmapFont.class);
			label = new Label2(text, style);
		}
		// 1 = center alignment
		label.setAlignment(1);
		return label;
	}

	private Slider createSlider(MapObject element, TextureRegion region) {
		String styleName = element.getProperties().get("style", String.class);
		if (styleName != null) {
			return new Slider(skin, styleName);
		}
		// Without a skin style, only backgroundOn is set, from the map region.
		Slider.SliderStyle style = new Slider.SliderStyle();
		style.backgroundOn = new TextureRegionDrawable(region);
		return new Slider(style);
	}

	@Override
	public void dispose() {
		if (isShared() || this.disposed) {
			return;
		}
		this.disposed = true;
		super.dispose();
		// Unloads the asset registered under getAssetName, which is the template path for
		// NamedUiScreen.
		assets.unload(getAssetName());
	}

	/**
	 * Screen with no subclass hooks, named by the asset path passed in, that is not shared and so
	 * is fully disposed.
	 */
	public static class NamedUiScreen extends BaseUiScreen {
		String assetName;

		public NamedUiScreen(String assetName) {
			this.assetName = assetName;
		}

		@Override
		public String getAssetName() {
			return assetName;
		}

		@Override
		public boolean isShared() {
			return false;
		}
	}
}
