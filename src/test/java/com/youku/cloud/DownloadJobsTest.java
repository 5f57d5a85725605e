/*
 * Robolectric tests that drive DownLoadDelegate against the local service started by
 * TestSupport.startService, and check its listener callbacks, the files it writes and the records
 * it saves. Each callback becomes a short string in a Recorder, and every test waits for an
 * expected string with idleUntil before asserting. The cases cover a full download, refusal of
 * banned and paid videos, playing only finished downloads, start, stop, retry and delete, the
 * commands refused in each state, the stream chosen when the asked definition is missing, and the
 * playlist written by DownLoadTaskWrapper.
 */
package com.youku.cloud;

import static com.youku.cloud.TestSupport.BANNED_VID;
import static com.youku.cloud.TestSupport.PAID_VID;
import static com.youku.cloud.TestSupport.PRIVATE_VID;
import static com.youku.cloud.TestSupport.VID;
import static com.youku.cloud.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.youku.cloud.download.DownLoadDelegate;
import com.youku.cloud.download.DownLoadInfoGettor;
import com.youku.cloud.download.DownLoadTaskWrapper;
import com.youku.cloud.player.VideoDefinition;
import com.youku.download.DownInfo;
import com.youku.download.DownLoaderListener;
import com.youku.download.InnerDownInfo;
import com.youku.download.InnerDownItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    /**
     * Used where a download must stay prepared without starting, or be stopped while it runs; its
     * finished size is expected to be 100000 bytes.
     */
    private static final String SLOW_VID = "XNTAwMDAwMA";

    private final Recorder events = new Recorder();
    private DownLoadDelegate downloads;

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
        downloads = new DownLoadDelegate();
        downloads.setDownLoaderListener(events);
    }

    /**
     * Callbacks may arrive on threads other than the test thread while idleUntil keeps reading the
     * list, so it is a copy-on-write list that readers can iterate without locks.
     */
    private static class Recorder implements DownLoaderListener {
        final List<String> list = new CopyOnWriteArrayList<>();

        boolean has(String event) {
            return list.contains(event);
        }

        long count(String event) {
            return list.stream().filter(event::equals).count();
        }

        public void onPrepared(String vid, long totalByte, int totalSec, int videoQuality) {
            list.add("prepared:" + vid);
        }

        public void onStart(String vid) {
            list.add("start:" + vid);
        }

        public void onProgress(String vid, double progress, double speed) {
            // Only the fraction is kept, so progress steps can be compared exactly: with segments
            // of 24000 and 16000 bytes, the first step 0.6 matches 24000 / 40000.
            list.add("progress:" + progress);
        }

        public void onFinshed(String vid) {
            list.add("finished:" + vid);
        }

        public void onTimeout(String vid) {
            list.add("timeout:" + vid);
        }

        public void onError(String vid, int errorcode, Exception e) {
            // Only the code is kept, so a test can wait for a value such as -108 without knowing
            // the vid or the exception.
            list.add("error:" + errorcode);
        }

        public void onCancelled(String vid) {
            list.add("cancelled:" + vid);
        }

        public void onDelete(String vid) {
            list.add("delete:" + vid);
        }
    }

    /**
     * Per-video folder under the delegate's save path; segments are stored in it under their index
     * and the playlist as play.m3u8.
     */
    private File folder(String vid) {
        return new File(downloads.getSaveAbsolutePath(), vid);
    }

    @Test
    public void downloadsSegmentsPlaylistAndRecord() throws Exception {
        // Nothing calls startDownLoad here, so the download is expected to start on its own once
        // prepared and run through to finished.
        assertTrue(downloads.addNewDownLoad(VID, "", "demo", VideoDefinition.VIDEO_STANDARD));
        idleUntil(() -> events.has("finished:" + VID));
        assertEquals(Arrays.asList("prepared:" + VID, "start:" + VID, "progress:0.6", "progress:1.0", "finished:" + VID), events.list);
        assertEquals(24000, new File(folder(VID), "0").length());
        assertEquals(16000, new File(folder(VID), "1").length());
        String playlist = new String(Files.readAllBytes(new File(folder(VID), "play.m3u8").toPath()));
        // The playlist names each segment by its absolute path inside the folder, with CRLF line
        // ends; EXTINF 3 and 2 add up to the saved total of 5 seconds.
        assertTrue(playlist, playlist.contains("#EXTINF:3\r\n" + folder(VID) + "/0\r\n#EXTINF:2\r\n" + folder(VID) + "/1\r\n"));
        InnerDownInfo saved = DownLoadInfoGettor.getLocalDownloadInfo(VID);
        assertTrue(saved.isDone());
        assertEquals(5, saved.getTotalSec());
        assertTrue(saved.getDownLoadItems().get(0).getUrl().contains("/flvhd/"));

        // A private video added with its password goes through the same path and must also reach
        // finished.
        assertTrue(downloads.addNewPrivateDownLoad(PRIVATE_VID, "secret", false, "private", VideoDefinition.VIDEO_STANDARD));
        idleUntil(() -> events.has("finished:" + PRIVATE_VID));
    }

    @Test
    public void refusesBannedAndPaidVideos() throws Exception {
        downloads.addNewDownLoad(BANNED_VID, "", "banned", VideoDefinition.VIDEO_STANDARD);
        idleUntil(() -> events.has("error:-108"));
        downloads.addNewDownLoad(PAID_VID, "", "paid", VideoDefinition.VIDEO_STANDARD);
        idleUntil(() -> events.has("error:-100"));
        // Neither refusal may start a transfer, so no start event of any kind is allowed.
        assertFalse(events.list.toString(), events.list.stream().anyMatch(e -> e.startsWith("start")));
    }

    @Test
    public void playsAFinishedDownloadOnly() throws Exception {
        // Left unstarted, SLOW_VID has a saved record but is not done, which is the case
        // playLocalVideo must refuse alongside a vid never downloaded.
        downloads.setStartWhenPrepared(false);
        downloads.addNewDownLoad(SLOW_VID, "", "slow", VideoDefinition.VIDEO_STANDARD);
        idleUntil(() -> events.has("prepared:" + SLOW_VID));
        downloads.setStartWhenPrepared(true);
        downloads.addNewDownLoad(VID, "", "demo", VideoDefinition.VIDEO_STANDARD);
        idleUntil(() -> events.has("finished:" + VID));

        TestSupport.Host host = new TestSupport.Host();
        host.player.playLocalVideo("XNEVERDOWNLOADED");
        host.player.playLocalVideo(SLOW_VID);
        // Both refusals are checked without waiting, and an unfinished download gets the same 3004
        // code as one never added.
        assertEquals("[error:3004, error:3004]", host.events.list.toString());
        host.events.list.clear();
        host.player.playLocalVideo(VID);
        host.createSurface();
        idleUntil(() -> host.events.has("prepared"));
        host.playToEnd();
        // onVideoInfoGetted and onPrepared come from two threads, in either order
        assertEquals("[prepared, videoinfo]", host.events.list.subList(0, 2).stream().sorted().collect(Collectors.toList()).toString());
        // Local playback is expected to play no ads: after prepare come start, a position every
        // 1000 ms up to the 5000 ms length, and complete.
        assertEquals("[start, pos:0, pos:1000, pos:2000, pos:3000, pos:4000, pos:5000, complete]",
                host.events.list.subList(2, host.events.list.size()).toString());
    }

    @Test
    public void startsStopsRetriesAndDeletes() throws Exception {
        downloads.setStartWhenPrepared(false);
        downloads.addNewDownLoad(SLOW_VID, "", "slow", VideoDefinition.VIDEO_STANDARD);
        idleUntil(() -> events.has("prepared:" + SLOW_VID));
        assertTrue(downloads.startDownLoad(SLOW_VID));
        idleUntil(() -> events.has("start:" + SLOW_VID));
        // Stop is used only after the start event has arrived, and it is reported through
        // onCancelled.
        assertTrue(downloads.stopDownLoad(SLOW_VID));
        idleUntil(() -> events.has("cancelled:" + SLOW_VID));
        downloads.setStartWhenPrepared(true);
        // Retry after a cancel reuses the existing record: the delegate still lists one download
        // afterwards.
        assertTrue(downloads.retryDownLoad(SLOW_VID));
        idleUntil(() -> events.has("finished:" + SLOW_VID));
        assertEquals(1, downloads.getDownInfos().size());

        // A second delegate reads the saved records, so it sees the finished download and its
        // 100000 bytes.
        DownLoadDelegate reloaded = new DownLoadDelegate();
        reloaded.setDownLoaderListener(events);
        DownInfo record = reloaded.getDownInfoByVid(SLOW_VID);
        assertTrue(record.isDone());
        assertEquals(100000, record.getTotalByte());
        // Delete is expected to report onDelete and to remove the folder, the listed record and
        // the locally saved info in one call.
        assertTrue(reloaded.deleteDownLoad(SLOW_VID));
        assertTrue(events.has("delete:" + SLOW_VID));
        assertFalse(folder(SLOW_VID).exists());
        assertTrue(reloaded.getDownInfos().isEmpty());
        assertNull(DownLoadInfoGettor.getLocalDownloadInfo(SLOW_VID));
    }

    @Test
    public void operatingBlocksCommandsUntilTheTaskAnswers() throws Exception {
        assertFalse(downloads.startDownLoad("XNOSUCHDOWNLOAD"));
        assertFalse(downloads.deleteDownLoad("XNOSUCHDOWNLOAD"));
        downloads.setStartWhenPrepared(false);
        assertTrue(downloads.addNewDownLoad(SLOW_VID, "", "slow", VideoDefinition.VIDEO_STANDARD));
        // Adding the same vid twice is refused even before it is prepared.
        assertFalse(downloads.addNewDownLoad(SLOW_VID, "", "slow", VideoDefinition.VIDEO_STANDARD));
        idleUntil(() -> events.has("prepared:" + SLOW_VID));
        // Stop is refused while the download is prepared but not started.
        assertFalse(downloads.stopDownLoad(SLOW_VID));
        assertTrue(downloads.startDownLoad(SLOW_VID));
        // After an accepted start and before its start event arrives, every further command on the
        // vid is refused.
        assertFalse(downloads.startDownLoad(SLOW_VID));
        assertFalse(downloads.stopDownLoad(SLOW_VID));
        assertFalse(downloads.retryDownLoad(SLOW_VID));
        idleUntil(() -> events.has("start:" + SLOW_VID));
        // Once started, another start is refused but stop is accepted.
        assertFalse(downloads.startDownLoad(SLOW_VID));
        assertTrue(downloads.stopDownLoad(SLOW_VID));
        idleUntil(() -> events.has("cancelled:" + SLOW_VID));
    }

    @Test
    public void takesTheLastStreamWhenNoneMatchesTheDefinition() throws Exception {
        downloads.setStartWhenPrepared(false);
        // VIDEO_HD2 is asked for; the saved quality is expected to be HD and the second item's URL
        // to come from the mp4hd stream.
        downloads.addNewDownLoad(VID, "", "demo", VideoDefinition.VIDEO_HD2);
        idleUntil(() -> events.has("prepared:" + VID));
        InnerDownInfo saved = DownLoadInfoGettor.getLocalDownloadInfo(VID);
        assertEquals(VideoDefinition.toInt(VideoDefinition.VIDEO_HD), saved.getVideoQuality());
        assertTrue(saved.getDownLoadItems().get(1).getUrl().endsWith("/mp4hd/1.ts"));
    }

    @Test
    public void playlistListsItemsInIndexOrderWithTheirTotal() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "m3u8/");
        InnerDownInfo info = new InnerDownInfo();
        info.setFileAbsPath(dir.getPath() + "/");
        InnerDownItem second = new InnerDownItem();
        second.setInx(1);
        second.setIntSeconds(2);
        second.setFileName("b");
        InnerDownItem first = new InnerDownItem();
        first.setInx(0);
        first.setIntSeconds(3);
        first.setFileName("a");
        // Items are given out of index order; the playlist must list them by inx, a before b.
        info.setDownLoadItems(Arrays.asList(second, first));
        DownLoadTaskWrapper wrapper = new DownLoadTaskWrapper();
        wrapper.init(info);
        // genrateM3U8 returns the items' total seconds, 3 + 2 = 5, which also appears as
        // EXT-X-TARGETDURATION; entries use the bare file names set here.
        assertEquals(5, wrapper.genrateM3U8());
        assertEquals("#PLSEXTM3U\r\n#EXT-X-TARGETDURATION:5\r\n#EXT-X-VERSION:2\r\n#EXT-X-DISCONTINUITY\r\n"
                        + "#EXTINF:3\r\na\r\n#EXTINF:2\r\nb\r\n#EXT-X-ENDLIST",
                new String(Files.readAllBytes(new File(dir, "play.m3u8").toPath())));
    }
}
