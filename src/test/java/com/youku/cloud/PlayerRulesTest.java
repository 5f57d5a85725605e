/*
 * Robolectric tests of player rules that need little or no service: how VideoInfoGettor.makeM3u8
 * picks a stream and places ads, how UrlContainer signs URLs and asks for ads, which start codes
 * VVTrack logs, and how PlayerCustomInfoManager corrects the clock offset.
 * UrlContainer.CUSTOMTIMESTAMP is static and two tests change it, so tearDown puts it back to 0
 * after every test.
 */
package com.youku.cloud;

import static com.youku.cloud.TestSupport.PRIVATE_VID;
import static com.youku.cloud.TestSupport.VID;
import static com.youku.cloud.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.youku.cloud.base.MediaPlayerDelegate;
import com.youku.cloud.base.PlayerCustomInfoManager;
import com.youku.cloud.base.RequestVideoParams;
import com.youku.cloud.base.UrlContainer;
import com.youku.cloud.base.VVTrack;
import com.youku.cloud.base.VideoInfoGettor;
import com.youku.cloud.module.AdvInfo;
import com.youku.cloud.module.CustomInfo;
import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.player.YoukuProfile;
import com.youku.cloud.utils.IPlayerCustomCallback;
import com.youku.cloud.utils.StringUtils;
import com.youku.upsplayer.module.VideoInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    /**
     * Three streams for makeM3u8: 3gphd with one 1 s segment, flvhd with segments of 3 s and 2 s,
     * and mp4hd with one 4 s segment; fastjson reads the single-quoted keys and strings.
     */
    private static final String STREAMS = "{video:{encodeid:'v1',title:'t'},stream:["
            + "{stream_type:'3gphd',logo:'watermark',milliseconds_video:1000,size:1,segs:[{cdn_url:'http://c/0',size:1,total_milliseconds_video:1000}]},"
            + "{stream_type:'flvhd',logo:'watermark',milliseconds_video:5000,size:30,segs:[{cdn_url:'http://a/0',size:10,total_milliseconds_video:3000},"
            + "{cdn_url:'http://a/1',size:20,total_milliseconds_video:2000}]},"
            + "{stream_type:'mp4hd',logo:'none',milliseconds_video:4000,size:40,segs:[{cdn_url:'http://b/0',size:40,total_milliseconds_video:4000}]}]}";

    @After
    public void tearDown() {
        UrlContainer.CUSTOMTIMESTAMP = 0;
    }

    /**
     * Sets the definition on params before building; params is reused across calls, so its
     * videoInfo reflects the latest call.
     */
    private static String m3u8(String adv, String streams, VideoDefinition definition, RequestVideoParams params) {
        params.videoDefinition = definition;
        return VideoInfoGettor.makeM3u8(adv == null ? null : JSON.parseObject(adv, AdvInfo.class),
                JSON.parseObject(streams, VideoInfo.class), params);
    }

    @Test
    public void playlistTakesTheMatchingStreamElseTheLastAndSkips3gphd() {
        RequestVideoParams params = new RequestVideoParams();
        // VIDEO_STANDARD takes flvhd: each segment's total_milliseconds_video becomes its EXTINF
        // in seconds, 3000 to 3 and 2000 to 2, and the stream's 5000 ms becomes target duration 5.
        assertEquals("#PLSEXTM3U\n#EXT-X-TARGETDURATION:5\n#EXT-X-VERSION:2\n#EXT-X-DISCONTINUITY\n"
                + "#EXTINF:3\nhttp://a/0\n#EXTINF:2\nhttp://a/1\n#EXT-X-ENDLIST\n", m3u8(null, STREAMS, VideoDefinition.VIDEO_STANDARD, params));
        assertTrue(params.videoInfo.haslogo);
        // 3gphd is not offered as a definition, so only standard and HD are listed.
        assertEquals(Arrays.asList(VideoDefinition.VIDEO_STANDARD, VideoDefinition.VIDEO_HD), params.videoInfo.supportVideoDefinitions);

        // No stream matches VIDEO_HD2, so the last stream, mp4hd, is used: definition HD, logo
        // none gives haslogo false, and duration 4000 ms.
        assertTrue(m3u8(null, STREAMS, VideoDefinition.VIDEO_HD2, params).contains("#EXTINF:4\nhttp://b/0\n"));
        assertEquals(VideoDefinition.VIDEO_HD, params.videoInfo.videoDefinition);
        assertFalse(params.videoInfo.haslogo);
        assertEquals(4000, params.videoInfo.duration);
    }

    @Test
    public void playlistPutsPlayableAdsFirstAndNeedsSomethingToPlay() {
        RequestVideoParams params = new RequestVideoParams();
        // Of the three ads only the first reaches the playlist, its padded address trimmed and
        // tagged PRE_AD with length 2; the second has VT 2 and the third an empty address.
        String ads = "{VAL:[{RS:' http://ad/0 ',AL:2,VT:'1'},{RS:'http://ad/1',AL:3,VT:'2'},{RS:'',AL:4,VT:'1'}]}";
        assertTrue(m3u8(ads, STREAMS, VideoDefinition.VIDEO_STANDARD, params)
                .contains("#EXT-X-DISCONTINUITY\n#EXTINF:2 PRE_AD\nhttp://ad/0\n#EXTINF:3\nhttp://a/0\n"));
        String noSegments = "{stream:[{stream_type:'flvhd',logo:'watermark',milliseconds_video:0,size:0}]}";
        // A stream without segments and no ads gives an empty string; with ads it gives a playlist
        // of the ad alone with target duration 0.
        assertEquals("", m3u8(null, noSegments, VideoDefinition.VIDEO_STANDARD, params));
        assertEquals("#PLSEXTM3U\n#EXT-X-TARGETDURATION:0\n#EXT-X-VERSION:2\n#EXT-X-DISCONTINUITY\n#EXTINF:2 PRE_AD\nhttp://ad/0\n#EXT-X-ENDLIST\n",
                m3u8(ads, noSegments, VideoDefinition.VIDEO_STANDARD, params));
        assertEquals("", m3u8(null, "{stream:[{stream_type:'flvhd',segs:[]}]}", VideoDefinition.VIDEO_STANDARD, params));
    }

    @Test
    public void requestsAreSignedWithTheirTime() {
        // The signed path carries _t_ and _s_, where _s_ is the md5 of method, path, that time and
        // YOUKU_SECRET joined by colons.
        Matcher signed = Pattern.compile("/adv\\?_t_=(\\d+)&e=md5&_s_=(\\w+)").matcher(UrlContainer.getSignedParameter("GET", "/adv"));
        assertTrue(signed.matches());
        assertEquals(StringUtils.md5("GET:/adv:" + signed.group(1) + ":" + UrlContainer.YOUKU_SECRET), signed.group(2));

        YoukuProfile.CLIENT_SECRET = "secret";
        // The embsig time is the current time in seconds plus CUSTOMTIMESTAMP: at T seconds it
        // must lie within 5 of T + 1000, and its hash is the md5 of vid, time and client secret
        // joined by underscores.
        UrlContainer.CUSTOMTIMESTAMP = 1000;
        Matcher embsig = Pattern.compile(".*&video_id=v1&embsig=1_(\\d+)_(\\w+)&ckey=").matcher(UrlContainer.getPlayerCustomInfoURL("v1"));
        assertTrue(embsig.matches());
        long time = Long.parseLong(embsig.group(1));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 + 1000 - time) < 5);
        assertEquals(StringUtils.md5("v1_" + time + "_secret"), embsig.group(2));
    }

    @Test
    public void adUrlAsksTheQualityOnlyForPreRollAds() {
        String preRoll = UrlContainer.getVideoAdv("atm1", "v1", VideoDefinition.VIDEO_HD2, true, 7);
        assertTrue(preRoll, preRoll.startsWith(UrlContainer.OFFICIAL_YOUKU_AD_DOMAIN + "/adv?_t_="));
        // At position 7 with the flag true, rst stays flv even for HD2, while dq follows the
        // definition: hd2, then mp4 for HD and flv for standard.
        for (String part : new String[]{"&vid=v1&site=1&position=7&is_fullscreen=1&", "&rst=flv&noqt=0&dq=hd2&version=1.0&", "&atm=atm1&"}) {
            assertTrue(part, preRoll.contains(part));
        }
        assertTrue(UrlContainer.getVideoAdv("a", "v1", VideoDefinition.VIDEO_HD, false, 7).contains("&dq=mp4&"));
        assertTrue(UrlContainer.getVideoAdv("a", "v1", VideoDefinition.VIDEO_STANDARD, false, 7).contains("&dq=flv&"));
        // At position 10 with no definition, rst is empty and no dq is sent.
        String pause = UrlContainer.getVideoAdv("a", "v1", null, false, 10);
        assertTrue(pause, pause.contains("&rst=&noqt=0&version=1.0&"));
    }

    /**
     * Collects play_codes from UTAnalytics log lines with eventid 12002, in log order.
     */
    private static List<String> startCodes() {
        List<String> codes = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UTAnalytics")) {
            Matcher m = Pattern.compile("eventid=12002.*play_codes=(-?\\d+)").matcher(item.msg);
            if (m.find()) {
                codes.add(m.group(1));
            }
        }
        return codes;
    }

    @Test
    public void vvTrackReportsEachStateOnceAndOnlyMovesForward() {
        MediaPlayerDelegate delegate = new MediaPlayerDelegate();
        VVTrack requesting = new VVTrack("v1", delegate);
        // While requesting, a user return reports -998 and a second return reports nothing.
        requesting.onAdStart();
        requesting.onUserReturn();
        requesting.onUserReturn();

        VVTrack preparing = new VVTrack("v1", delegate);
        // After video info arrives, a user return reports -997.
        preparing.onVideoInfoGet(null, null);
        preparing.onUserReturn();

        VVTrack inAd = new VVTrack("v1", delegate);
        inAd.onVideoInfoGet(null, null);
        inAd.onAdStart();
        // After an ad start, error -996 is reported as -996.
        inAd.onError(-996);

        VVTrack playing = new VVTrack("v1", delegate);
        playing.onVideoInfoGet(null, null);
        // Once playing, start reports 200 only once; the user return and error -996 that follow
        // report nothing, while error -100 reports -100.
        playing.onStart();
        playing.onStart();
        playing.onUserReturn();
        playing.onError(-996);
        playing.onError(-100);
        assertEquals(Arrays.asList("-998", "-997", "-996", "200", "-100"), startCodes());
    }

    @Test
    public void customInfoCorrectsTheClockAndSignsAgain() throws Exception {
        TestSupport.startService();
        // An offset of -100000 puts the signing clock far off; the manager is expected to bring it
        // back within 300 s and ask once more, so two requests for VID are logged.
        UrlContainer.CUSTOMTIMESTAMP = -100000;
        List<CustomInfo> answers = new ArrayList<>();
        IPlayerCustomCallback callback = new IPlayerCustomCallback() {
            public void onSuccess(CustomInfo customInfo) {
                answers.add(customInfo);
            }

            public void onFailed() {
            }
        };
        // Counted before the call so that only the increase is compared; each logged request adds
        // one piece to the split.
        int asked = TestSupport.serviceLog().split("video_id=" + VID).length;
        new PlayerCustomInfoManager().getPlayerCustomInfo(VID, callback);
        idleUntil(() -> answers.size() == 1);
        assertTrue(String.valueOf(UrlContainer.CUSTOMTIMESTAMP), Math.abs(UrlContainer.CUSTOMTIMESTAMP) < 300);
        assertEquals(asked + 2, TestSupport.serviceLog().split("video_id=" + VID).length);

        // a second call before the first is answered: each gets the answer for its own vid
        List<CustomInfo> others = new ArrayList<>();
        PlayerCustomInfoManager manager = new PlayerCustomInfoManager();
        // Two calls on one manager before either answers: VID gets only one more request this
        // time, and each callback must get the atm for its own vid.
        manager.getPlayerCustomInfo(VID, callback);
        manager.getPlayerCustomInfo(PRIVATE_VID, new IPlayerCustomCallback() {
            public void onSuccess(CustomInfo customInfo) {
                others.add(customInfo);
            }

            public void onFailed() {
            }
        });
        idleUntil(() -> answers.size() + others.size() == 3);
        assertEquals(asked + 3, TestSupport.serviceLog().split("video_id=" + VID).length);
        assertEquals("atm-" + VID, answers.get(1).getAtm());
        assertEquals("atm-" + PRIVATE_VID, others.get(0).getAtm());
    }
}
