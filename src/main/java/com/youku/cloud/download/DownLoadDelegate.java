/*
 * Tracks video downloads by vid and saves their records under the key "downinfo" after most state
 * changes. Three collections hold the same records: a list that is persisted, a list that is
 * exposed, and a map used for lookup. The add, delete and reload code keeps them in step. The
 * start, stop and retry calls are guarded by the record's operating flag and the task state. The
 * task listener clears that flag, updates progress or completion, and then forwards each event to
 * the optional DownLoaderListener. On construction, cached records are reloaded, and each
 * unfinished one gets a new task in the stopped state.
 */
package com.youku.cloud.download;

import android.os.Environment;
import android.text.TextUtils;

import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.player.YoukuProfile;
import com.youku.cloud.utils.SdkApplication;
import com.youku.cloud.utils.StringUtils;
import com.youku.cloud.utils.ValidateUtil;
import com.youku.download.DownInfo;
import com.youku.download.DownLoadTaskListener;
import com.youku.download.DownLoadUtils;
import com.youku.download.DownLoaderListener;
import com.youku.download.IDownLoadDelegate;
import com.youku.download.IDownLoadTaskWrapper;
import com.youku.download.InnerDownInfo;
import com.youku.download.InnerDownItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownLoadDelegate extends IDownLoadDelegate {

    /**
     * refreshCache saves exactly this list, so a record that is not in it is lost on the next
     * reload.
     */
    private List<InnerDownInfo> innerDownInfos;

    /**
     * Holds the same records as innerDownInfos, typed as DownInfo; getDownInfos returns this list
     * itself.
     */
    private List<DownInfo> downInfos;

    /**
     * When true, onPrepared starts the task as soon as preparation ends; when false, the task
     * waits for startDownLoad.
     */
    private boolean startWhenPrepared = true;

    /**
     * Every lookup by vid goes through this map; it is only assigned in reGetCache.
     */
    private HashMap<String, InnerDownInfo> downInfoMap;

    /**
     * Optional; every callback checks it for null before forwarding.
     */
    private DownLoaderListener downLoaderListener;

    /**
     * Base directory ending in "/"; each download's folder is this value followed by vid + "/".
     */
    private String saveAbsolutePath;

    /**
     * Looks up the record for each task event by vid and updates its flags. It then forwards the
     * event, even for an unknown vid, except in onPrepared, which does nothing in that case.
     */
    private DownLoadTaskListener downLoadTaskListener = new DownLoadTaskListener() {
        public void onUrlGone(String vid) {
        }

        // A timeout clears operating and marks the record stopped, so startDownLoad or
        // retryDownLoad will accept the record again.
        public void onTimeout(String vid) {
            DownInfo downinfo = getDownInfoByVid(vid);
            if (ValidateUtil.isValid(downinfo)) {
                downinfo.setOperating(false);
                downinfo.setIsstop(true);
            }
            if (null != downLoaderListener) {
                downLoaderListener.onTimeout(vid);
            }
        }

        // Clears the operating flag set by startDownLoad, so a later stopDownLoad passes its
        // guard.
        public void onStart(String vid) {
            DownInfo downinfo = getDownInfoByVid(vid);
            if (ValidateUtil.isValid(downinfo)) {
                downinfo.setOperating(false);
                downinfo.setIsstop(false);
            }
            if (null != downLoaderListener) {
                downLoaderListener.onStart(vid);
            }
        }

        // Progress and speed are kept only in memory here; they reach storage on the next
        // refreshCache.
        public void onProgress(String vid, double progress, double speed) {
            DownInfo downinfo = getDownInfoByVid(vid);
            if (ValidateUtil.isValid(downinfo)) {
                downinfo.setProgress(progress);
                downinfo.setSpeed(speed);
            }

            if (null != downLoaderListener) {
                downLoaderListener.onProgress(vid, progress, speed);
            }
        }

        public void onIndexUpdate(String vid, int curIndex, int totalIndex, long totalBytes) {
        }

        // Forwards the record's size, duration and quality, optionally auto-starts the task, and
        // then persists; the operating flag is left unchanged.
        public void onPrepared(String vid) {
            DownInfo downinfo = getDownInfoByVid(vid);
            if (ValidateUtil.isValid(downinfo)) {
                if (null != downLoaderListener) {
                    downLoaderListener.onPrepared(vid, downinfo.getTotalByte(), downinfo.getTotalSec(),
                            downinfo.getVideoQuality());
                }
                if (startWhenPrepared) {
                    if (ValidateUtil.isValid(downinfo.getDownLoadTask())) {
                        downinfo.getDownLoadTask().start();
                    }
                }
                refreshCache();
            }
        }

        public void onFinshed(String vid) {

            DownInfo downinfo = getDownInfoByVid(vid);
            if (ValidateUtil.isValid(downinfo)) {
                downinfo.setOperating(false);
                downinfo.setDone(true);
                downinfo.setProgress(1.0f);
                downinfo.setSpeed(0);
                // The seconds count returned while building the playlist becomes the total
                // duration. The record is then saved with done set, so reGetCache will not attach
                // a new task to it.
                int tsec = downinfo.getDownLoadTask().genrateM3U8();
                downinfo.setTotalSec(tsec);
                refreshCache();
            }

            if (null != downLoaderListener) {
                downLoaderListener.onFinshed(vid);
            }
        }

        // Treated the same as a timeout: operating is cleared and the record is marked stopped
        // before forwarding.
        public void onError(String vid, int errorcode, Exception e) {
            DownInfo downinfo = getDownInfoByVid(vid);
            if (ValidateUtil.isValid(downinfo)) {
                downinfo.setOperating(false);
                downinfo.setIsstop(true);
            }

            if (null != downLoaderListener) {
                downLoaderListener.onError(vid, errorcode, e);
            }
        }

        // Clears operating and marks the record stopped, so startDownLoad can restart it.
        public void onCancelled(String vid) {
            DownInfo downinfo = getDownInfoByVid(vid);
            if (ValidateUtil.isValid(downinfo)) {
                downinfo.setOperating(false);
                downinfo.setIsstop(true);
            }
            if (null != downLoaderListener) {
                downLoaderListener.onCancelled(vid);
            }
        }

    };

    /**
     * The lists are created first so they exist even when no context is available; reGetCache then
     * replaces them with the cached records.
     */
    public DownLoadDelegate() {
        innerDownInfos = new ArrayList<InnerDownInfo>();
        downInfos = new ArrayList<DownInfo>();
        reGetCache();
    }

    /**
     * When ismd5 is false and both the password and CLIENT_ID are non-empty, the password becomes
     * md5(password + CLIENT_ID); for example, "abc" with id "X" is sent as md5("abcX"). Returns
     * false and changes nothing if the vid is already tracked.
     */
    public boolean addNewPrivateDownLoad(String vid, String password, boolean ismd5, String name,
            VideoDefinition videoDefinition) {
        boolean result = false;
        if (!ismd5 && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(YoukuProfile.CLIENT_ID)) {
            password = StringUtils.md5(password + YoukuProfile.CLIENT_ID);
        }
        DownInfo downInfo = getDownInfoByVid(vid);
        if (!ValidateUtil.isValid(downInfo)) {
            IDownLoadTaskWrapper task = new DownLoadTaskWrapper();
            InnerDownInfo innerDownInfo = new InnerDownInfo();
            innerDownInfo.setVid(vid);
            innerDownInfo.setPassword(password);
            innerDownInfo.setVideoQuality(VideoDefinition.toInt(videoDefinition));
            innerDownInfo.setName(name);
            // Each video gets its own folder under the base path, with its playlist inside; for
            // example, vid "v1" gives <base>v1/ and <base>v1/play.m3u8.
            innerDownInfo.setFileAbsPath(getSaveAbsolutePath() + vid + "/");

            innerDownInfo.setM3u8Path(getSaveAbsolutePath() + vid + "/play.m3u8");
            innerDownInfo.setDone(false);
            innerDownInfo.setDownLoadTask(task);
            task.init(innerDownInfo);
            task.prepare();
            task.setListener(downLoadTaskListener);
            // The record is added to all three collections before being persisted, so lookups and
            // the saved list agree.
            innerDownInfos.add(innerDownInfo);
            downInfoMap.put(vid, innerDownInfo);
            downInfos.add(innerDownInfo);
            refreshCache();
            result = true;
        }

        return result;
    }

    public boolean addNewDownLoad(String vid, String password, String name, VideoDefinition videoDefinition) {
        // Takes a plain password, which is hashed under the rule in addNewPrivateDownLoad.
        return addNewPrivateDownLoad(vid, password, false, name, videoDefinition);
    }

    /**
     * Starts only when the task exists, is stopped, and no earlier call is still in flight.
     * Returns false for an unknown vid, or for a finished record that was reloaded without a new
     * task.
     */
    public boolean startDownLoad(String vid) {
        DownInfo downInfo = getDownInfoByVid(vid);
        if (ValidateUtil.isValid(downInfo)) {
            IDownLoadTaskWrapper ttask = downInfo.getDownLoadTask();
            if (ValidateUtil.isValid(ttask) && ttask.isStop() && !downInfo.isOperating()) {
                downInfo.setOperating(true);
                ttask.start();
                return true;
            }
        }
        return false;
    }

    /**
     * The opposite of startDownLoad: the task must be running, and no other call may be in flight.
     */
    public boolean stopDownLoad(String vid) {
        DownInfo downInfo = getDownInfoByVid(vid);
        if (ValidateUtil.isValid(downInfo)) {
            IDownLoadTaskWrapper ttask = downInfo.getDownLoadTask();
            if (ValidateUtil.isValid(ttask) && !ttask.isStop() && !downInfo.isOperating()) {
                downInfo.setOperating(true);
                ttask.stop();
                return true;
            }
        }
        return false;
    }

    /**
     * Like startDownLoad, but the task must also be prepared before a retry is allowed.
     */
    public boolean retryDownLoad(String vid) {
        DownInfo downInfo = getDownInfoByVid(vid);
        if (ValidateUtil.isValid(downInfo)) {
            IDownLoadTaskWrapper ttask = downInfo.getDownLoadTask();
            if (ValidateUtil.isValid(ttask) && ttask.isStop() && ttask.isPrepared() && !downInfo.isOperating()) {
                downInfo.setOperating(true);
                ttask.retry();
                return true;
            }
        }
        return false;
    }

    /**
     * Stops a running, prepared task and adds up the sizes of the item files that still exist. If
     * that total is larger, it is stored as hasdownByte. The method then deletes the folder, drops
     * the record from all three collections, persists, and fires onDelete. Returns false for an
     * unknown vid.
     */
    public boolean deleteDownLoad(String vid) {
        boolean result = false;
        DownInfo downInfo = getDownInfoByVid(vid);
        InnerDownInfo innerDownInfo = getInnerDownInfoByVid(vid);
        if (ValidateUtil.isValid(downInfo)) {
            IDownLoadTaskWrapper ttask = downInfo.getDownLoadTask();
            if (ValidateUtil.isValid(ttask) && !ttask.isStop() && ttask.isPrepared()) {
                ttask.stop();
            }
            long hasdownbytes = 0;
            if (ValidateUtil.isValid(innerDownInfo.getDownLoadItems())) {
                for (InnerDownItem innerDownItem : innerDownInfo.getDownLoadItems()) {
                    if (ValidateUtil.isValid(innerDownItem.getFileName())) {
                        File fitem = new File(innerDownItem.getFileName());
                        if (fitem.exists()) {
                            hasdownbytes += fitem.length();
                        }
                    }
                }
            }
            if (hasdownbytes > innerDownInfo.getHasdownByte()) {
                innerDownInfo.setHasdownByte(hasdownbytes);
            }
            // Deletion failures are ignored, so the record is still removed and the listener is
            // still notified.
            try {
                File file = new File(downInfo.getFileAbsPath());
                recursionDeleteFile(file);
            } catch (Exception e) {

            }

            downInfoMap.remove(vid);
            downInfos.remove(downInfo);
            innerDownInfos.remove(innerDownInfo);
            refreshCache();
            if (null != downLoaderListener) {
                downLoaderListener.onDelete(vid);
            }
            result = true;
        }
        return result;
    }

    public String getSaveAbsolutePath() {
        // The default is created lazily on first use: the external storage root followed by
        // "/cloud/", with the directory made if it is missing.
        if (TextUtils.isEmpty(saveAbsolutePath)) {
            saveAbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cloud" + "/";
            File f = new File(saveAbsolutePath);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        return saveAbsolutePath;
    }

    /**
     * Paths are stored in each record when it is added, so a new base affects only downloads added
     * afterwards.
     */
    public void setSaveAbsolutePath(String saveAbsolutePath) {
        this.saveAbsolutePath = saveAbsolutePath;
        File f = new File(saveAbsolutePath);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    public List<DownInfo> getDownInfos() {
        // This is the live internal list; adds and deletes made here are reflected in it.
        return this.downInfos;
    }

    public DownInfo getDownInfoByVid(String vid) {
        return downInfoMap.containsKey(vid) ? downInfoMap.get(vid) : null;
    }

    public void setDownLoaderListener(DownLoaderListener downLoaderListener) {
        this.downLoaderListener = downLoaderListener;
    }

    public void setStartWhenPrepared(boolean startWhenPrepared) {
        this.startWhenPrepared = startWhenPrepared;
    }

    /**
     * Without a context, returns false and leaves the fields as they were. Otherwise it rebuilds
     * the exposed list and the map from the cached records. It marks each unfinished record
     * stopped and gives it a new task with the listener attached, but does not prepare that task.
     */
    private boolean reGetCache() {
        boolean result = false;
        if (SdkApplication.getContext() != null) {
            innerDownInfos = (List) DownLoadUtils.get("downinfo", SdkApplication.getContext());
            if (null == innerDownInfos) {
                innerDownInfos = new ArrayList<InnerDownInfo>();
            }
            downInfos = new ArrayList<DownInfo>();
            downInfoMap = new HashMap<String, InnerDownInfo>();
            for (InnerDownInfo dinfo : innerDownInfos) {
                if (!dinfo.isDone()) {
                    dinfo.setIsstop(true);
                    IDownLoadTaskWrapper task = new DownLoadTaskWrapper();
                    task.init(dinfo);
                    task.setListener(downLoadTaskListener);
                    dinfo.setDownLoadTask(task);
                }
                downInfos.add(dinfo);
                downInfoMap.put(dinfo.getVid(), dinfo);
            }
            result = true;
        }
        return result;
    }

    /**
     * Saves the whole persisted list each time; with no context, nothing is saved.
     */
    private void refreshCache() {
        if (SdkApplication.getContext() != null) {
            DownLoadUtils.save(innerDownInfos, "downinfo", SdkApplication.getContext());
        }
    }

    /**
     * Deletes depth-first, removing files before their directories; a null listing is treated as
     * an empty directory.
     */
    private void recursionDeleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                recursionDeleteFile(f);
            }
            file.delete();
        }
    }

    /**
     * Same lookup as getDownInfoByVid, but typed so that callers can reach the item list.
     */
    private InnerDownInfo getInnerDownInfoByVid(String vid) {
        return downInfoMap.containsKey(vid) ? downInfoMap.get(vid) : null;
    }
}
