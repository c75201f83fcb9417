/*
 * Loads a Tiled map file through the asset manager and turns it into a UI screen. All work happens
 * in the synchronous step. That step reads the map with the manager's registered map loader, using
 * the texture filters from the parameters, and then has a screen build itself from that map. The
 * screen is either one supplied by the caller or a new named one.
 */
package com.braveno.candycrush.assets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.braveno.candycrush.screen.BaseUiScreen;

public class TextureLoader extends AsynchronousAssetLoader<BaseUiScreen, TextureLoader.TextureParameter> {

    public TextureLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, TextureParameter parameter) {
        // No dependent assets are declared, so the manager queues nothing before this loader runs.
        return null;
    }

    /**
     * Nothing is done off the render thread. Map loading and screen building both wait for
     * loadSync, which runs where textures can be created.
     */
    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, TextureParameter parameter) {

    }

    @Override
    public BaseUiScreen loadSync(AssetManager manager, String fileName, FileHandle file, TextureParameter parameter) {
        TmxMapLoader.Parameters loadParameters = new TmxMapLoader.Parameters();
        loadParameters.textureMinFilter = parameter.minFilter;
        loadParameters.textureMagFilter = parameter.magFilter;
        // The loader registered for TiledMap must be a TmxMapLoader, or this cast fails.
        TiledMap map = ((TmxMapLoader) manager.getLoader(TiledMap.class)).load(fileName, loadParameters);
        BaseUiScreen screen;
        // A screen passed in the parameters is reused and filled. Otherwise a new one named after
        // the map's file path is made.
        if (parameter.screen != null) {
            screen = parameter.screen;
        } else {
            screen = new BaseUiScreen.NamedUiScreen(fileName);
        }
        screen.buildFromTemplate(map);
        return screen;
    }

    public static class TextureParameter extends AssetLoaderParameters<BaseUiScreen> {
        public BaseUiScreen screen;
        /**
         * Both filters default to Linear and are handed to the map loader for the map's textures.
         */
        public Texture.TextureFilter minFilter = Texture.TextureFilter.Linear;
        public Texture.TextureFilter magFilter = Texture.TextureFilter.Linear;
    }
}
