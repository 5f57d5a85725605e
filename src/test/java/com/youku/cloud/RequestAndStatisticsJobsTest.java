/*
 * Runs three Robolectric checks against the local HTTP service that TestSupport starts: a
 * video-info request, a cloud-info check, and a full playback with its statistics. The first two
 * give the code listeners that append short strings to the events list. They then let
 * TestSupport.idleUntil idle the main looper until enough strings have arrived, and compare the
 * whole list, so both content and order count. The playback check drives a TestSupport.Host to the
 * end, then searches the service's request log and the UTAnalytics log lines for the expected
 * hits.
 */
package com.youku.cloud;

import static com.youku.cloud.TestSupport.BANNED_VID;
import static com.youku.cloud.TestSupport.VID;
import static com.youku.cloud.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.youku.cloud.base.VideoInfoGettor;
import com.youku.cloud.base.VideoInfoRequest;
import com.youku.cloud.base.VideoRequestListener;
import com.youku.cloud.module.AdvInfo;
import com.youku.cloud.module.CustomInfo;
import com.youku.cloud.module.PlayerErrorInfo;
import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.utils.http.async.IResponseHandler;
import com.youku.upsplayer.data.ConnectStat;
import com.youku.upsplayer.module.VideoInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RequestAndStatisticsJobsTest {

    /**
     * A CopyOnWriteArrayList, so callbacks appending on other threads never clash with the test
     * thread reading it. JUnit builds a new test instance for each test method, so each test
     * starts with an empty list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Reuses the service when port 80 already answers, so the service stays up across tests
        // and its log keeps growing.
        TestSupport.startService();
    }

    /**
     * Builds a standard-definition request for the vid. Its listener records each callback as
     * "kind:code", adding the video title for video info and the number of VAL entries for ad
     * info.
     */
    private VideoInfoRequest request(String vid) {
        VideoInfoRequest request = new VideoInfoRequest();
        request.vid = vid;
        request.videoDefinition = VideoDefinition.VIDEO_STANDARD;
        request.setVideoRequestListener(new VideoRequestListener() {
            public void onVideoInfo(VideoInfo videoInfo, ConnectStat connectStat, int errorCode, PlayerErrorInfo playerErrorInfo) {
                events.add("video:" + errorCode + ":" + videoInfo.getVideo().title);
            }

            public void onCustomInfo(CustomInfo customInfo, int errorCode, PlayerErrorInfo playerErrorInfo) {
                events.add("custom:" + errorCode);
            }

            public void onAdvInfo(AdvInfo advInfo) {
                events.add("ads:" + advInfo.VAL.size());
            }
        });
        return request;
    }

    @Test
    public void videoInfoRequestReportsCustomVideoAndAdInfo() throws Exception {
        request(VID).requestVideo();
        // Expects exactly custom info, then video info, then ad info with two entries; the title
        // literal must match the service's answer character for character.
        idleUntil(() -> events.size() == 3);
        assertEquals("[custom:200, video:200:示例视频, ads:2]", events.toString());

        events.clear();
        request(BANNED_VID).requestVideo();
        // The banned id should stop after the custom callback with code 3002. The extra half
        // second and idle give any later video or ad callback time to land, so the assertion also
        // shows that none came.
        idleUntil(() -> events.size() == 1);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[custom:3002]", events.toString());
    }

    @Test
    public void cloudInfoCheckIsSignedAndAnswered() throws Exception {
        // The handler writes each lifecycle step into events; success adds the status and raw
        // body, so the body can be compared as text.
        VideoInfoGettor.getCloudInfo(VID, "", new IResponseHandler() {
            public void onStart() {
                events.add("start");
            }

            public void onSuccess(int statusCode, Map<String, List<String>> headers, String responseString) {
                events.add(statusCode + " " + responseString);
            }

            public void onFailure(int statusCode, Map<String, List<String>> headers, String responseString, Throwable throwable) {
                events.add("failure " + statusCode);
            }

            public void onTimeout() {
                events.add("timeout");
            }

            public void onFinished() {
                events.add("finished");
            }
        });
        idleUntil(() -> events.contains("finished"));
        // Passes only when the order is start, then a 200 with this exact JSON body, then
        // finished, with no failure or timeout between. The body must report the vid as existing
        // and its ckey as valid.
        assertEquals("[start, 200 {\"vid\":\"" + VID + "\",\"exists\":true,\"ckey_valid\":true}, finished]", events.toString());
    }

    @Test
    public void playbackSendsItsStatisticsAndConsumesTheTokenOnce() throws Exception {
        // Marks how long the shared log already is, so only requests made by this playback are
        // checked below.
        int before = TestSupport.serviceLog().length();
        TestSupport.Host host = new TestSupport.Host();
        host.player.playYoukuVideo(VID);
        host.createSurface();
        // The player is given the vid before the surface exists, and the test waits for onPrepared
        // before it advances the clock.
        idleUntil(() -> host.events.has("prepared"));
        host.playToEnd();
        // The beats.gif request is the last thing awaited; a failed log fetch counts as not yet,
        // and the loop tries again.
        idleUntil(() -> {
            try {
                return TestSupport.serviceLog().contains("/yt/youkuclb.beats.gif");
            } catch (Exception e) {
                return false;
            }
        });
        String log = TestSupport.serviceLog().substring(before);
        // Each string must appear somewhere in this test's slice of the log, in any order: three
        // mlog steps, four /stat paths and a vid/cf pair.
        for (String hit : new String[]{"/mlog?v=1&step=1&position=7&code=100", "/mlog?v=1&step=2&position=7&code=200",
                "/mlog?v=1&step=3&position=7&code=300", "/stat/sus?ad=" + VID + "-0", "/stat/vc?ad=" + VID + "-1",
                "/stat/su?ad=" + VID + "-0", "/stat/sue?ad=" + VID + "-1", "vid=" + VID + "&cf=0"}) {
            assertTrue(hit, log.contains(hit));
        }
        // Counts occurrences as parts minus one: "a/players/consume.jsonb/players/consume.jsonc"
        // splits into three parts, which means two hits. split drops trailing empty parts, so a
        // match at the very end of the text would not be counted.
        assertEquals(1, log.split("/players/consume.json").length - 1);

        // Joins every message logged under the UTAnalytics tag; each eventid and its key are
        // searched across the whole text, not within one hit.
        String hits = ShadowLog.getLogsForTag("UTAnalytics").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
        assertTrue(hits, hits.contains("eventid=19999"));
        assertTrue(hits, hits.contains("eventid=12002") && hits.contains("play_codes=200"));
        assertTrue(hits, hits.contains("eventid=12003") && hits.contains("complete=1"));
    }
}
