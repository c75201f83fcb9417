/*
 * Picks a label string based on the running libGDX backend: detect returns iOS only for the iOS
 * application type, and Android for every other type.
 */
package com.braveno.candycrush.logic;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public enum Platform {
    iOS("v1.0.1\n2018 Sample Games"),
    Android("v2.2\n2018 Sample Games");

    public final String label;

    Platform(String label) {
        this.label = label;
    }

    public static Platform detect() {
        if (Gdx.app.getType() == Application.ApplicationType.iOS)
            return iOS;

        return Android;
    }
}
