package com.youku.cloud.player;

/**
 * Takes over the back and fullscreen buttons from the player.
 */
public interface YoukuUIListener {
    /**
     * Called on a back button click in place of the player's own handling.
     */
    void onBackBtnClick();

    void onFullBtnClick();
}
