/*
 * Gives each resource the player's views need as a fixed generated R constant of the library:
 * layouts to inflate, view ids to look up inside them, and drawables to show. No getter depends on
 * lock(), so calling it or not changes no result. The three public static fields are shared by
 * every instance in the process, so changing one changes it for all players.
 */
package com.youku.cloud.player;

import android.content.Context;

import com.youku.cloud.base.R;

/**
 * The resources YoukuPlayerBaseView inflates, looks up and shows: the library's own. YoukuPlayerBaseView.init
 * calls lock() once the player's views are made.
 */
public class YoukuPlayerResId {

    /**
     * Title left margin in dp; the next field holds the other case. Both are static and not final,
     * so an app can change them for every player.
     */
    public static int title_margin_left_hasback_dp = 4;
    public static int title_margin_left_noback_dp = 12;
    /** the title's text size; 0 keeps the layout's */
    public static int title_fontsize_sp = 0;

    /**
     * The ids are the library's own and fixed, so there is nothing left to settle here.
     */
    public void lock(Context context) {
    }

    /**
     * The four getters from here return R.layout ids, for inflating.
     */
    public int getLayout_ad() {
        return R.layout.yk_player_ad;
    }

    public int getLayout_mid() {
        return R.layout.yk_player_mid;
    }

    public int getLayout_player() {
        return R.layout.yk_player_controller;
    }

    public int getLayout_pop_vq() {
        return R.layout.yk_player_pop_vq;
    }

    /**
     * From here through getVq2 the results are R.id view ids, even where the getter name says
     * layout. They are for findViewById on an inflated view, not for inflating.
     */
    public int getLayout_ad_pre() {
        return R.id.layout_ad_pre;
    }

    public int getLayout_ad_pause() {
        return R.id.layout_ad_pause;
    }

    public int getLayout_ad_sec() {
        return R.id.layout_ad_sec;
    }

    public int getLayout_ad_more() {
        return R.id.layout_ad_more;
    }

    public int getBtn_ad_back() {
        return R.id.btn_ad_back;
    }

    public int getBtn_ad_audio_vol() {
        return R.id.btn_ad_audio_vol;
    }

    public int getBtn_ad_fullscreen() {
        return R.id.btn_ad_fullscreen;
    }

    public int getImg_ad_pause() {
        return R.id.img_ad_pause;
    }

    public int getTxt_ad_pause_hint() {
        return R.id.txt_ad_pause_hint;
    }

    public int getBtn_ad_pause_close() {
        return R.id.btn_ad_pause_close;
    }

    public int getTxt_ad_sec() {
        return R.id.txt_ad_sec;
    }

    public int getLayout_player_head() {
        return R.id.layout_player_head;
    }

    public int getLayout_loading_head() {
        return R.id.layout_loading_head;
    }

    public int getLayout_player_loading() {
        return R.id.layout_player_loading;
    }

    public int getLayout_player_foot() {
        return R.id.layout_player_foot;
    }

    public int getBtn_player_back() {
        return R.id.btn_player_back;
    }

    public int getBtn_player_back2() {
        return R.id.btn_player_back2;
    }

    public int getBtn_player_play() {
        return R.id.btn_player_play;
    }

    public int getBtn_player_fullscreen() {
        return R.id.btn_player_fullscreen;
    }

    public int getTxt_player_title() {
        return R.id.txt_player_title;
    }

    public int getTxt_player_vq() {
        return R.id.txt_player_vq;
    }

    public int getBtn_player_replay() {
        return R.id.btn_player_replay;
    }

    public int getTxt_player_ctime() {
        return R.id.txt_player_ctime;
    }

    public int getTxt_player_ttime() {
        return R.id.txt_player_ttime;
    }

    public int getImg_player_headlogo() {
        return R.id.img_player_headlogo;
    }

    public int getSb_player_progress() {
        return R.id.sb_player_progress;
    }

    public int getImg_player_watermaker() {
        return R.id.img_player_watermaker;
    }

    public int getBar_loading_normal() {
        return R.id.bar_loading_normal;
    }

    public int getBar_loading_youku() {
        return R.id.bar_loading_youku;
    }

    public int getVq0() {
        return R.id.vq0;
    }

    public int getVq1() {
        return R.id.vq1;
    }

    public int getVq2() {
        return R.id.vq2;
    }

    /**
     * From here to the end the results are R.drawable ids. Several come in pairs, such as volume
     * and volume_off, play and pause, fullscreen and smallscreen.
     */
    public int getAd_icon_volume() {
        return R.drawable.ad_icon_volume;
    }

    public int getAd_icon_volume_off() {
        return R.drawable.ad_icon_volume_off;
    }

    public int getIcon_play() {
        return R.drawable.icon_play;
    }

    public int getIcon_pause() {
        return R.drawable.icon_pause;
    }

    public int getIcon_play_noband() {
        return R.drawable.icon_play_noband;
    }

    public int getIcon_pause_noband() {
        return R.drawable.icon_pause_noband;
    }

    public int getIcon_fullscreen() {
        return R.drawable.icon_fullscreen;
    }

    public int getIcon_smallscreen() {
        return R.drawable.icon_smallscreen;
    }

    public int getPlayer_logo_youku() {
        return R.drawable.player_logo_youku;
    }

    public int getNonedrawable() {
        return R.drawable.nonedrawable;
    }
}
