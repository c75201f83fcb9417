/*
 * Builds the FreeType loader settings shared by the game fonts. Only the size changes between
 * calls.
 */
package com.braveno.candycrush.util;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;

public class FontParameters {
	public static FreetypeFontLoader.FreeTypeFontLoaderParameter createFontParameter(int size) {
		FreetypeFontLoader.FreeTypeFontLoaderParameter parameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
		parameter.fontFileName = "cn.ttf";
		parameter.fontParameters.size = size;
		parameter.fontParameters.hinting = FreeTypeFontGenerator.Hinting.Full;
		// Only ASCII letters and digits are generated up front. Incremental mode lets other glyphs
		// be added when they are first drawn.
		parameter.fontParameters.characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890";
		parameter.fontParameters.minFilter = Texture.TextureFilter.Linear;
		parameter.fontParameters.magFilter = Texture.TextureFilter.Linear;
		parameter.fontParameters.incremental = true;
		return parameter;
	}
}
