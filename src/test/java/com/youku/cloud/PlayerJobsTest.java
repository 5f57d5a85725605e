/*
 * Robolectric tests that play videos through TestSupport.Host, which holds a player, its view and
 * an event list, against the local service. Online playback, refusal codes, the password dialog of
 * private videos, the controls, skipping the head, a surface lost while preparing, switching
 * definition, the pause ad, pre-roll ad clicks, and orientation, size and volume are each checked.
 * Tests wait for events with idleUntil and move the fake main-looper clock with advance, so timed
 * behaviour such as auto-hiding controls runs without real waiting.
 */
package com.youku.cloud;

import static com.youku.cloud.TestSupport.BANNED_VID;
import static com.youku.cloud.TestSupport.PAID_VID;
import static com.youku.cloud.TestSupport.PRIVATE_VID;
import static com.youku.cloud.TestSupport.VID;
import static com.youku.cloud.TestSupport.advance;
import static com.youku.cloud.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.youku.cloud.base.R;
import com.youku.cloud.player.VideoDefinition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    private TestSupport.Host host;

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
        host = new TestSupport.Host();
    }

    /**
     * Starts VID, gives it a surface and waits for prepared, then moves the clock one second at a
     * time, at most ten times, until the event shows up; the assertion prints the event list if it
     * never does.
     */
    private void playUntil(String event) throws Exception {
        host.player.playYoukuVideo(VID);
        host.createSurface();
        idleUntil(() -> host.events.has("prepared"));
        for (int i = 0; i < 10 && !host.events.has(event); i++) {
            advance(1000);
        }
        assertTrue(host.events.list.toString(), host.events.has(event));
    }

    /**
     * Resource id the ImageView's drawable was created from, used to check which icon a button
     * shows.
     */
    private int drawableOf(int id) {
        return shadowOf(((ImageView) host.view(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsAVideoWithItsAdsToTheReplayScreen() throws Exception {
        host.player.playYoukuVideo(VID);
        host.createSurface();
        idleUntil(() -> host.events.has("prepared"));
        host.playToEnd();
        // onVideoInfoGetted and onPrepared come from two threads, in either order
        assertEquals("[prepared, videoinfo]",
                host.events.list.subList(0, 2).stream().sorted().collect(Collectors.toList()).toString());
        // Two pre-roll ads play before the video, each between adbegin and adend with its own
        // countdown; only after both does start come, then a position every second to 5000 ms,
        // then complete.
        assertEquals(
                "[adbegin:0, count:3, count:2, count:1, adend:0, adbegin:1, count:1, count:0,"
                        + " adend:1, start, pos:0, pos:1000, pos:2000, pos:3000, pos:4000, pos:5000, complete]",
                host.events.list.subList(2, host.events.list.size()).toString());
        assertEquals("示例视频", ((TextView) host.view(R.id.txt_player_title)).getText().toString());
        // At completion the total and current time labels both read 00:05, the 5000 ms length.
        assertEquals("00:05", ((TextView) host.view(R.id.txt_player_ttime)).getText().toString());
        assertEquals("00:05", ((TextView) host.view(R.id.txt_player_ctime)).getText().toString());
        TextView replay = (TextView) host.view(R.id.btn_player_replay);
        assertEquals(View.VISIBLE, replay.getVisibility());
        assertEquals("重新播放", replay.getText().toString());
    }

    @Test
    public void refusesVideosItCannotPlay() throws Exception {
        host.player.playYoukuVideo("");
        // An empty vid is refused with 3004 without any waiting.
        assertEquals("[error:3004]", host.events.list.toString());
        for (String vid : new String[]{BANNED_VID, "XNOTINCATALOGUE", PAID_VID}) {
            host.events.list.clear();
            host.player.playYoukuVideo(vid);
            // The other vids are refused only after an answer arrives, so the test waits for any
            // error: 3002 for the banned vid, 3004 for an unknown or paid one.
            idleUntil(() -> host.events.list.stream().anyMatch(e -> e.startsWith("error")));
            assertEquals(vid, BANNED_VID.equals(vid) ? "[error:3002]" : "[error:3004]", host.events.list.toString());
        }
    }

    @Test
    public void privateVideoAsksForItsPasswordUntilItIsRight() throws Exception {
        host.player.playYoukuVideo(PRIVATE_VID);
        // password:0 marks the first prompt; each answer is typed into the latest dialog and
        // confirmed with its positive button.
        idleUntil(() -> host.events.has("password:0"));
        for (String password : new String[]{"wrong", "secret"}) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(password);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            host.createSurface();
            // After either answer the password:1 event is expected; only the right password must
            // also reach prepared.
            idleUntil(() -> host.events.has("password:1") && ("wrong".equals(password) || host.events.has("prepared")));
        }
        host.events.list.clear();
        TestSupport.Host other = new TestSupport.Host();
        // A second player given the password up front reaches prepared as well.
        other.player.playYoukuPrivateVideo(PRIVATE_VID, "secret");
        other.createSurface();
        idleUntil(() -> other.events.has("prepared"));
    }

    @Test
    public void controlsPauseSeekAndHideThemselves() throws Exception {
        playUntil("pos:1000");
        View head = host.view(R.id.layout_player_head);
        assertEquals(View.VISIBLE, head.getVisibility());
        View play = host.view(R.id.btn_player_play);
        // Pausing through the play button stops playback and swaps its icon to icon_play.
        play.performClick();
        assertFalse(host.player.isPlaying());
        assertEquals(R.drawable.icon_play, drawableOf(R.id.btn_player_play));
        // Taps on the surface toggle the head bar; left alone for 5000 ms it hides again.
        host.surface().performClick();
        assertEquals(View.GONE, head.getVisibility());
        host.surface().performClick();
        assertEquals(View.VISIBLE, head.getVisibility());
        advance(5000);
        assertEquals(View.GONE, head.getVisibility());
        play.performClick();
        assertTrue(host.player.isPlaying());

        SeekBar.OnSeekBarChangeListener seek = shadowOf((SeekBar) host.view(R.id.sb_player_progress)).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(null);
        // Progress 4 from the bar is expected to seek to 4000 ms, so the bar counts seconds.
        seek.onProgressChanged(null, 4, true);
        seek.onStopTrackingTouch(null);
        idleUntil(() -> host.events.has("seeked"));
        assertEquals(4000, host.player.getCurrentPosition());

        host.player.stop();
        assertFalse(host.player.isPlaying());
        host.player.release();
        assertTrue(host.player.isReleased());
    }

    @Test
    public void skipsTheHeadAndReplays() throws Exception {
        // With the head skipped, playback is expected to seek to 2000 ms on its own.
        host.player.setSkipHead(true);
        playUntil("seeked");
        assertEquals(2000, host.player.getCurrentPosition());
        host.playToEnd();
        host.events.list.clear();
        // Replay is followed by a new surface and must reach prepared again.
        host.view(R.id.btn_player_replay).performClick();
        host.createSurface();
        idleUntil(() -> host.events.has("prepared"));
    }

    @Test
    public void surfaceLostWhilePreparingWaitsForTheNextOne() throws Exception {
        host.player.playYoukuVideo(VID);
        host.createSurface();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The looper runs one task at a time, sleeping while it is idle, so the loop stops as soon
        // as the player reports preparing, before prepare can finish; 1500 rounds bound the wait.
        for (int i = 0; i < 1500 && !host.player.isPreparing(); i++) {
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
        // Losing the surface in that window and then idling for about 300 ms must not yield
        // prepared; a new surface must then reach prepared with no error.
        host.destroySurface();
        for (int i = 0; i < 30; i++) {
            looper.idle();
            Thread.sleep(10);
        }
        assertFalse(host.events.list.toString(), host.events.has("prepared"));
        host.createSurface();
        idleUntil(() -> host.events.has("prepared"));
        assertTrue(host.events.list.toString(), host.events.list.stream().noneMatch(e -> e.startsWith("error")));
    }

    @Test
    public void changesDefinitionWhereItIsSupported() throws Exception {
        playUntil("pos:2000");
        host.view(R.id.txt_player_vq).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        host.events.list.clear();
        // vq1 is expected to select HD: the player prepares again, seeks back to the 2000 ms it
        // had reached, and plays no pre-roll ad this time.
        pop.findViewById(R.id.vq1).performClick();
        idleUntil(host.player::isPrepared);
        advance(200);
        idleUntil(() -> host.events.has("seeked"));
        assertEquals(2000, host.player.getCurrentPosition());
        assertTrue(host.events.list.toString(), host.events.list.stream().noneMatch(e -> e.startsWith("adbegin")));
        assertEquals(VideoDefinition.VIDEO_HD, host.player.getCurrentVideoDefinition());
        assertEquals("高清", ((TextView) host.view(R.id.txt_player_vq)).getText().toString());

        // vq2 is refused with a toast, and the definition stays HD.
        pop.findViewById(R.id.vq2).performClick();
        assertEquals("不支持此清晰度！", ShadowToast.getTextOfLatestToast());
        assertEquals(VideoDefinition.VIDEO_HD, host.player.getCurrentVideoDefinition());
    }

    @Test
    public void pauseShowsThePauseAdWhichClosesAndOpens() throws Exception {
        playUntil("pos:1000");
        View image = host.view(R.id.img_ad_pause);
        View close = host.view(R.id.btn_ad_pause_close);
        host.view(R.id.btn_player_play).performClick();
        // Pausing shows the pause ad image together with its close button.
        idleUntil(() -> image.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, close.getVisibility());
        // Closing hides both; resuming and then pausing again must bring the ad back.
        close.performClick();
        assertEquals(View.GONE, image.getVisibility());
        assertEquals(View.GONE, close.getVisibility());

        host.view(R.id.btn_player_play).performClick();
        host.view(R.id.btn_player_play).performClick();
        idleUntil(() -> image.getVisibility() == View.VISIBLE);
        // Clicking the ad opens its click URL with ACTION_VIEW and hides the image.
        image.performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://ads.example/click/pause-" + VID, browser.getDataString());
        assertEquals(View.GONE, image.getVisibility());
    }

    @Test
    public void preRollAdClickOpensItsPageAndCountsIt() throws Exception {
        playUntil("adbegin:0");
        // Clicking the pre-roll's more area opens that ad's page and must lead to a stat request
        // for ad 0 in the service log.
        host.view(R.id.layout_ad_more).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://ads.example/click/" + VID + "-0", browser.getDataString());
        idleUntil(() -> {
            // serviceLog throws checked exceptions, which the condition lambda cannot pass on, so
            // a failure counts as not yet.
            try {
                return TestSupport.serviceLog().contains("/stat/cum?ad=" + VID + "-0");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void screenFollowsOrientationSizeAndVolume() throws Exception {
        playUntil("start");
        // Waits until layout gives a 16:9 box: with a width of 1080 the height must be 1080 * 9 /
        // 16 = 607 in integer division.
        idleUntil(() -> host.root.getWidth() > 0 && host.root.getHeight() == host.root.getWidth() * 9 / 16);
        host.view(R.id.btn_player_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.getRequestedOrientation());
        // onResume registers a sensor listener, which onDestroy at the end must remove.
        host.player.onResume();
        ShadowSensorManager sensors = shadowOf((SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE));
        assertFalse(sensors.getListeners().isEmpty());

        // With orientation use turned off, goFullScreen and goSmallScreen still switch the mode,
        // and full screen shows the small-screen icon.
        host.player.setUseOrientation(false);
        host.player.goFullScreen();
        assertTrue(host.player.isFullScreen());
        assertEquals(R.drawable.icon_smallscreen, drawableOf(R.id.btn_player_fullscreen));
        host.player.goSmallScreen();
        assertFalse(host.player.isFullScreen());

        AudioManager audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The broadcast tells the player the volume is now 5; muting then sets 0 and shows the off
        // icon, and a second tap restores exactly 5.
        host.activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        host.view(R.id.btn_ad_audio_vol).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ad_icon_volume_off, drawableOf(R.id.btn_ad_audio_vol));
        host.view(R.id.btn_ad_audio_vol).performClick();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        host.view(R.id.btn_player_back).performClick();
        assertTrue(host.activity.isFinishing());
        host.player.onDestroy();
        assertTrue(sensors.getListeners().isEmpty());
    }
}
