/*
 * Process-wide entry to the game's settings: one eagerly made instance owns a single GameConfig,
 * so every caller reads and writes the same values.
 */
package com.landaRen.sdk.platform.config;

import android.app.Activity;

import com.torvinor.openapi.ComboApplication;

public class MDKConfig {
    private static final MDKConfig INSTANCE = new MDKConfig();

    private final GameConfig gameConfig = new GameConfig();

    public static MDKConfig getInstance() {
        return INSTANCE;
    }

    /** The current activity that ComboApplication tracks. */
    public Activity getActivity() {
        // Can be null when ComboApplication tracks no activity, as MDKTools.isActivityEmpty
        // checks.
        return ComboApplication.getCurrentActivity();
    }

    /** The game's settings; the game fills them. */
    public GameConfig getGameConfig() {
        return gameConfig;
    }
}
