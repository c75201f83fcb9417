/*
 * Holds the relative paths of the game's audio clips as string constants, grouped in a nested
 * class so callers can load one clip by name or all of them together.
 */
package com.braveno.candycrush.assets;

public final class AssetPaths {

    public static final class AudioPaths {

        public static final String audio_candy_crush = "audio/candy_crush.mp3";
        public static final String audio_click = "audio/click.mp3";
        public static final String audio_game_bg = "audio/game_bg.mp3";
        public static final String audio_game_fail = "audio/game_fail.mp3";
        public static final String audio_level_succ = "audio/level_succ.mp3";
        public static final String audio_not_match = "audio/not_match.mp3";
        public static final String audio_relayout = "audio/relayout.mp3";

        /**
         * Builds a new array on each call with all seven clips in declaration order.
         */
        public static String[] getAllPaths() {
            return new String[]{audio_candy_crush, audio_click, audio_game_bg, audio_game_fail, audio_level_succ, audio_not_match, audio_relayout};
        }
    }
}
