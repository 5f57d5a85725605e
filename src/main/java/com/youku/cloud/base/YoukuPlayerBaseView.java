/*
 * Builds a video player UI inside a YoukuRelativeLayout and routes playback through a
 * MediaPlayerDelegate. init stacks a SurfaceView, an ad overlay, a middle layer and a controller
 * overlay, then wires click, seek, volume and orientation handling. Each new video gets a fresh
 * delegate from resetLastPlay, and the delegate's callbacks arrive at innerPlayerListener, which
 * updates the overlays and forwards every event to the caller's PlayerListener. Screen mode is
 * kept in step by explicit full/small-screen calls, by size and configuration callbacks from the
 * root layout, and by two OrientationEventListeners. setResId must come before init, and onDestroy
 * unregisters the volume receiver and drops the view references.
 */
package com.youku.cloud.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.youku.cloud.module.AdvInfo;
import com.youku.cloud.module.AdvValue;
import com.youku.cloud.module.CustomInfo;
import com.youku.cloud.module.PlayerErrorInfo;
import com.youku.cloud.module.VideoInfo;
import com.youku.cloud.player.IYoukuPlayer;
import com.youku.cloud.player.PlayerListener;
import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.player.YoukuPlayerResId;
import com.youku.cloud.player.YoukuProfile;
import com.youku.cloud.player.YoukuRelativeLayout;
import com.youku.cloud.player.YoukuRelativeListener;
import com.youku.cloud.player.YoukuUIListener;
import com.youku.cloud.utils.Logger;
import com.youku.cloud.utils.PlayerUtils;
import com.youku.cloud.utils.PreferenceUtil;
import com.youku.cloud.utils.SdkApplication;
import com.youku.cloud.utils.StringUtils;
import com.youku.cloud.utils.ValidateUtil;

import java.util.List;

/**
 * Public methods form the control API of IYoukuPlayer. The private helpers keep overlay visibility
 * consistent with the delegate's state, so changes to one usually need the matching change in the
 * other.
 */
public class YoukuPlayerBaseView implements IYoukuPlayer {
    // player listener
    private PlayerListener playerListener;
    /**
     * When set, back and fullscreen button clicks go only to this listener and the built-in
     * orientation or finish handling is skipped.
     */
    private YoukuUIListener uiListener;
    /**
     * Null until the first play call; resetLastPlay replaces it for every new video. This is why
     * nearly every public method null-checks it and falls back to a default value.
     */
    private MediaPlayerDelegate mMediaPlayerDelegate;

    // screen mode
    private boolean useOrientation = true; // default use
    /**
     * Read from the "noband" preference (default true) in addPlayerView and rewritten by
     * onCustomInfoGetted. Chooses between the two loading bars and the two play/pause icon sets,
     * and hides the watermark when true.
     */
    private boolean nobrand = false;

    // view
    private SurfaceView surfaceView;
    private RelativeLayout layout_ad_pre;
    private RelativeLayout layout_ad_pause;
    private LinearLayout layout_ad_sec;
    private LinearLayout layout_ad_more;
    private ImageView btn_ad_back;
    private ImageView btn_ad_audio_vol;
    private ImageView btn_ad_fullscreen;
    private ImageView img_ad_pause;
    private TextView txt_ad_pause_hint;
    private ImageView btn_ad_pause_close;
    private TextView txt_ad_sec;
    private TextView txt_player_title;
    private TextView txt_player_vq;
    private TextView txt_player_ctime;
    private TextView txt_player_ttime;
    private ImageView img_player_headlogo;
    private ImageView img_player_watermaker;
    private SeekBar sb_player_progress;
    private LinearLayout layout_player_head;
    private LinearLayout layout_loading_head;
    private RelativeLayout layout_player_loading;
    private LinearLayout layout_player_foot;
    private ImageView btn_player_back;
    private ImageView btn_player_back2;
    private ImageButton btn_player_play;
    private ImageView btn_player_fullscreen;
    private TextView btn_player_replay;
    private RadioButton vq0;
    private RadioButton vq1;
    private RadioButton vq2;
    private ProgressBar bar_loading_normal;
    private ProgressBar bar_loading_youku;
    private PopupWindow popVideoQuality;

    // volume
    private int oldaudiovol;
    /**
     * Used by the volume receiver, the ad mute button and onRealVideoStart. All of them act on
     * STREAM_MUSIC only.
     */
    private AudioManager mAudioManager;

    /**
     * On each volume-changed broadcast, keeps the ad mute icon in step with the music volume. It
     * records any nonzero volume in oldaudiovol so that unmuting can restore it later.
     */
    private BroadcastReceiver audioListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                int audiovolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (audiovolume > 0) {
                    oldaudiovol = audiovolume;
                    btn_ad_audio_vol.setImageResource(resId.getAd_icon_volume());
                } else {
                    btn_ad_audio_vol.setImageResource(resId.getAd_icon_volume_off());
                }
            }
        }
    };

    // resid
    private YoukuPlayerResId resId;

    // controll view handler
    private Handler controllbarhandler;
    private Runnable controllbarrunb;

    // master view
    private YoukuRelativeLayout rootView;
    private ViewGroup layout_player;
    private View layout_ad;
    private Context mContext;
    private Activity activity;

    // data
    private String currentvid;
    private String waitVid = "";
    private boolean skipVideoHead;
    private boolean showPasswordDialog = true;
    private boolean showbackbtn = true;

    /**
     * The last video size reported by the delegate. Both stay zero until onVideoSizeChanged runs,
     * and adaptVideoSize does nothing while either is zero.
     */
    private int videoWidth;
    private int videoHeight;

    // orientation
    private boolean lockOrientation = false;
    private OrientationEventListener mLandOrientationListener;
    private OrientationEventListener mPortOrientationListener;

    /**
     * The definition passed to every playVideo call. It starts as standard and changes through
     * setPreferVideoDefinition or when onVideoSizeChanged sees the delegate report a different
     * definition.
     */
    private VideoDefinition oldVideoDefinition;

    // state
    private boolean isRealVideoStart = false;
    private boolean isPreAdShowing = false;
    /**
     * Set false by showRePlay and true by hideRePlay, so the controller cannot appear over the
     * replay or retry screen.
     */
    private boolean caninnercontrollershow = false;
    /**
     * A pause ad is shown only while this stays true, and onResume does not restart playback while
     * it is true unless pauseAutoStart is also set.
     */
    private boolean userpause = false;
    /**
     * Set by pauseAutoStart(). The next surfaceChanged on a prepared player, or onResume, then
     * calls play, and play clears the flag.
     */
    private boolean pauseAutoStart = false;
    private boolean autoStart = true;

    /**
     * True between onLoading and onLoaded; isLoading() exposes it.
     */
    private boolean isLoading = false;

    // msg
    private boolean msgOnPause = false;
    private boolean msgChangeVideoSize = false;
    private boolean msgSurfaceDeadWhenLoading = false;
    private boolean hasSurfaceCreated = false;
    private boolean hassetSurfaceHolder2 = false;
    private boolean isDestroyed = false;

    private final String TAG = "YoukuPlayerBaseView";

    /**
     * Views are added bottom to top: surface, ad layer, middle layer, player controls. Later
     * layers draw over earlier ones, so this order decides which overlay is on top. The root
     * listener is attached before the orientation listeners are built.
     */
    public void init(YoukuRelativeLayout rootView) {
        this.rootView = rootView;
        this.mContext = rootView.getContext();
        this.oldVideoDefinition = VideoDefinition.VIDEO_STANDARD;
        addSurfaceView();
        addAdView();
        addPlayerView();
        resId.lock(mContext);
        rootView.setYoukuRelativeListener(youkuRelativeListener);
        initOrientationListener();
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public void setResId(YoukuPlayerResId resId) {
        this.resId = resId;
    }

    /**
     * Also sets msgChangeVideoSize. The next surfaceChanged on a prepared player then passes the
     * surface's measured size to the delegate and clears the flag.
     */
    public void changeSurfaceViewSize(int width, int height) {
        msgChangeVideoSize = true;
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        p.width = width;
        p.height = height;
        surfaceView.setLayoutParams(p);
    }

    /**
     * Works only on Honeycomb and later; passing 0 clears every system UI visibility flag.
     * Exceptions are swallowed so callers never fail here.
     */
    public void showSystemUI() {
        try {
            if (rootView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                rootView.setSystemUiVisibility(0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Counterpart of showSystemUI, called whenever the player is in landscape full screen. It has
     * the same API level guard and swallows exceptions.
     */
    public void hideSystemUI() {
        try {
            if (rootView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                rootView.setSystemUiVisibility(2818);
            }
        } catch (Exception e) {
        }
    }

    private void addSurfaceView() {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Created with the context taken from rootView, so init must have set mContext first.
        surfaceView = new SurfaceView(mContext);
        // The surface stays hidden until play(), onPrepared() or onLoading() make it visible.
        surfaceView.setVisibility(View.INVISIBLE);
        rootView.setBackgroundColor(Color.BLACK);
        rootView.addView(surfaceView, p);
        // Keeps the delegate's display in step with the surface lifecycle. A prepared delegate
        // gets the new holder through setDisplay2, and an unprepared one through setDisplay.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            private SurfaceHolder surfaceHolder;

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Cleared and the display detached, so the delegate stops drawing to a surface
                // that no longer exists.
                hasSurfaceCreated = false;
                if (mMediaPlayerDelegate != null) {
                    mMediaPlayerDelegate.setDisplay(null);
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                this.surfaceHolder = holder;
                hasSurfaceCreated = true;
                if (mMediaPlayerDelegate != null) {
                    if (mMediaPlayerDelegate.isPrepared()) {
                        mMediaPlayerDelegate.setDisplay2(holder);
                    } else {
                        mMediaPlayerDelegate.setDisplay(holder);
                    }
                }
                hassetSurfaceHolder2 = false;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Acts only on a prepared player. Surface changes during preparation are ignored,
                // and a pending size change waits for the next one.
                if (mMediaPlayerDelegate != null && surfaceView != null && mMediaPlayerDelegate.isPrepared()) {
                    Log.e("liyh", "surfaceChange_start");
                    if (msgChangeVideoSize) {
                        mMediaPlayerDelegate.changeVideoSize(surfaceView.getWidth(), surfaceView.getHeight());
                        msgChangeVideoSize = false;
                    }
                    // Resumes playback that pauseAutoStart asked to continue once the surface is
                    // usable again.
                    if (mMediaPlayerDelegate.isPrepared() && pauseAutoStart) {
                        play();
                    }
                }
            }
        });
    }

    private void addAdView() {
        // The inflated ad layer is cast to YoukuRelativeLayout, so its root in the resource must
        // be that type.
        this.layout_ad = (YoukuRelativeLayout) LayoutInflater.from(mContext).inflate(resId.getLayout_ad(), rootView,
                false);
        rootView.addView(layout_ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        layout_ad_pre = (RelativeLayout) layout_ad.findViewById(resId.getLayout_ad_pre());
        layout_ad_pause = (RelativeLayout) layout_ad.findViewById(resId.getLayout_ad_pause());
        layout_ad_sec = (LinearLayout) layout_ad.findViewById(resId.getLayout_ad_sec());
        layout_ad_more = (LinearLayout) layout_ad.findViewById(resId.getLayout_ad_more());
        btn_ad_back = (ImageView) layout_ad.findViewById(resId.getBtn_ad_back());
        btn_ad_audio_vol = (ImageView) layout_ad.findViewById(resId.getBtn_ad_audio_vol());
        btn_ad_fullscreen = (ImageView) layout_ad.findViewById(resId.getBtn_ad_fullscreen());
        img_ad_pause = (ImageView) layout_ad.findViewById(resId.getImg_ad_pause());
        txt_ad_pause_hint = (TextView) layout_ad.findViewById(resId.getTxt_ad_pause_hint());
        btn_ad_pause_close = (ImageView) layout_ad.findViewById(resId.getBtn_ad_pause_close());
        txt_ad_sec = (TextView) layout_ad.findViewById(resId.getTxt_ad_sec());

        // Must run after the lookups above, because every listener it installs is set on those
        // fields.
        registAdEvent();

        // The pre-roll box starts hidden and is shown by onAdCountUpdate. The pause-ad parts stay
        // hidden until a pause ad image has loaded.
        layout_ad_pre.setVisibility(View.GONE);
        img_ad_pause.setImageResource(resId.getNonedrawable());
        img_ad_pause.setVisibility(View.GONE);
        txt_ad_pause_hint.setVisibility(View.GONE);
        btn_ad_pause_close.setVisibility(View.GONE);

        // Added after the ad layer, so the middle layer is drawn above the ads and below the
        // player controls.
        ViewGroup layout_mid = (ViewGroup) LayoutInflater.from(mContext).inflate(resId.getLayout_mid(), rootView,
                false);
        rootView.addView(layout_mid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void addPlayerView() {
        layout_player = (YoukuRelativeLayout) LayoutInflater.from(mContext).inflate(resId.getLayout_player(), rootView,
                false);
        rootView.addView(layout_player, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        layout_player_head = (LinearLayout) layout_player.findViewById(resId.getLayout_player_head());
        layout_loading_head = (LinearLayout) layout_player.findViewById(resId.getLayout_loading_head());
        layout_player_loading = (RelativeLayout) layout_player.findViewById(resId.getLayout_player_loading());
        layout_player_foot = (LinearLayout) layout_player.findViewById(resId.getLayout_player_foot());
        btn_player_back = (ImageView) layout_player.findViewById(resId.getBtn_player_back());
        btn_player_back2 = (ImageView) layout_player.findViewById(resId.getBtn_player_back2());
        btn_player_play = (ImageButton) layout_player.findViewById(resId.getBtn_player_play());
        btn_player_fullscreen = (ImageView) layout_player.findViewById(resId.getBtn_player_fullscreen());
        txt_player_title = (TextView) layout_player.findViewById(resId.getTxt_player_title());
        txt_player_vq = (TextView) layout_player.findViewById(resId.getTxt_player_vq());
        btn_player_replay = (TextView) layout_player.findViewById(resId.getBtn_player_replay());
        txt_player_ctime = (TextView) layout_player.findViewById(resId.getTxt_player_ctime());
        txt_player_ttime = (TextView) layout_player.findViewById(resId.getTxt_player_ttime());
        img_player_headlogo = (ImageView) layout_player.findViewById(resId.getImg_player_headlogo());
        sb_player_progress = (SeekBar) layout_player.findViewById(resId.getSb_player_progress());
        img_player_watermaker = (ImageView) layout_player.findViewById(resId.getImg_player_watermaker());
        bar_loading_normal = (ProgressBar) layout_player.findViewById(resId.getBar_loading_normal());
        bar_loading_youku = (ProgressBar) layout_player.findViewById(resId.getBar_loading_youku());

        // popwindow
        View pop = LayoutInflater.from(mContext).inflate(resId.getLayout_pop_vq(), null);
        // The popup is focusable. Setting a background drawable lets taps outside it dismiss it.
        popVideoQuality = new PopupWindow(pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popVideoQuality.setTouchable(true);
        popVideoQuality.setBackgroundDrawable(new BitmapDrawable());
        vq0 = (RadioButton) pop.findViewById(resId.getVq0());
        vq1 = (RadioButton) pop.findViewById(resId.getVq1());
        vq2 = (RadioButton) pop.findViewById(resId.getVq2());

        // Listeners are registered before the controller is hidden, and hideControllerView also
        // dismisses the popup created just above.
        registPlayerEvent();
        hideControllerView();
        layout_player_loading.setVisibility(View.GONE);

        nobrand = PreferenceUtil.getPreferenceBoolean("noband", true);
        if (nobrand) {
            bar_loading_normal.setVisibility(View.VISIBLE);
            bar_loading_youku.setVisibility(View.GONE);
            img_player_watermaker.setVisibility(View.GONE);
        } else {
            bar_loading_normal.setVisibility(View.GONE);
            bar_loading_youku.setVisibility(View.VISIBLE);
        }

        // A no-arg Handler binds to the calling thread's Looper, so addPlayerView, and hence init,
        // must run on a thread that has one, normally the main thread.
        controllbarhandler = new Handler();
        controllbarrunb = new Runnable() {
            public void run() {
                hideControllerView();
            }
        };
    }

    private void registAdEvent() {
        // Back handling: uiListener wins; otherwise full screen drops to small screen, and small
        // screen finishes the attached activity if there is one.
        btn_ad_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (uiListener != null) {
                    uiListener.onBackBtnClick();
                } else {
                    if (isFullScreen()) {
                        changeOrientation();
                    } else {
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
            }
        });

        btn_ad_fullscreen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (uiListener != null) {
                    uiListener.onFullBtnClick();
                } else {
                    changeOrientation();
                }
            }
        });

        // oldaudiovol is seeded with the current music volume so the first unmute has a value. The
        // receiver registered here is unregistered only in onDestroy.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        oldaudiovol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mContext.registerReceiver(audioListener, filter);
        // Toggles mute on the music stream. For example, at volume 7 a tap sets 0; the receiver
        // sees 0 and keeps oldaudiovol at 7; a second tap restores 7.
        btn_ad_audio_vol.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int audiovolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (audiovolume > 0) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    btn_ad_audio_vol.setImageResource(resId.getAd_icon_volume_off());
                } else {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldaudiovol, 0);
                    btn_ad_audio_vol.setImageResource(resId.getAd_icon_volume());
                }
            }

        });

        // Pauses and opens a fixed page in the browser. Playback resumes only if opening it fails;
        // on success it stays paused.
        layout_ad_sec.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                innerPause();
                AdDetailHelper adDetailHelper = new AdDetailHelper(mContext);
                String url = "http://cloud.example/services/info?serid=1";
                adDetailHelper.showInBrowser(url, new AdDetailHelper.OnShowAdvInBrowserResult() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail() {
                        play();
                    }
                });
            }

        });

        // The pre-roll box and the "more" area both open the ad detail through the delegate.
        layout_ad_pre.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAdvDetail();

            }
        });

        layout_ad_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAdvDetail();
            }
        });

        btn_ad_pause_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                endPauseAdvShow();
            }
        });

    }

    /**
     * The two back buttons behave exactly like the ad back button, so a change to one of the three
     * usually applies to all.
     */
    private void registPlayerEvent() {
        btn_player_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (uiListener != null) {
                    uiListener.onBackBtnClick();
                } else {
                    if (isFullScreen()) {
                        changeOrientation();
                    } else {
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
            }
        });
        btn_player_back2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (uiListener != null) {
                    uiListener.onBackBtnClick();
                } else {
                    if (isFullScreen()) {
                        changeOrientation();
                    } else {
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
            }
        });
        // With a uiListener the countdown is restarted so the controller hides after the caller
        // reacts. Without one, the orientation is toggled.
        btn_player_fullscreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (uiListener != null) {
                    uiListener.onFullBtnClick();
                    startControllbarCountDown();
                } else {
                    changeOrientation();
                }
            }
        });

        // The controller toggles only after the real video has started, but every tap restarts the
        // hide countdown.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isRealVideoStart) {
                    showOrHideControllerView();
                }
                startControllbarCountDown();
            }
        });

        btn_player_replay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // onLoading runs first so the spinner appears and the replay button is hidden
                // before the delegate restarts.
                innerPlayerListener.onLoading();
                replay();
            }
        });

        // Seek bar units are seconds, because onVideoInfoGetted sets its max to the duration
        // divided by 1000, while p holds milliseconds. p is reset to -1 on touch start, so a touch
        // with no user move does not seek.
        sb_player_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int p;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Dragging to 42 gives p = 42000. A released player is seeked and then started; a
                // live one is only seeked, and onSeekComplete calls play afterwards.
                if (p > -1) {
                    if (isReleased()) {
                        seekTo(p);
                        play();
                    } else {
                        seekTo(p);
                    }
                    startControllbarCountDown();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                p = -1;
                endControllbarCountDown();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser)
                    p = progress * 1000;
            }
        });

        btn_player_play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The pause path requests a pause ad only after video info has arrived and the
                // delegate reports network playback. userpause is set after the request, and it is
                // true by the time the image finishes loading.
                if (isPlaying()) {// go pause
                    innerPause();
                    if (mMediaPlayerDelegate != null && mMediaPlayerDelegate.isVideoInfoGetted()
                            && mMediaPlayerDelegate.isNet) {
                        // show pause adv
                        showPauseAdv();
                    }
                    // the pause adv is only shown while this stays set
                    userpause = true;
                } else {
                    play();
                }
                startControllbarCountDown();

            }
        });
        // Each quality option changes the definition, closes the popup and restarts the countdown;
        // they differ only in the definition passed.
        vq0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeVq(VideoDefinition.VIDEO_STANDARD);
                if (popVideoQuality != null) {
                    popVideoQuality.dismiss();
                }
                startControllbarCountDown();
            }
        });
        vq1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeVq(VideoDefinition.VIDEO_HD);
                if (popVideoQuality != null) {
                    popVideoQuality.dismiss();
                }
                startControllbarCountDown();
            }
        });

        vq2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeVq(VideoDefinition.VIDEO_HD2);
                if (popVideoQuality != null) {
                    popVideoQuality.dismiss();
                }
                startControllbarCountDown();
            }
        });

        txt_player_vq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The popup opens only after video info has arrived, and the radio matching the
                // current definition is checked before it is shown.
                if (mMediaPlayerDelegate != null && mMediaPlayerDelegate.isVideoInfoGetted()
                        && mMediaPlayerDelegate.isNet) {
                    int popWidth = PlayerUtils.dip2px(75);
                    VideoDefinition quality = getCurrentVideoDefinition();
                    if (quality == VideoDefinition.VIDEO_STANDARD) {
                        vq0.setChecked(true);
                    }
                    if (quality == VideoDefinition.VIDEO_HD) {
                        vq1.setChecked(true);
                    }
                    if (quality == VideoDefinition.VIDEO_HD2) {
                        vq2.setChecked(true);
                    }
                    popVideoQuality.setWidth(popWidth);
                    // Centers the popup under the quality button. The offset is from the button's
                    // left edge: for a 120 px wide button and a 75 px popup, it is 22.
                    int xOffset = (txt_player_vq.getMeasuredWidth() - popWidth) / 2;
                    popVideoQuality.showAsDropDown(txt_player_vq, xOffset, PlayerUtils.dip2px(5));
                    startControllbarCountDown();
                }
            }
        });
    }

    /**
     * Maps each of the three definitions to its label. Any other valid value leaves the text
     * unchanged, and an invalid one returns at once.
     */
    private void setCurrentVqTxt(VideoDefinition videoDefinition) {

        if (!ValidateUtil.isValid(videoDefinition)) {
            return;
        }

        if (videoDefinition == VideoDefinition.VIDEO_STANDARD) {
            txt_player_vq.setText("标清");
        } else if (videoDefinition == VideoDefinition.VIDEO_HD) {
            txt_player_vq.setText("高清");
        } else if (videoDefinition == VideoDefinition.VIDEO_HD2) {
            txt_player_vq.setText("超清");
        }
    }

    /**
     * Does nothing without a delegate or an attached activity, or when the requested definition is
     * already active. On a false result from changeVideoDefinition it shows a toast and keeps the
     * old label.
     */
    private void changeVq(VideoDefinition videoDefinition) {
        if (mMediaPlayerDelegate == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        if (videoDefinition == mMediaPlayerDelegate.getCurrentVideoDefinition()) {
            return;
        }
        boolean isSuccess = this.changeVideoDefinition(videoDefinition);
        if (isSuccess) {
            setCurrentVqTxt(videoDefinition);
        } else {
            Toast.makeText(activity, "不支持此清晰度！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts only while the pause image is visible, so repeated calls from play, onLoaded and
     * onError record the close statistic once for each shown ad.
     */
    private void endPauseAdvShow() {
        if (img_ad_pause.getVisibility() == View.VISIBLE) {
            img_ad_pause.setImageResource(resId.getNonedrawable());
            img_ad_pause.setVisibility(View.GONE);
            txt_ad_pause_hint.setVisibility(View.GONE);
            btn_ad_pause_close.setVisibility(View.GONE);
            if (currentAdvValue != null) {
                DisposableStatsUtils.disposeSUE(currentAdvValue);
            }
        }
    }

    /**
     * The first entry of the latest pause-ad response. It is shared by the image-load callbacks,
     * the click handler and the close statistic in endPauseAdvShow.
     */
    private AdvValue currentAdvValue;

    /**
     * The request is asynchronous. The ad is shown only if the response has entries and the first
     * entry has a click URL; checkImgAdv then adds the image checks.
     */
    private void showPauseAdv() {
        if (mMediaPlayerDelegate != null) {
            mMediaPlayerDelegate.requestPauseAdv(new OnPauseAdvGetListener() {
                @Override
                public void onPauseAdvGet(AdvInfo pauseAdvInfo) {
                    if (ValidateUtil.isValid(pauseAdvInfo.VAL)
                            && ValidateUtil.isValid(pauseAdvInfo.VAL.get(0).CU)) {
                        showPauseAdv(pauseAdvInfo);
                    }
                }
            });
        }
    }

    /**
     * Clears the old image first, then loads the new one. The views become visible only when
     * loading completes and userpause is still true, so resuming before the load finishes drops
     * the ad.
     */
    private void showPauseAdv(AdvInfo pauseAdvInfo) {
        img_ad_pause.setImageResource(resId.getNonedrawable());

        boolean canShow = checkImgAdv(pauseAdvInfo);
        if (canShow) {
            currentAdvValue = pauseAdvInfo.VAL.get(0);
            String rs = currentAdvValue.RS;
            ImageLoader.getInstance().displayImage(rs, img_ad_pause, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    endPauseAdvShow();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    if (userpause) {
                        img_ad_pause.setVisibility(View.VISIBLE);
                        txt_ad_pause_hint.setVisibility(View.VISIBLE);
                        btn_ad_pause_close.setVisibility(View.VISIBLE);
                        DisposableStatsUtils.disposeSUS(currentAdvValue);
                        DisposableStatsUtils.disposeVC(currentAdvValue);
                        // Show, view and delivery statistics are recorded only when the ad
                        // actually becomes visible. A failed load records only the delivery
                        // statistic, with a different code.
                        DisposableStatsUtils.disposeAdLoss(SdkApplication.getContext(), UrlContainer.AD_LOSS_STEP3, 10, UrlContainer.AD_LOSS_CODE300);
                    } else {
                        endPauseAdvShow();
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    DisposableStatsUtils.disposeAdLoss(SdkApplication.getContext(), UrlContainer.AD_LOSS_STEP3, 10, UrlContainer.AD_LOSS_CODE301);

                    endPauseAdvShow();
                }

            });

            // A click opens the ad's click URL. The click is recorded and the ad closed only when
            // opening succeeds; after onDestroy it returns without doing anything.
            img_ad_pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentAdvValue != null) {
                        String clickUrl = currentAdvValue.CU;
                        if (rootView == null || mContext == null) {
                            return;
                        }
                        AdDetailHelper adDetailHelper = new AdDetailHelper(mContext);
                        adDetailHelper.showInBrowser(clickUrl, new AdDetailHelper.OnShowAdvInBrowserResult() {

                            @Override
                            public void onFail() {

                            }

                            @Override
                            public void onSuccess() {
                                DisposableStatsUtils.disposeCUM(currentAdvValue);
                                endPauseAdvShow();
                            }
                        });
                    }

                }
            });
        }
    }

    /**
     * Returns true only for a non-empty list whose first entry has type "img" and a non-empty
     * image resource; entries after the first are never checked.
     */
    private boolean checkImgAdv(AdvInfo pauseAdvInfo) {
        if (pauseAdvInfo != null && pauseAdvInfo.VAL != null && !pauseAdvInfo.VAL.isEmpty()) {
            AdvValue imgAdvItem = pauseAdvInfo.VAL.get(0);
            if ("img".equals(imgAdvItem.RST)) {
                String rs = imgAdvItem.RS;
                if (!TextUtils.isEmpty(rs)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pauses before opening the detail. On failure it resumes playback and, in landscape, hides
     * the system UI again.
     */
    private void showAdvDetail() {
        if (mMediaPlayerDelegate != null && mContext != null) {
            innerPause();
            mMediaPlayerDelegate.showAdvDetail(mContext, new AdDetailHelper.OnShowAdvInBrowserResult() {

                @Override
                public void onSuccess() {
                    Logger.d("adv", "showdetail : onSuccess");

                }

                @Override
                public void onFail() {
                    if (mContext != null) {
                        play();
                        Logger.d("adv", "showdetail : onFail");
                        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            hideSystemUI();
                        }
                    }

                }
            });
        }
    }

    /**
     * Returns before touching any view once onDestroy has cleared rootView or mContext. It also
     * hides the system UI in landscape when useOrientation is on, closes the quality popup and
     * cancels the pending auto-hide.
     */
    public void hideControllerView() {
        if (rootView == null || mContext == null) {
            return;
        }
        layout_player_head.setVisibility(View.GONE);
        layout_player_foot.setVisibility(View.GONE);
        if (useOrientation && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUI();
        }
        popVideoQuality.dismiss();
        endControllbarCountDown();
    }

    /**
     * Requires both that the controller is allowed (not on the replay screen) and that the real
     * video has started; otherwise the call is ignored.
     */
    public void showControllerView() {
        if (caninnercontrollershow && isRealVideoStart) {
            layout_player_head.setVisibility(View.VISIBLE);
            layout_player_foot.setVisibility(View.VISIBLE);
            startControllbarCountDown();
        }
    }

    public boolean isControllerViewVisible() {
        return rootView != null && layout_player_head != null && layout_player_head.getVisibility() == View.VISIBLE;
    }

    private void startControllbarCountDown() {
        // Auto-hide delay in seconds. Any pending hide is removed first, so only one is ever
        // queued.
        int time = 5;
        if (controllbarhandler != null && controllbarrunb != null) {
            controllbarhandler.removeCallbacks(controllbarrunb);
            controllbarhandler.postDelayed(controllbarrunb, time * 1000);
        }
    }

    private void endControllbarCountDown() {
        if (controllbarhandler != null && controllbarrunb != null) {
            try {
                controllbarhandler.removeCallbacks(controllbarrunb);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The loading header appears only before the delegate is prepared, that is on the first load,
     * and not during buffering in mid-play.
     */
    private void showLoading() {
        btn_player_replay.setVisibility(View.GONE);
        if (nobrand) {
            bar_loading_youku.setVisibility(View.GONE);
            bar_loading_normal.setVisibility(View.VISIBLE);
        } else {
            bar_loading_youku.setVisibility(View.VISIBLE);
            bar_loading_normal.setVisibility(View.GONE);
        }

        if (mMediaPlayerDelegate != null && !mMediaPlayerDelegate.isPrepared()) {// show
                                                                                 // head
            layout_loading_head.setVisibility(View.VISIBLE);
        }
        layout_player_loading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        btn_player_replay.setVisibility(View.GONE);
        bar_loading_youku.setVisibility(View.GONE);
        bar_loading_normal.setVisibility(View.GONE);
        layout_loading_head.setVisibility(View.GONE);
        layout_player_loading.setVisibility(View.GONE);
    }

    /**
     * Hides the controller and then disables it, so taps and showControllerView cannot bring it
     * back until hideRePlay runs.
     */
    private void showRePlay() {
        layout_ad_pre.setVisibility(View.GONE);
        img_player_watermaker.setVisibility(View.GONE);
        btn_player_replay.setVisibility(View.VISIBLE);
        layout_loading_head.setVisibility(View.VISIBLE);
        layout_player_loading.setVisibility(View.VISIBLE);
        hideControllerView();
        caninnercontrollershow = false;
        bar_loading_youku.setVisibility(View.GONE);
        bar_loading_normal.setVisibility(View.GONE);
    }

    private void hideRePlay() {
        bar_loading_youku.setVisibility(View.GONE);
        bar_loading_normal.setVisibility(View.GONE);
        btn_player_replay.setVisibility(View.GONE);
        layout_loading_head.setVisibility(View.GONE);
        layout_player_loading.setVisibility(View.GONE);
        caninnercontrollershow = true;
    }

    private void showOrHideControllerView() {
        if (layout_player_head.getVisibility() == View.VISIBLE) {
            hideControllerView();
        } else {
            showControllerView();
        }
    }

    /**
     * Formats milliseconds as mm:ss, with minutes not capped at 59. For example, 125000 gives 125
     * s, which is 2 min 5 s, so "02:05"; 3723000 gives "62:03".
     */
    private static String getFormatTime(long millseconds) {
        long seconds = millseconds / 1000;
        StringBuffer buf = new StringBuffer();
        long min = seconds / 60;
        long sec = seconds - min * 60;
        if (min < 10) {
            buf.append("0");
        }
        buf.append(min).append(":");
        if (sec < 10) {
            buf.append("0");
        }
        buf.append(sec);
        return buf.toString();
    }

    /**
     * The watermark shows only when branding is on and the delegate reports no logo of its own.
     * With no delegate the visibility is left unchanged.
     */
    private void updateWaterAndLogo() {
        if (nobrand) {
            img_player_watermaker.setVisibility(View.GONE);
        } else {
            if (mMediaPlayerDelegate != null) {
                if (mMediaPlayerDelegate.hasLogo()) {
                    img_player_watermaker.setVisibility(View.GONE);
                } else {
                    img_player_watermaker.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Fits the video inside the root while keeping its aspect. For a 1080x608 root (ratio 0.563)
     * and 1280x720 video (ratio 0.5625), the width fills: 1080 x 607. A 720x1280 video (ratio
     * 1.778) fills the height: 342 x 608.
     */
    public void adaptVideoSize() {
        if (rootView != null && videoHeight > 0 && videoWidth > 0) {
            int pwidth = rootView.getWidth();
            int pheight = rootView.getHeight();
            double parentratio = pheight / (double) pwidth;
            double videoratio = videoHeight / (double) videoWidth;
            if (videoratio > parentratio) { // 上下占满
                double realwidth = pheight / videoratio;
                this.changeSurfaceViewSize((int) realwidth, pheight);
                Logger.d("liyh", "adaptVideoSize:pw" + pwidth + "ph" + pheight + "vw" + videoWidth + "vh" + videoHeight
                        + "pr" + parentratio + "vr" + videoratio + "w" + realwidth + "h" + pheight);
            } else {// 左右占满
                double realheight = pwidth * videoratio;
                this.changeSurfaceViewSize(pwidth, (int) realheight);
                Logger.d("liyh", "adaptVideoSize:pw" + pwidth + "ph" + pheight + "vw" + videoWidth + "vh" + videoHeight
                        + "pr" + parentratio + "vr" + videoratio + "w" + pwidth + "h" + realheight);
            }
        }
        // The popup is dismissed on every call, even when no resize happens, because it is
        // anchored to a button that may have moved.
        if (popVideoQuality != null) {
            popVideoQuality.dismiss();
        }

    }

    /**
     * Starts only a prepared delegate: the surface is shown, the replay screen cleared, the icon
     * switched to pause and any pause ad closed. pauseAutoStart is cleared either way.
     */
    public void play() {
        if (mMediaPlayerDelegate != null && mMediaPlayerDelegate.isPrepared()) {
            if (surfaceView != null) {
                surfaceView.setVisibility(View.VISIBLE);
            }
            hideRePlay();
            if (nobrand) {
                btn_player_play.setImageResource(resId.getIcon_pause_noband());
            } else {
                btn_player_play.setImageResource(resId.getIcon_pause());
            }
            endPauseAdvShow();
            mMediaPlayerDelegate.start();
            userpause = false;
        }
        pauseAutoStart = false;
    }

    /**
     * Resets the overlays to the initial loading state, like resetLastPlay, but keeps the same
     * delegate and asks it to replay.
     */
    public void replay() {
        surfaceView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        layout_ad_pre.setVisibility(View.GONE);
        layout_player_head.setVisibility(View.GONE);
        layout_loading_head.setVisibility(View.VISIBLE);
        sb_player_progress.setProgress(0);
        txt_player_title.setText("");
        txt_player_ctime.setText(getFormatTime(0));
        txt_player_ttime.setText(getFormatTime(0));
        hideControllerView();
        isRealVideoStart = false;
        if (mMediaPlayerDelegate != null) {
            mMediaPlayerDelegate.replay();
        }
    }

    /**
     * The title's left margin follows the back button's presence. A failed layout-params cast is
     * ignored, and the buttons are still shown or hidden.
     */
    public void setShowBackBtn(boolean isshow) {
        showbackbtn = isshow;
        if (isshow) {
            btn_ad_back.setVisibility(View.VISIBLE);
            btn_player_back.setVisibility(View.VISIBLE);
            btn_player_back2.setVisibility(View.VISIBLE);
            try {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) txt_player_title.getLayoutParams();
                lp.setMargins(PlayerUtils.dip2px(YoukuPlayerResId.title_margin_left_hasback_dp), 0, 0, 0);
                txt_player_title.setLayoutParams(lp);
            } catch (Exception e) {
            }
        } else {
            try {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) txt_player_title.getLayoutParams();
                lp.setMargins(PlayerUtils.dip2px(YoukuPlayerResId.title_margin_left_noback_dp), 0, 0, 0);
                txt_player_title.setLayoutParams(lp);
            } catch (Exception e) {
            }
            btn_ad_back.setVisibility(View.GONE);
            btn_player_back.setVisibility(View.GONE);
            btn_player_back2.setVisibility(View.GONE);
        }
    }

    public void setShowFullBtn(boolean isshow) {
        if (isshow) {
            btn_ad_fullscreen.setVisibility(View.VISIBLE);
            btn_player_fullscreen.setVisibility(View.VISIBLE);
        } else {
            btn_ad_fullscreen.setVisibility(View.GONE);
            btn_player_fullscreen.setVisibility(View.GONE);
        }
    }

    public void setShowVideoQualityBtn(boolean isshow) {
        if (isshow) {
            txt_player_vq.setVisibility(View.VISIBLE);
        } else {
            txt_player_vq.setVisibility(View.GONE);
        }
    }

    public void setIsStartWhenPrepared(boolean isStartWhenPrepared) {
        this.autoStart = isStartWhenPrepared;
    }

    /**
     * Clears userpause, so onResume will restart playback. pause(true) keeps it set, so onResume
     * leaves the video paused.
     */
    public void pause() {
        innerPause();
        userpause = false;
        Logger.e(TAG, "pause ");
    }

    public void pause(boolean fromUser) {
        innerPause();
        userpause = fromUser;
        Logger.e(TAG, "pause fromuser = " + fromUser);
    }

    /**
     * Marks the pause for automatic resumption by the next surfaceChanged on a prepared player, or
     * by onResume.
     */
    public void pauseAutoStart() {
        innerPause();
        pauseAutoStart = true;
    }

    /**
     * Pauses the delegate if there is one and always switches the button to the play icon of the
     * current brand set.
     */
    private void innerPause() {
        if (mMediaPlayerDelegate != null) {
            mMediaPlayerDelegate.pause();
        }

        if (nobrand) {
            btn_player_play.setImageResource(resId.getIcon_play_noband());
        } else {
            btn_player_play.setImageResource(resId.getIcon_play());
        }
    }

    public void stop() {
        if (mMediaPlayerDelegate != null) {
            mMediaPlayerDelegate.stop();
        }
    }

    public void release() {
        if (mMediaPlayerDelegate != null) {
            mMediaPlayerDelegate.release();
        }
    }

    public void seekTo(int whereto) {
        if (mMediaPlayerDelegate != null) {
            mMediaPlayerDelegate.seekTo(whereto);
        }
    }

    public int getCurrentPosition() {
        return mMediaPlayerDelegate != null ? mMediaPlayerDelegate.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return mMediaPlayerDelegate != null ? mMediaPlayerDelegate.isPlaying() : false;
    }

    public boolean isPrepared() {
        return mMediaPlayerDelegate != null ? mMediaPlayerDelegate.isPrepared() : false;
    }

    public boolean isPreparing() {
        return mMediaPlayerDelegate != null ? mMediaPlayerDelegate.isPreparing() : false;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * True while a pre-roll ad plays as well as after the real video has started.
     */
    public boolean isVideoStarted() {
        return isRealVideoStart || isPreAdShowing;
    }

    public String getCurrentVid() {
        return currentvid != null ? currentvid : "";
    }

    /**
     * Reports true when there is no delegate, so seeking before the first play call goes through
     * the release branch of the seek bar.
     */
    public boolean isReleased() {
        return mMediaPlayerDelegate != null ? mMediaPlayerDelegate.isReleased() : true;
    }

    public long getDuration() {
        return mMediaPlayerDelegate != null ? mMediaPlayerDelegate.getDuration() : 0;
    }

    public int getHeadPosition() {
        return mMediaPlayerDelegate != null ? mMediaPlayerDelegate.getHeadPosition() : 0;
    }

    public int getTailPosition() {
        return mMediaPlayerDelegate != null ? mMediaPlayerDelegate.getTailPosition() : 0;
    }

    public String getTitle() {
        return mMediaPlayerDelegate != null ? mMediaPlayerDelegate.getTitle() : "";
    }

    public void setSkipHead(boolean isskip) {
        skipVideoHead = isskip;
    }

    public boolean isShowPasswordDialog() {
        return showPasswordDialog;
    }

    public void setShowPasswordDialog(boolean showPasswordDialog) {
        this.showPasswordDialog = showPasswordDialog;
    }

    /**
     * After this, rootView, mContext and activity are null. Guarded methods such as
     * hideControllerView and showPwdDialog then return early, and the volume receiver no longer
     * fires.
     */
    public void onDestroy() {
        try {
            if (mContext != null) {
                mContext.unregisterReceiver(audioListener);
            }
        } catch (Exception e) {
        }
        isDestroyed = true;
        isRealVideoStart = false;
        // onResume enables an orientation listener; it must not outlive the activity.
        if (mLandOrientationListener != null) {
            mLandOrientationListener.disable();
            mPortOrientationListener.disable();
        }
        if (mMediaPlayerDelegate != null) {
            release();
            Logger.d("liyh", "onDestroy");
        }

        if (rootView != null) {
            rootView = null;
            mContext = null;
        }

        if (activity != null) {
            activity = null;
        }

    }

    /**
     * Disables both orientation listeners first so neither hands control back to the sensor right
     * after the switch. Only landscape and portrait configurations are handled.
     */
    public void changeOrientation() {
        if (useOrientation && activity != null) {
            mLandOrientationListener.disable();
            mPortOrientationListener.disable();
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                goSmallScreen();
            } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                goFullScreen();
            }
            lockOrientation = false;

        }
    }

    public boolean isFullScreen() {
        return mMediaPlayerDelegate != null ? mMediaPlayerDelegate.isFullScreen : false;
    }

    public boolean getUseOrientation() {
        return useOrientation;
    }

    public void setUseOrientation(boolean useOrientation) {
        this.useOrientation = useOrientation;
    }

    public boolean isShowBackBtn() {
        return showbackbtn;
    }

    /**
     * With useOrientation, the icons and isFullScreen are updated later by onSizeChanged once the
     * activity has rotated. Without it, they change here at once.
     */
    public void goFullScreen() {

        if (useOrientation) {
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                hideSystemUI();
            }
        } else {
            if (mMediaPlayerDelegate != null) {
                mMediaPlayerDelegate.isFullScreen = true;
            }
            btn_ad_fullscreen.setImageResource(resId.getIcon_smallscreen());
            btn_player_fullscreen.setImageResource(resId.getIcon_smallscreen());
        }

    }

    public void goSmallScreen() {
        if (useOrientation) {
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                showSystemUI();
            }
        } else {
            if (mMediaPlayerDelegate != null) {
                mMediaPlayerDelegate.isFullScreen = false;
            }
            btn_ad_fullscreen.setImageResource(resId.getIcon_fullscreen());
            btn_player_fullscreen.setImageResource(resId.getIcon_fullscreen());
        }
    }

    /**
     * Locking pins whichever of landscape or portrait is current. Unlocking gives control back to
     * the sensor. Both do nothing when useOrientation is off or no activity is attached.
     */
    public void lockOrientation(boolean isLock) {
        if (useOrientation) {
            if (activity != null) {
                if (isLock) {
                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    lockOrientation = true;
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    lockOrientation = false;
                }
            }
        }
    }

    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public void setUIListener(YoukuUIListener uiListener) {
        this.uiListener = uiListener;
    }

    /**
     * Adjusts the root to the orientation and then fits the video. The work is posted to the main
     * looper so it runs after the current layout pass.
     */
    private YoukuRelativeListener youkuRelativeListener = new YoukuRelativeListener() {
        private int lastchange = 0;

        @Override
        public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if (rootView == null || mContext == null) {
                        return;
                    }
                    if (rootView.getWidth() > 0 && rootView.getHeight() > 0) {
                        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            // Portrait forces a 16:9 box: a width of 1080 gives a height of 1080 *
                            // 9 / 16 = 607 after integer division. If the height differs, the
                            // params are changed and fitting waits for the resulting size change.
                            int nh = rootView.getWidth() * 9 / 16;
                            if (rootView.getHeight() != nh) {
                                ViewGroup.LayoutParams p = rootView.getLayoutParams();
                                p.height = nh;
                                rootView.setLayoutParams(p);
                            } else {
                                adaptVideoSize();
                            }
                        } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            ViewGroup.LayoutParams p = rootView.getLayoutParams();
                            // In landscape the root is made to fill its parent. The first pass
                            // only resets the layout params; the video is fitted on the next size
                            // change, once the params are already MATCH_PARENT.
                            if (p.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                                p.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                p.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                rootView.setLayoutParams(p);
                            } else {
                                adaptVideoSize();
                            }
                        }

                        // With useOrientation, the full-screen state is taken from the
                        // configuration here rather than in goFullScreen or goSmallScreen.
                        if (useOrientation) {
                            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                // full
                                btn_ad_fullscreen.setImageResource(resId.getIcon_smallscreen());
                                btn_player_fullscreen.setImageResource(resId.getIcon_smallscreen());
                                if (mMediaPlayerDelegate != null) {
                                    mMediaPlayerDelegate.isFullScreen = true;
                                }

                            } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                btn_ad_fullscreen.setImageResource(resId.getIcon_fullscreen());
                                btn_player_fullscreen.setImageResource(resId.getIcon_fullscreen());
                                if (mMediaPlayerDelegate != null) {
                                    mMediaPlayerDelegate.isFullScreen = false;
                                }
                            }
                        }
                    }
                }
            });
        }

        // Enables only the listener for the orientation just entered, which later hands
        // orientation back to the sensor once the device is held that way.
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            if (useOrientation) {
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    goSmallScreen();
                    mPortOrientationListener.enable();
                    mLandOrientationListener.disable();
                } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    goFullScreen();
                    mLandOrientationListener.enable();
                    mPortOrientationListener.disable();
                }
            }
        }

    };

    /**
     * Receives every delegate callback, updates the overlays and then forwards the same event to
     * the caller's playerListener if one is set.
     */
    private PlayerListener innerPlayerListener = new PlayerListener() {
        public void onVideoNeedPassword(int errorCode) {
            if (isShowPasswordDialog()) {
                // The dialog is optional. Either way, loading is replaced by the replay screen and
                // the caller is told that a password is needed.
                showPwdDialog();
            }
            hideLoading();
            endPauseAdvShow();
            showRePlay();
            if (nobrand) {
                btn_player_play.setImageResource(resId.getIcon_pause_noband());
            } else {
                btn_player_play.setImageResource(resId.getIcon_pause());
            }
            if (playerListener != null) {
                playerListener.onVideoNeedPassword(errorCode);
            }
        }

        public void OnCurrentPositionChanged(int position) {
            // Positions arrive in milliseconds. The seek bar takes whole seconds, for example
            // 65400 gives 65, and the time label takes the full milliseconds.
            sb_player_progress.setProgress(position / 1000);
            txt_player_ctime.setText(getFormatTime(position));
            if (playerListener != null) {
                playerListener.OnCurrentPositionChanged(position);
            }
        }

        public void onVideoSizeChanged(int newWidth, int newHeight) {
            videoWidth = newWidth;
            videoHeight = newHeight;
            VideoDefinition currentVideoDefinition = getCurrentVideoDefinition();
            // A change of definition is detected here by comparing with the stored preference. The
            // new definition becomes the preference for the next video.
            if (oldVideoDefinition != currentVideoDefinition) {
                onVideoDefinitionChanged();
                oldVideoDefinition = currentVideoDefinition;
            }
            adaptVideoSize();
            if (playerListener != null) {
                playerListener.onVideoSizeChanged(newWidth, newHeight);
            }
        }

        public void onVideoInfoGetted(boolean success, VideoInfo videoInfo) {
            // Only a successful result sets the bar range and total time and is forwarded; a
            // failure is not passed to playerListener.
            if (success) {
                int duration = (int) (getDuration() / 1000);
                sb_player_progress.setMax(duration);
                sb_player_progress.setProgress(0);

                txt_player_ttime.setText(getFormatTime(getDuration()));
                if (playerListener != null) {
                    playerListener.onVideoInfoGetted(success, videoInfo);
                }
            }
        }

        public void onVideoDefinitionChanged() {
            if (playerListener != null) {
                playerListener.onVideoDefinitionChanged();
            }
        }

        public void onTimeout() {
            Logger.e(TAG, "onTimeout");
            if (playerListener != null) {
                playerListener.onTimeout();
            }
        }

        public void onStartRenderVideo() {
            Logger.e(TAG, "onStartRenderVideo");
            if (playerListener != null) {
                playerListener.onStartRenderVideo();
            }
        }

        public void onSeekComplete() {
            Logger.e(TAG, "onSeekComplete");
            // Playback is always resumed after a seek, including seeks started while paused.
            play();
            if (playerListener != null) {
                playerListener.onSeekComplete();
            }
        }

        public void onRealVideoStart() {
            Logger.e(TAG, "onRealVideoStart");
            // Ends the pre-roll overlay. If the volume was muted during the ad, the remembered
            // volume is restored.
            layout_ad_pre.setVisibility(View.GONE);
            hideLoading();
            isRealVideoStart = true;

            if (mAudioManager != null) {
                int audiovolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (audiovolume == 0 && oldaudiovol > 0) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldaudiovol, 0);
                }
            }

            showControllerView();
            setCurrentVqTxt(getCurrentVideoDefinition());
            updateWaterAndLogo();
            // Skips the opening credits only when setSkipHead was turned on and the delegate
            // reports a head position above zero.
            if (skipVideoHead && getHeadPosition() > 0) {
                seekTo(getHeadPosition());
            }
            if (playerListener != null) {
                playerListener.onRealVideoStart();
            }
        }

        public void onPrepared() {
            Logger.e(TAG, "onPrepared");
            if (mMediaPlayerDelegate != null) {
                if (surfaceView != null) {
                    surfaceView.setVisibility(View.VISIBLE);
                }
                txt_player_title.setText(getTitle());
                if (YoukuPlayerResId.title_fontsize_sp > 0) {
                    txt_player_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                            YoukuPlayerResId.title_fontsize_sp);
                }
                // Without autoStart the video stays paused after preparation, but onLoaded still
                // runs and switches the button to the pause icon.
                if (autoStart) {
                    mMediaPlayerDelegate.start();
                }
                if (playerListener != null) {
                    playerListener.onPrepared();
                }
                onLoaded();
            }
        }

        public void onNetSpeedChanged(int count) {
            if (playerListener != null) {
                playerListener.onNetSpeedChanged(count);
            }
        }

        public void onLoading() {
            Logger.e(TAG, "onLoading");
            isLoading = true;
            // Before preparation the surface gets a black background, so nothing stale shows until
            // onLoaded clears it.
            if (mMediaPlayerDelegate != null && surfaceView != null) {
                surfaceView.setVisibility(View.VISIBLE);
                if (!mMediaPlayerDelegate.isPrepared()) {
                    surfaceView.setBackgroundColor(Color.BLACK);
                }
            }
            hideRePlay();
            showLoading();
            if (playerListener != null) {
                playerListener.onLoading();
            }
        }

        public void onLoaded() {
            Logger.e(TAG, "onLoaded");
            isLoading = false;
            if (mMediaPlayerDelegate != null && surfaceView != null && mMediaPlayerDelegate.isPrepared()) {
                surfaceView.setBackgroundColor(Color.TRANSPARENT);
            }

            endPauseAdvShow();
            hideRePlay();
            hideLoading();
            if (nobrand) {
                btn_player_play.setImageResource(resId.getIcon_pause_noband());
            } else {
                btn_player_play.setImageResource(resId.getIcon_pause());
            }
            if (playerListener != null) {
                playerListener.onLoaded();
            }
        }

        public void onError(int errorCode, PlayerErrorInfo playerErrorInfo) {
            Logger.e(TAG, "onError" + playerErrorInfo.getDesc());
            // The player is released and the replay button gets the retry label, so tapping it
            // runs replay on the released delegate.
            release();
            hideLoading();
            endPauseAdvShow();
            if (nobrand) {
                btn_player_play.setImageResource(resId.getIcon_pause_noband());
            } else {
                btn_player_play.setImageResource(resId.getIcon_pause());
            }
            btn_player_replay.setText("重试");

            showRePlay();
            if (playerListener != null) {
                playerListener.onError(errorCode, playerErrorInfo);
            }
        }

        public void onComplete() {

            Logger.e(TAG, "onComplete");
            release();
            // Copies the total time into the current time so the labels read full even if the last
            // position update fell short.
            txt_player_ctime.setText(txt_player_ttime.getText());

            btn_player_replay.setText("重新播放");
            showRePlay();
            if (playerListener != null) {
                playerListener.onComplete();
            }
        }

        public void onBufferingUpdate(int percent) {
            // percent is 0 to 100 of the duration in seconds. For example, 40 percent of 300 s
            // gives a secondary progress of 120.
            int duration = (int) (getDuration() / 1000);
            // percent is 0..100 of the duration in seconds. For example, 40% of 300 s gives a
            // secondary progress of 120.
            sb_player_progress.setSecondaryProgress((int) (percent / 100.0 * duration));
            if (playerListener != null) {
                playerListener.onBufferingUpdate(percent);
            }
        }

        @Override
        public void needPay(String vid) {
            if (playerListener != null) {
                playerListener.needPay(vid);
            }
        }

        public void onAdBegin(int adLength) {
            isPreAdShowing = true;
            if (playerListener != null) {
                playerListener.onAdBegin(adLength);
            }
        }

        // Any count of zero or more shows the pre-roll box and sets the label: the digits are
        // colored and a unit suffix is added. For 15, countLen is 2, so the first two characters
        // are colored.
        public void onAdCountUpdate(int secondsLeft) {
            isPreAdShowing = true;
            if (secondsLeft >= 0) {
                String countStr = String.valueOf(secondsLeft);
                int countLen = countStr.length();
                countStr += " 秒";
                SpannableString msp = new SpannableString(countStr);
                msp.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4222")), 0, countLen,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                txt_ad_sec.setText(msp);
                layout_ad_pre.setVisibility(View.VISIBLE);
            }
            if (playerListener != null) {
                playerListener.onAdCountUpdate(secondsLeft);
            }
        }

        public void onAdEnd(int adLength) {
            isPreAdShowing = false;
            if (playerListener != null) {
                playerListener.onAdEnd(adLength);
            }
        }

        // Branding changes only while the replay button is hidden. Status 1 turns branding off and
        // is saved, so the next addPlayerView starts in the same mode.
        @Override
        public void onCustomInfoGetted(CustomInfo customInfo) {
            int nb = customInfo.getNoband().getStatus();
            if (btn_player_replay.getVisibility() != View.VISIBLE) {
                if (nb == 1) {
                    bar_loading_normal.setVisibility(View.VISIBLE);
                    bar_loading_youku.setVisibility(View.GONE);
                    PreferenceUtil.savePreference("noband", true);
                    nobrand = true;
                } else {
                    bar_loading_normal.setVisibility(View.GONE);
                    bar_loading_youku.setVisibility(View.VISIBLE);
                    PreferenceUtil.savePreference("noband", false);
                    nobrand = false;
                }
            }
        }
    };

    public void onPause() {
        // The surface is hidden only when playback is not running.
        if (!isPlaying()) {// 暂停播放的时候隐藏surfaceview
            surfaceView.setVisibility(View.INVISIBLE);
        }
        if (mMediaPlayerDelegate != null) {
            mMediaPlayerDelegate.onPause();
        }
        msgOnPause = true;
    }

    /**
     * The old delegate gets an empty listener before release, so its late callbacks no longer
     * reach this view. The new delegate is wired to innerPlayerListener before any play call.
     */
    private void resetLastPlay() {
        if (mMediaPlayerDelegate != null) {
            mMediaPlayerDelegate.setPlayerListener(new PlayerListener() {
            });
            mMediaPlayerDelegate.release();
        }
        mMediaPlayerDelegate = new MediaPlayerDelegate();
        mMediaPlayerDelegate.setPlayerListener(innerPlayerListener);
        surfaceView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        layout_ad_pre.setVisibility(View.GONE);
        layout_player_head.setVisibility(View.GONE);
        layout_loading_head.setVisibility(View.VISIBLE);
        sb_player_progress.setProgress(0);
        txt_player_title.setText("");
        txt_player_ctime.setText(getFormatTime(0));
        txt_player_ttime.setText(getFormatTime(0));
        hideControllerView();
        isRealVideoStart = false;
    }

    public void playYoukuVideo(String vid) {
        // An empty vid reports error 3004 through innerPlayerListener, so the caller gets onError,
        // and the current delegate is kept.
        if (TextUtils.isEmpty(vid)) {
            innerPlayerListener.onError(3004, new PlayerErrorInfo("vid为空"));
            return;
        }
        img_player_watermaker.setImageResource(resId.getPlayer_logo_youku());
        // The loading state is shown before the old delegate is replaced. currentvid is stored for
        // the password dialog, which replays the same id.
        innerPlayerListener.onLoading();
        this.currentvid = vid;
        this.resetLastPlay();
        mMediaPlayerDelegate.playVideo(vid, "", oldVideoDefinition);
    }

    private void playVideoIdWithPassword(String vid, String pwd) {

        if (TextUtils.isEmpty(vid)) {
            innerPlayerListener.onError(3004, new PlayerErrorInfo("vid为空"));
            return;
        }
        img_player_watermaker.setImageResource(resId.getPlayer_logo_youku());
        // The password is sent as an MD5 of the text typed into the dialog followed by CLIENT_ID.
        String md5Password = StringUtils.md5(pwd + YoukuProfile.CLIENT_ID);
        innerPlayerListener.onLoading();
        this.currentvid = vid;
        this.resetLastPlay();
        mMediaPlayerDelegate.playVideo(vid, md5Password, oldVideoDefinition);
    }

    public void playYoukuPrivateVideo(String vid, String password, boolean ismd5) {
        // Hashes only when ismd5 is false and both the password and CLIENT_ID are non-empty;
        // otherwise the password is passed exactly as given.
        if (!ismd5 && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(YoukuProfile.CLIENT_ID)) {
            password = StringUtils.md5(password + YoukuProfile.CLIENT_ID);
        }
        if (TextUtils.isEmpty(vid)) {
            innerPlayerListener.onError(3004, new PlayerErrorInfo("vid为空"));
            return;
        }
        img_player_watermaker.setImageResource(resId.getPlayer_logo_youku());
        innerPlayerListener.onLoading();
        this.currentvid = vid;
        resetLastPlay();
        mMediaPlayerDelegate.playYoukuPrivateVideo(vid, password, oldVideoDefinition);
    }

    public void playYoukuPrivateVideo(String vid, String password) {
        playYoukuPrivateVideo(vid, password, false);
    }

    /**
     * Unlike the remote play methods, these do not update currentvid, so it keeps its previous
     * value.
     */
    public void playLocalVideo(String vid, String url, String title, int totalSec, VideoDefinition quality,
            int progress) {
        img_player_watermaker.setImageResource(resId.getPlayer_logo_youku());
        innerPlayerListener.onLoading();
        resetLastPlay();
        mMediaPlayerDelegate.playLocalVideo(url, title, totalSec, quality);
    }

    public void playLocalVideo(String vid) {
        img_player_watermaker.setImageResource(resId.getPlayer_logo_youku());
        innerPlayerListener.onLoading();
        resetLastPlay();
        mMediaPlayerDelegate.playLocalVideo(vid);
    }

    public List<VideoDefinition> getSupportVideoDefinitions() {
        return mMediaPlayerDelegate != null ? mMediaPlayerDelegate.getSupportVideoDefinitions() : null;
    }

    /**
     * Returns true only when the player is live and the definition is among the supported ones.
     * For a completed or released player it stores the preference, replays, and also returns
     * false.
     */
    public boolean changeVideoDefinition(VideoDefinition definition) {
        if (mMediaPlayerDelegate != null) {
            if (!mMediaPlayerDelegate.isCompleted() && !mMediaPlayerDelegate.isReleased()) {
                List<VideoDefinition> sDefinitions = getSupportVideoDefinitions();
                if (ValidateUtil.isValid(sDefinitions) && sDefinitions.contains(definition)) {
                    innerPlayerListener.onLoading();
                    mMediaPlayerDelegate.changeVideoDefinition(definition);
                    return true;
                }
            } else {
                setPreferVideoDefinition(definition);
                replay();
            }
        }
        return false;
    }

    public void setPreferVideoDefinition(VideoDefinition definition) {
        oldVideoDefinition = definition;
    }

    public VideoDefinition getCurrentVideoDefinition() {
        return mMediaPlayerDelegate != null ? mMediaPlayerDelegate.getCurrentVideoDefinition()
                : VideoDefinition.VIDEO_STANDARD;
    }

    /**
     * Builds the dialog on mContext and returns without showing anything after onDestroy.
     * Cancelling leaves the replay screen in place.
     */
    private void showPwdDialog() {
        if (rootView == null || mContext == null) {
            return;
        }
        final EditText pwdedit = new EditText(mContext);
        new AlertDialog.Builder(mContext).setTitle("请输入视频密码").setView(pwdedit)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pwd = pwdedit.getEditableText().toString();
                        playVideoIdWithPassword(currentvid, pwd);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();

    }

    public void onResume() {
        if (mMediaPlayerDelegate != null) {
            // A completed or released player is left alone, and the full-screen refresh below is
            // skipped as well.
            if (mMediaPlayerDelegate.isCompleted() || mMediaPlayerDelegate.isReleased()) {
                return;
            }
            mMediaPlayerDelegate.onResume();
            if (!userpause || pauseAutoStart) {
                // 其他情况会自动播放
                play();
            }
        }
        // 按Home键之后再返回时，重新更新一下全屏状态
        if (useOrientation && mMediaPlayerDelegate != null) {
            if (mContext == null) {
                return;
            }
            // Restores full-screen flags, system UI and the matching orientation listener from the
            // current configuration, because the activity may have been resumed in either
            // orientation.
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mMediaPlayerDelegate.isFullScreen = true;
                if (activity != null) {
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                hideSystemUI();
                mPortOrientationListener.disable();
                mLandOrientationListener.enable();
            } else {
                mMediaPlayerDelegate.isFullScreen = false;
                mPortOrientationListener.enable();
                mLandOrientationListener.disable();
            }
        }
    }

    /**
     * Both listeners start disabled and are enabled by onConfigurationChanged or onResume. Each
     * one hands orientation back to the sensor once the device is held in its orientation, then
     * disables itself.
     */
    private void initOrientationListener() {
        if (rootView == null || mContext == null) {
            return;
        }
        mLandOrientationListener = new OrientationEventListener(mContext, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (useOrientation && !lockOrientation) {
                    // Landscape is taken as within 10 degrees of 90 or 270. After goFullScreen
                    // forces landscape while the device is upright, the sensor takes over again
                    // only once the device is actually turned sideways.
                    if ((orientation < 100 && orientation > 80) || (orientation < 280 && orientation > 260)) {
                        if (activity != null) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            mLandOrientationListener.disable();
                        }
                    }
                }
            }
        };
        mLandOrientationListener.disable();

        mPortOrientationListener = new OrientationEventListener(mContext, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (useOrientation && !lockOrientation) {
                    // Portrait is taken as within 10 degrees of 0 or 180, with 0 and 180
                    // themselves excluded, because both comparisons are strict.
                    if ((orientation < 10 || orientation > 350) || (orientation < 190 && orientation > 170)) {
                        if (activity != null) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            mPortOrientationListener.disable();
                        }
                    }
                }
            }
        };
        mPortOrientationListener.disable();
    }
}
