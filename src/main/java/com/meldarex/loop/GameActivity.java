package com.meldarex.loop;

import android.os.Bundle;

import unnamed.RequestCodeActivity;

/**
 * The start of the game and the hub that switches between its screens.
 */
public class GameActivity extends RequestCodeActivity {

    public static int galleryRequestCode = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showMainMenu();
    }

    public void showMainMenu() {
        setContentView(R.layout.game_menu);
    }

    public void showStartScreen() {
        setContentView(R.layout.game_core);
    }

    public void showLevelBuilder() {
        setContentView(R.layout.level_builder);
    }

    public void showGlobalLevels(boolean top5) {
        setContentView(R.layout.global_levels);
    }

    public void showMyLevels() {
        setContentView(R.layout.my_levels);
    }

    public void showQrLevels() {
        setContentView(R.layout.game_qr_scanning);
    }
}
