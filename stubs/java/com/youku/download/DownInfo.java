/*
 * Replacement for the download library (stubs/): a download as the app sees it. Saved with the
 * records; the task is not.
 */
package com.youku.download;

import java.io.Serializable;

public class DownInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String vid;
    private String name;
    private String coverImage;
    private int videoQuality;
    private String fileAbsPath;
    private String m3u8Path;
    private boolean done;
    private boolean operating;
    private boolean isstop = true;
    private double progress;
    private double speed;
    private long totalByte;
    private int totalSec;
    private transient IDownLoadTaskWrapper downLoadTask;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    public void setVideoQuality(int videoQuality) {
        this.videoQuality = videoQuality;
    }

    public String getFileAbsPath() {
        return fileAbsPath;
    }

    public void setFileAbsPath(String fileAbsPath) {
        this.fileAbsPath = fileAbsPath;
    }

    public String getM3u8Path() {
        return m3u8Path;
    }

    public void setM3u8Path(String m3u8Path) {
        this.m3u8Path = m3u8Path;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public boolean isOperating() {
        return operating;
    }

    public void setOperating(boolean operating) {
        this.operating = operating;
    }

    public boolean isIsstop() {
        return isstop;
    }

    public void setIsstop(boolean isstop) {
        this.isstop = isstop;
    }

    /** the fraction done, 0 to 1 */
    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    /** bytes a second */
    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public long getTotalByte() {
        return totalByte;
    }

    public void setTotalByte(long totalByte) {
        this.totalByte = totalByte;
    }

    public int getTotalSec() {
        return totalSec;
    }

    public void setTotalSec(int totalSec) {
        this.totalSec = totalSec;
    }

    public IDownLoadTaskWrapper getDownLoadTask() {
        return downLoadTask;
    }

    public void setDownLoadTask(IDownLoadTaskWrapper downLoadTask) {
        this.downLoadTask = downLoadTask;
    }
}
