/*
 * Replacement for the download library (stubs/): one download as the manager drives it.
 */
package com.youku.download;

public abstract class IDownLoadTaskWrapper {

    public abstract void init(InnerDownInfo innerDownInfo);

    public abstract void prepare();

    public abstract void setListener(DownLoadTaskListener listener);

    public abstract boolean start();

    public abstract boolean stop();

    public abstract boolean retry();

    public abstract boolean isStop();

    public abstract boolean isPrepared();

    /** writes the local playlist and gives its seconds */
    public abstract int genrateM3U8();
}
