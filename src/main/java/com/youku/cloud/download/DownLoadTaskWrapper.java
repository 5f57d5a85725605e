/*
 * Prepares and runs the download of one video, then writes a local playlist for the downloaded
 * segments. prepare() asks DownLoadInfoGettor for the stream info, and the callback hands it to
 * setInfo, which picks a stream, fills the shared InnerDownInfo with one item per segment and
 * marks the wrapper prepared. start() then runs a DownLoadTask whose callbacks, through
 * taskListener, keep isstop current and pass every event on to the outside listener. setListener
 * must be called before prepare or start, because every path reports through that listener.
 */
package com.youku.cloud.download;

import android.text.TextUtils;
import android.util.Log;

import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.cloud.base.RequestVideoParams;
import com.youku.cloud.base.Track;
import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.utils.Logger;
import com.youku.cloud.utils.ValidateUtil;
import com.youku.download.DownInfoException;
import com.youku.download.DownLoadTask;
import com.youku.download.DownLoadTaskListener;
import com.youku.download.IDownLoadTaskWrapper;
import com.youku.download.InnerDownInfo;
import com.youku.download.InnerDownItem;
import com.youku.upsplayer.module.AntiTheftChainUtLogType;
import com.youku.upsplayer.module.Segs;
import com.youku.upsplayer.module.Stream;
import com.youku.upsplayer.module.UtAntiTheaftBean;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.upsplayer.util.AntiTheftChainUtUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class DownLoadTaskWrapper extends IDownLoadTaskWrapper {
    private DownLoadTask task;

    /**
     * True until the running task reports onStart, and set back to true by each task callback that
     * ends the task, so start() and retry() only act while no task runs.
     */
    private boolean isstop = true;
    private InnerDownInfo downLoadInfo;
    private boolean isprepared = false;
    private boolean hasSendUtlog = false;
    private UtAntiTheaftBean utAntiTheaftBean;
    private DownLoadTaskListener listener;
    /**
     * Set by stop() and forceStop() so that stream info arriving later is reported as a
     * cancellation instead of preparing the download.
     */
    private boolean msgStop = false;

    @Override
    public void init(InnerDownInfo innerDownInfo) {
        // Creates the directory at the info's absolute path if it is missing, because segment
        // files and play.m3u8 are written under that path.
        downLoadInfo = innerDownInfo;
        String filepath = downLoadInfo.getFileAbsPath();
        File f = new File(filepath);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * The request is asynchronous: isprepared becomes true only later, inside setInfo, and a
     * failed lookup goes to the listener's onError with the gettor's code.
     */
    public void prepare() {
        msgStop = false;
        DownLoadInfoGettor dGettor = new DownLoadInfoGettor();
        RequestVideoParams params = new RequestVideoParams();
        params.vid = downLoadInfo.getVid();
        params.password = downLoadInfo.getPassword();
        params.videoDefinition = VideoDefinition.fromInt(downLoadInfo.getVideoQuality());

        dGettor.getVideoDownLoadInfo(params, new DownLoadInfoListener() {
            @Override
            public void onInfoGet(VideoInfo videoUrlInfo, UtAntiTheaftBean utMsg) {
                // A stop issued while the lookup was in flight wins: the flag is cleared and
                // onCancelled is sent, so the info is dropped and the wrapper stays unprepared.
                if (msgStop) {
                    msgStop = false;
                    listener.onCancelled(downLoadInfo.getVid());
                } else {
                    utAntiTheaftBean = utMsg;
                    setInfo(downLoadInfo.getVid(), downLoadInfo.getName(),
                            VideoDefinition.fromInt(downLoadInfo.getVideoQuality()), videoUrlInfo);
                }
            }

            @Override
            public void onError(int error, String msg) {
                DownInfoException ex = new DownInfoException(msg);
                listener.onError(downLoadInfo.getVid(), error, ex);
            }
        });

    }

    /**
     * A fresh DownLoadTask is built for each run from the same downLoadInfo. The download-start
     * log goes out at most once per wrapper, guarded by hasSendUtlog. When the wrapper is
     * unprepared, this calls retry() and returns true even if retry did nothing. It returns false
     * only when prepared and a task is still running.
     */
    public boolean start() {
        Log.e("dservice", "start");
        if (isstop && isprepared) {
            task = new DownLoadTask(downLoadInfo);
            task.setTaskListener(taskListener);
            task.execute();
            if (!hasSendUtlog && utAntiTheaftBean != null) {
                AntiTheftChainUtUtil.utlogbyAppKey(AntiTheftChainClientType.External,
                        AntiTheftChainUtLogType.DOWNLOADSTART, utAntiTheaftBean, "YOUR_APP_KEY");
                hasSendUtlog = true;
            }
            return true;
        }
        if (!isprepared) {
            retry();
            return true;
        }
        return false;
    }

    /**
     * Does nothing while a task is running. Otherwise it drops the old task and the prepared
     * state, then asks for fresh stream info.
     */
    public boolean retry() {
        Log.e("dservice", "retry");
        if (isstop) {
            task = null;
            isprepared = false;
            prepare();
            return true;
        }

        return false;
    }

    /**
     * Only flags the running task as stopped and leaves it to end itself. It returns false when no
     * task has started, yet msgStop is still set so a pending prepare is cancelled.
     */
    public boolean stop() {
        msgStop = true;
        if (!isstop && task != null) {
            task.setStoped(true); // 这里只通知状态
            return true;
        }
        return false;
    }
    /**
     * Unlike stop(), this flags the task whatever isstop says, as long as ValidateUtil accepts the
     * task.
     */
    public void forceStop() {
        msgStop = true;
        if (ValidateUtil.isValid(task)) {
            task.setStoped(true); // 这里只通知状态
        }
    }

    public void setListener(DownLoadTaskListener listener) {
        this.listener = listener;
    }

    private DownLoadTaskListener taskListener = new DownLoadTaskListener() {
        public void onUrlGone(String vid) {
            isstop = true;
            DownInfoException ex = new DownInfoException("下载地址过期，请重试");
            listener.onError(vid, -14, ex);
        }

        @Override
        public void onTimeout(String vid) {
            isstop = true;
            listener.onTimeout(vid);
        }

        @Override
        public void onStart(String vid) {
            isstop = false;
            listener.onStart(vid);
        }

        @Override
        public void onProgress(String vid, double size, double speed) {
            listener.onProgress(vid, size, speed);
        }

        @Override
        public void onPrepared(String vid) {

        }

        // Marks playback complete only for the last segment: with size 5, index 4 sends
        // playcomplete 1 and indexes 0 to 3 send 0.
        public void onIndexUpdate(String vid, int index, int size, long clb) {
            int playcomplete = 0;
            if (index == size - 1) {
                playcomplete = 1;
            }
            sendClb(playcomplete, clb);
        }

        @Override
        public void onFinshed(String vid) {
            isstop = true;
            listener.onFinshed(vid);
        }

        @Override
        public void onCancelled(String vid) {
            isstop = true;
            listener.onCancelled(vid);
        }

        @Override
        public void onError(String vid, int error, Exception ex) {
            isstop = true;
            listener.onError(vid, error, ex);
        }

    };


    /**
     * Error codes tell the failures apart: -12 for no video info, -11 when no usable segment list
     * is found, and -10 when some segment fails checkSeg.
     */
    private void setInfo(String vid, String name, VideoDefinition vDefinition, VideoInfo videoInfo) {
        if (videoInfo != null) {
            Segs[] segses = getItemSeg(vDefinition, videoInfo);
            if (ValidateUtil.isValid(segses)) {
                if (vSeg2DownInfo(vid, name, vDefinition, segses, videoInfo)) {
                    isprepared = true;
                    listener.onPrepared(vid);
                } else {
                    DownInfoException ex = new DownInfoException("分片信息不完整");
                    listener.onError(vid, -10, ex);
                }
            } else {
                DownInfoException ex = new DownInfoException("分片信息为空");
                listener.onError(vid, -11, ex);
            }
        } else {
            DownInfoException ex = new DownInfoException("视频信息为空");
            listener.onError(vid, -12, ex);
        }
    }

    /**
     * The title from the video info is used only when no valid name was passed in. The item list
     * already in the info is cleared and reused, or a new one is installed. On the first bad
     * segment this returns false with the items built so far still in the list and the totals left
     * unchanged.
     */
    private boolean vSeg2DownInfo(String vid, String name, VideoDefinition videoDefinition, Segs[] segses, VideoInfo videoUrlInfo) {
        String segUrl;
        if (ValidateUtil.isValid(name)) {
            downLoadInfo.setName(name);
        } else {
            if (ValidateUtil.isValid(videoUrlInfo.getVideo()) &&
                    ValidateUtil.isValid(videoUrlInfo.getVideo().title)) {
                downLoadInfo.setName(videoUrlInfo.getVideo().title);
            }
        }
        if (ValidateUtil.isValid(videoUrlInfo.getVideo()) && ValidateUtil.isValid(videoUrlInfo.getVideo().logo)) {
            downLoadInfo.setCoverImage(videoUrlInfo.getVideo().logo);
        }
        if (ValidateUtil.isValid(videoUrlInfo.getUps()) && ValidateUtil.isValid(videoUrlInfo.getUps().psid)) {
            downLoadInfo.setVvid(videoUrlInfo.getUps().psid);
        }
        List<InnerDownItem> items = new ArrayList<InnerDownItem>();
        if (downLoadInfo.getDownLoadItems() != null) {
            downLoadInfo.getDownLoadItems().clear();
            items = downLoadInfo.getDownLoadItems();
        } else {
            downLoadInfo.setDownLoadItems(items);
        }
        long tleng = 0;
        int tsec = 0;
        for (int i = 0; i < segses.length; i++) {
            Segs vSeg = segses[i];
            segUrl = vSeg.cdn_url;
            InnerDownItem downItem = new InnerDownItem();
            if (checkSeg(vSeg)) {
                downItem.setContentLength((int) vSeg.size);
                tleng += vSeg.size;
                // The index is appended straight to the absolute path with no separator, so each
                // segment gets its own file name.
                downItem.setFileName(downLoadInfo.getFileAbsPath() + i);
                downItem.setUrl(segUrl);
                downItem.setInx(i);
                // Integer division drops the fraction: 12,500 ms becomes 12 seconds, both for the
                // item and for the total.
                downItem.setIntSeconds(vSeg.total_milliseconds_video / 1000);
                tsec += downItem.getIntSeconds();
            } else {
                return false;
            }
            items.add(downItem);
        }
        downLoadInfo.setTotalByte(tleng);
        downLoadInfo.setTotalSec(tsec);
        return true;
    }

    /**
     * Streams with an empty type or type "3gphd" are skipped. Each eligible stream replaces the
     * choice until one matches the requested definition, so the result is the matching stream or
     * else the last eligible one. For [mp4hd, hd2] asking for mp4hd it keeps mp4hd. The chosen
     * stream's definition is then written back as the download quality.
     */
    private Segs[] getItemSeg(VideoDefinition videoDefinition, VideoInfo videoInfo) {
        Stream stream = null;
        Stream[] streams = videoInfo.getStream();
        boolean match = false;
        if (streams != null && streams.length > 0) {
            for (int i = 0; i < streams.length; i++) {
                if (!TextUtils.isEmpty(streams[i].stream_type) && !streams[i].stream_type.equals("3gphd")) {
                    if (!match) {
                        stream = streams[i];
                    }
                    VideoDefinition vd = VideoDefinition.fromString(streams[i].stream_type);
                    if (vd.equals(videoDefinition) || vd == videoDefinition) {
                        match = true;
                    }
                }
            }
        }
        if (stream != null && stream.segs != null) {
            downLoadInfo.setVideoQuality(VideoDefinition.toInt(VideoDefinition.fromString(stream.stream_type)));
            return stream.segs;
        }
        return null;
    }

    /**
     * All four checks go through ValidateUtil, including the numeric size and duration.
     */
    public boolean checkSeg(Segs vSeg) {
        if (ValidateUtil.isValid(vSeg) && ValidateUtil.isValid(vSeg.size) && ValidateUtil.isValid(vSeg.cdn_url)
                && ValidateUtil.isValid(vSeg.total_milliseconds_video)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isPrepared() {
        return isprepared;
    }

    @Override
    public boolean isStop() {
        return isstop;
    }

    /**
     * Returns the sum of item seconds, which is also written as the target duration. On any
     * exception it reports -13 to the listener and still returns the sum computed up to that
     * point.
     */
    public int genrateM3U8() {
        int itotalSec = 0;
        RandomAccessFile raf = null;
        try {
            File f = new File(downLoadInfo.getFileAbsPath(), "play.m3u8");
            if (!f.exists()) {
                f.createNewFile();
            }
            // The "rwd" mode writes content synchronously. The old content is cut off first, so
            // a longer earlier playlist leaves nothing behind.
            raf = new RandomAccessFile(f, "rwd");
            raf.setLength(0);

            raf.seek(0);
            List<InnerDownItem> downLoadItems = downLoadInfo.getDownLoadItems();
            for (int i = 0; i < downLoadItems.size(); i++) {
                InnerDownItem item = downLoadItems.get(i);
                itotalSec += item.getIntSeconds();
            }
            raf.write("#PLSEXTM3U\r\n".getBytes());
            raf.write(("#EXT-X-TARGETDURATION:" + itotalSec + "\r\n").getBytes());
            raf.write("#EXT-X-VERSION:2\r\n".getBytes());
            raf.write("#EXT-X-DISCONTINUITY\r\n".getBytes());
            // Items are written in order of their inx, not their list order: each pass over the
            // list writes the item whose inx equals the pass number. An item with an inx outside 0
            // to size-1 is never written.
            for (int i = 0; i < downLoadItems.size(); i++) {
                for (InnerDownItem ditem : downLoadItems) {
                    if (ditem.getInx() == i) {
                        raf.write(("#EXTINF:" + ditem.getIntSeconds() + "\r\n").getBytes());
                        raf.write((ditem.getFileName() + "\r\n").getBytes());
                    }
                }
            }
            raf.write("#EXT-X-ENDLIST".getBytes());
        } catch (Exception e) {
            listener.onError(downLoadInfo.getVid(), -13, new Exception("播放列表m3u8创建失败"));
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (Exception e) {
            }
        }
        return itotalSec;
    }

    /**
     * Sends only when clb is positive. The format is the stored quality minus one, the total
     * seconds fill two arguments, and every exception is swallowed so progress handling goes on.
     */
    private void sendClb(int playcomplete, long clb) {
        try {
            if (downLoadInfo != null) {
                Logger.e("CLB", "Download:send clb=" + clb + ",total file size=" + downLoadInfo.getTotalByte());
                if (clb > 0) {
                    int currentFormat = downLoadInfo.getVideoQuality() - 1;
                    int full = 0;
                    String lang = "default";
                    Track.sendClb(downLoadInfo.getVvid(), downLoadInfo.getVid(), clb, currentFormat,
                            downLoadInfo.getTotalSec(), full, lang, playcomplete, downLoadInfo.getTotalSec());
                }
            }
        } catch (Exception e) {

        }
    }


}
