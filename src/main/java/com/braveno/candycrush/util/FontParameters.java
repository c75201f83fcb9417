package com.braveno.candycrush.util;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;

public class FontParameters {
	/**
	 * Returns a new object on each call, so the two font loads never share settings; only the size
	 * differs (46 and 64).
	 */
	public static FreetypeFontLoader.FreeTypeFontLoaderParameter createFontParameter(int size) {
		FreetypeFontLoader.FreeTypeFontLoaderParameter parameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
		parameter.b = "cn.ttf";
		parameter.c.a_4 = size;
		parameter.c.c_3 = FreeTypeFontGenerator.Hinting.Full;
		parameter.c.p = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890";
		parameter.c.u = Texture.TextureFilter.Linear;
		parameter.c.v = Texture.TextureFilter.Linear;
		parameter.c.w = true;
		return parameter;
	}
}
