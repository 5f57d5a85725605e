/*
 * Stand-in for the player core (stubs/), the native player that decodes and renders. It reads
 * the playlist it is given (each "#EXTINF:<seconds>" line, marked " PRE_AD" for an ad, followed
 * by a url or a file path), fetches every entry while preparing, and then plays on the main
 * looper's clock: the ads with their countdown, then the video second by second to its end.
 * Nothing is decoded or drawn.
 */
package com.youku.cloud.playercore;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MediaPlayerProxy {

    /** the error reported when an entry of the playlist can't be read */
    public static final int MEDIA_ERROR_READ = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IPlayerListener listener;
    private String dataSource;

    private final List<Integer> adSeconds = new ArrayList<Integer>();
    private volatile long readSize;
    private volatile boolean released;

    private boolean prepared;
    private boolean playing;
    private boolean completed;
    private boolean realVideoStarted;
    private int adIndex;
    private int adElapsed;
    private boolean adBegun;
    private int adSecondsLeft;
    private int position;
    private int duration;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    public void setPlayerListener(IPlayerListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    /** Nothing is drawn, so the surface is not kept. */
    public void setDisplay(SurfaceHolder holder) {
    }

    public void setDisplay2(SurfaceHolder holder) {
    }

    public void changeVideoSize(int width, int height) {
    }

    /**
     * Reads every entry on a worker thread, then reports OnPrepared, or onError when an entry
     * can't be read.
     */
    public void prepareAsync() {
        final String source = dataSource;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int total = 0;
                try {
                    String[] lines = source.split("\r?\n");
                    for (int i = 0; i < lines.length; i++) {
                        String line = lines[i].trim();
                        if (!line.startsWith("#EXTINF:") || i + 1 >= lines.length) {
                            continue;
                        }
                        String[] info = line.substring("#EXTINF:".length()).split(" ");
                        int seconds = Integer.parseInt(info[0].trim());
                        String url = lines[++i].trim();
                        read(url);
                        if (info.length > 1 && "PRE_AD".equals(info[1])) {
                            adSeconds.add(seconds);
                        } else {
                            total += seconds;
                        }
                    }
                } catch (Exception e) {
                    post(new Runnable() {
                        public void run() {
                            listener.onError(MEDIA_ERROR_READ, 0);
                        }
                    });
                    return;
                }
                final int videoDuration = total * 1000;
                post(new Runnable() {
                    public void run() {
                        duration = videoDuration;
                        for (int seconds : adSeconds) {
                            adSecondsLeft += seconds;
                        }
                        prepared = true;
                        listener.OnPrepared();
                    }
                });
            }
        }).start();
    }

    private void read(String url) throws Exception {
        InputStream in = url.startsWith("http") ? new URL(url).openStream() : new FileInputStream(new File(url));
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                readSize += len;
            }
        } finally {
            in.close();
        }
    }

    private void post(Runnable runnable) {
        if (!released) {
            handler.post(runnable);
        }
    }

    public void start() {
        if (prepared && !playing && !completed) {
            playing = true;
            // a resumed playback goes on a second later; a new one begins at once
            handler.postDelayed(tick, adBegun || realVideoStarted ? 1000 : 0);
        }
    }

    /**
     * One step of playback: an ad begins, an ad second passes, the video begins, or a video
     * second passes.
     */
    private void step() {
        if (!playing) {
            return;
        }
        if (adIndex < adSeconds.size()) {
            if (!adBegun) {
                adBegun = true;
                listener.onStartPlayAD(adIndex);
                listener.onCountUpdate(adSecondsLeft);
            } else {
                adElapsed++;
                adSecondsLeft--;
                listener.onCountUpdate(adSecondsLeft);
                if (adElapsed >= adSeconds.get(adIndex)) {
                    listener.onEndPlayAD(adIndex);
                    adIndex++;
                    adElapsed = 0;
                    adBegun = false;
                    handler.post(tick);
                    return;
                }
            }
        } else if (!realVideoStarted) {
            realVideoStarted = true;
            listener.onRealVideoStart();
            listener.onVideoSizeChanged(640, 360);
            listener.onCurrentPositionUpdate(position);
        } else {
            position = Math.min(duration, position + 1000);
            listener.onCurrentPositionUpdate(position);
            if (position >= duration) {
                playing = false;
                completed = true;
                listener.onCompletion();
                return;
            }
        }
        handler.postDelayed(tick, 1000);
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    public void seekTo(long msec) {
        position = (int) Math.max(0, Math.min(duration, msec));
        handler.post(new Runnable() {
            public void run() {
                listener.onSeekComplete();
            }
        });
    }

    public int getCurrentPosition() {
        return position;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** the bytes read of the playlist's entries */
    public long getReadSize() {
        return readSize;
    }

    public void stop() {
        pause();
    }

    public void reset() {
        pause();
        prepared = false;
        completed = false;
        realVideoStarted = false;
        adSeconds.clear();
        adIndex = adElapsed = adSecondsLeft = position = duration = 0;
        adBegun = false;
        readSize = 0;
    }

    public void release() {
        reset();
        released = true;
    }
}
