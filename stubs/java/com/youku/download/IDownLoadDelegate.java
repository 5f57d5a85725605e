/*
 * Replacement for the download library (stubs/): the download manager as the app drives it.
 */
package com.youku.download;

import java.util.List;

public abstract class IDownLoadDelegate {

    public abstract boolean startDownLoad(String vid);

    public abstract boolean stopDownLoad(String vid);

    public abstract boolean retryDownLoad(String vid);

    public abstract boolean deleteDownLoad(String vid);

    public abstract List<DownInfo> getDownInfos();

    public abstract DownInfo getDownInfoByVid(String vid);
}
