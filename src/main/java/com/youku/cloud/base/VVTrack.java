/*
 * Tracks one playback session for reporting. It moves through a numeric state machine (requesting,
 * preparing, ad, playing, end) and sends start and end reports through Track and the UT logger.
 * While playing, it sends a "clb" heartbeat every 60 seconds carrying the bytes read since the
 * previous beat. The expected call order is onVideoInfoGet, then optional onAdStart/onAdEnd, then
 * onStart, with onPause/onResume and onChangeQuality in between, and finally onEnd, onError or
 * onUserReturn. The heartbeat runs on its own executor thread and shares lastsize, starttime and
 * scheduledThreadPool with those callers.
 */
package com.youku.cloud.base;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.cloud.module.PlayerErrorInfo;
import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.utils.Logger;
import com.youku.cloud.utils.PlayerUtils;
import com.youku.upsplayer.module.AntiTheftChainUtLogType;
import com.youku.upsplayer.module.UtAntiTheaftBean;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.upsplayer.util.AntiTheftChainUtUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class VVTrack{

	/**
	 * Created in onStart and onResume; shut down and set to null by onPause, onEnd and sendClb.
	 */
	private ScheduledExecutorService scheduledThreadPool;
	/**
	 * The numeric order of the state constants matters: onStart accepts any state below
	 * STATE_PLAYING, so playback can start from requesting, preparing or ad.
	 */
	private int STATE = STATE_REQUESTING;
	private static final int STATE_REQUESTING = 1;

	private static final int STATE_PREPARING = 2;

	private static final int STATE_PLAYING_AD = 3;

	private static final int STATE_PLAYING = 4;

	private static final int STATE_END = 5;
	
	/**
	 * Cumulative read size at the last heartbeat; each beat reports the growth from this value.
	 */
	private long lastsize;
	
	private MediaPlayerDelegate mediaPlayerDelegate;

	private UtAntiTheaftBean utAntiTheaftBean;

	private String vid;

	private VideoInfo videoInfo;

	private int currentFormat;

	private int currentPlayTime;

	private int playtime;

	private int full;

	private String lang;

	private int playcomplete;
	
	/**
	 * Stays 0 until onStart runs, which lets onEnd tell whether it may use wall time.
	 */
	private long vvstarttime;
	
	/**
	 * Reset by onStart and onResume, so a heartbeat's playtime counts only from the last start or
	 * resume.
	 */
	private long starttime;
	

	/**
	 * Runs on the executor thread, not the main thread.
	 */
	private Runnable beatHeart = new Runnable() {
		@Override
		public void run() {
			sendClb();
		}
	};	
	
	public void onAdStart()
	{				
		// Ad tracking starts only after video info has arrived; in any other state the call does
		// nothing.
		if (STATE == STATE_PREPARING)// 准备中状态才跳到广告中状态
		{
			STATE = STATE_PLAYING_AD;
			if (utAntiTheaftBean != null) {
				AntiTheftChainUtUtil.utlogbyAppKey(
						AntiTheftChainClientType.External,
						AntiTheftChainUtLogType.ADSTART, utAntiTheaftBean,
						"YOUR_UT_APP_KEY");
				Logger.e("youku_ut", "ups adstart:" + vid);
			}
		}

	}

	public void onAdEnd()
	{		
		// The state stays STATE_PLAYING_AD here; only onStart moves it on to playing.
		if (STATE == STATE_PLAYING_AD) {
			if (utAntiTheaftBean != null) {
				AntiTheftChainUtUtil.utlogbyAppKey(
						AntiTheftChainClientType.External,
						AntiTheftChainUtLogType.ADEND, utAntiTheaftBean,
						"YOUR_UT_APP_KEY");
				Logger.e("youku_ut", "ups adend:" + vid);
			}
		}
	}

	/**
	 * @param vid
	 *            视频id
	 */
	public VVTrack(String vid,
			MediaPlayerDelegate mediaPlayerDelegate) {
		this.vid = vid;
		this.mediaPlayerDelegate = mediaPlayerDelegate;
	}
	
	
	public void onStart() {
		try {
			// A repeat call while playing or after end is ignored, so the start report and the
			// heartbeat are not duplicated.
			if (mediaPlayerDelegate != null && STATE < STATE_PLAYING ) {
				STATE = STATE_PLAYING;
				// VV起播统计
				Track.vvStart(vid, videoInfo, 200,
						mediaPlayerDelegate.getCurrentVideoDefinition());
				vvstarttime = SystemClock.elapsedRealtime();
				if (utAntiTheaftBean != null) {
					AntiTheftChainUtUtil.utlogbyAppKey(
							AntiTheftChainClientType.External,
							AntiTheftChainUtLogType.VODSTART, utAntiTheaftBean,
							"YOUR_UT_APP_KEY");
					Logger.e("youku_ut", "ups vvstart:" + vid);
				}
				if (videoInfo != null
						&& videoInfo.getUps() != null
						&& videoInfo.getUps().psid != null) {
					// This second start report carries the server psid and is sent only when the
					// response has one.
					Track.vvStart(vid, videoInfo.getUps().psid,
							mediaPlayerDelegate.getDuration());
				}
				starttime = SystemClock.elapsedRealtime();
				scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();
				// The first beat fires 60 s after start and then every 60 s at a fixed rate.
				scheduledThreadPool.scheduleAtFixedRate(beatHeart, 60, 60, TimeUnit.SECONDS);			
			}
		} catch (Exception e) {
		}
	}
	
	public void onPause() {
		// Flushes the bytes read so far before the heartbeat stops. If the pool is still null, the
		// shutdown below throws and the exception is swallowed.
		sendClb();
		try {
			scheduledThreadPool.shutdown();
		} catch (Exception e) {
		}
		scheduledThreadPool = null;
	}

	public void onResume() {
		starttime = SystemClock.elapsedRealtime();
			
		scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();
		scheduledThreadPool.scheduleAtFixedRate(beatHeart, 60, 60, TimeUnit.SECONDS);			
	}
	
	public void onChangeQuality() {
		// Reports the bytes read up to the switch, then resets the baseline. The next beat
		// therefore reports the whole read size returned at that time.
		sendClb();
		lastsize = 0;
	}
	
	public void onError(int code) {
		// This code is reported only while preparing or showing an ad; every other code is
		// reported in any state. Either way the session ends.
		if (code == -996) {
			if (STATE == STATE_PREPARING || STATE == STATE_PLAYING_AD) {
				//上报取流失败
				Track.vvStart(vid, null, code, null);
			}
		}
		else{
			Track.vvStart(vid, null, code, null);	
		}		
		STATE = STATE_END;
	}

	public void onUserReturn()
	{
		try {
			// Each pre-playback state reports its own code. Once playing or ended, nothing is
			// sent.
			if(STATE == STATE_REQUESTING){
				Track.vvStart(vid, null, -998, null);
				STATE = STATE_END;
			}
			else if(STATE == STATE_PREPARING){
				Track.vvStart(vid, null, -997, null);
				STATE = STATE_END;
			}
			else if(STATE == STATE_PLAYING_AD){
				Track.vvStart(vid, null, -995, null);
				STATE = STATE_END;
			}
		} catch (Exception e) {
		}
	}

	
		// 收到ups返回
	public void onVideoInfoGet(VideoInfo videoInfo, UtAntiTheaftBean utAntiTheaftBean) {
		this.videoInfo = videoInfo;
		this.utAntiTheaftBean = utAntiTheaftBean;
		// This always resets the state to preparing, whatever the current state is.
		STATE = STATE_PREPARING;
	}

	public void onEnd() {
		try {
			// The end reports are sent only from the playing state; in other states only the
			// executor cleanup in finally runs.
			if(STATE == STATE_PLAYING){
				STATE = STATE_END;
				sendClb();
				if(videoInfo != null && videoInfo.getUps() != null && videoInfo.getUps().psid != null){
					Track.vvEnd(vid, videoInfo.getUps().psid,
							mediaPlayerDelegate.getDuration(),
							mediaPlayerDelegate.getCurrentPosition());
				}
				// Example: with onStart at 10,000 ms elapsed and onEnd at 95,500 ms, the duration
				// is 85,500 ms and "85" is sent. Before any start, the player position in
				// milliseconds is used instead.
				long playduration = 0;
				if(vvstarttime > 0){
					playduration = SystemClock.elapsedRealtime() - vvstarttime;
				}
				if(playduration <= 0){
					playduration = mediaPlayerDelegate.getCurrentPosition();
				}
				Track.vvEnd(vid, videoInfo,
						mediaPlayerDelegate.getCurrentVideoDefinition(), "200", "0",
						mediaPlayerDelegate.getCurrentPosition()/1000 + "", playduration/1000 + "",mediaPlayerDelegate.isCompleted());
				// Dropping the delegate makes any later sendClb skip reporting and only stop the
				// heartbeat.
				mediaPlayerDelegate = null;
			}
		} catch (Exception e) {
			Logger.e("vvtrack",e.getMessage());
		} finally{
			// Runs on every path, so the heartbeat never outlives onEnd.
			try {
				scheduledThreadPool.shutdown();
			} catch (Exception e) {
			}
			scheduledThreadPool = null;
		}
	}
	
	/**
	 * Sends the read-size delta. Example: with lastsize 3,000,000 and a read size of 5,500,000,
	 * clb is 2,500,000. A negative delta means the counter went back, so the whole total is sent.
	 * A zero delta sends nothing.
	 */
	private void sendClb() {
		try {
			if(mediaPlayerDelegate != null && videoInfo != null){
				//发心跳のclb
				if(PlayerUtils.hasInternet()){
					long totalSize = mediaPlayerDelegate.getReadSize();
					long clb = totalSize - lastsize;
					if (clb < 0) {
						clb = totalSize;
						Logger.e("CLB", "clb == 0 reset the clb");
					}
					lastsize = totalSize;
					Logger.e("CLB", "send clb=" + clb + ",has buffered size="
							+ totalSize + ",total data size="
							+ mediaPlayerDelegate.getTotalSize());
					if (clb > 0) {
						currentFormat = VideoDefinition.toInt(mediaPlayerDelegate
								.getCurrentVideoDefinition())
								- 1;
						currentPlayTime = mediaPlayerDelegate.getCurrentPosition() / 1000;
						// Seconds since the last onStart or onResume, not since the session began.
						playtime = (int) ((SystemClock.elapsedRealtime() - starttime) / 1000);
						playcomplete = mediaPlayerDelegate.isCompleted() ? 1 : 0;
						full = mediaPlayerDelegate.isFullScreen ? 1 : 0;
						lang = "default";
						// A missing ups object throws here; the catch below logs it and keeps the
						// heartbeat running.
						Track.sendClb(videoInfo.getUps().psid,
										vid,
										clb,
										currentFormat,
										currentPlayTime,
										full,
										lang,
										playcomplete,
										playtime);
					}
				} else {
					// The error is posted to the main looper because this can run on the executor
					// thread. The delegate is checked again inside, since onEnd may have cleared
					// it meanwhile.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mediaPlayerDelegate != null
									&& !mediaPlayerDelegate.isReleased()) {
								// 无网络提示
								mediaPlayerDelegate
										.getPlayerListener().onError(
												1005,
												new PlayerErrorInfo(
														1005));
							}
						}
					});
				}
				
				// While not ended, the heartbeat keeps running. The shutdown below is reached only
				// when the state is end, or when the delegate or video info is null.
				if(STATE != STATE_END){
					return;
				}
			}
		} catch (Exception e) {
			Logger.e("CLB", "send clb error" + e.getMessage());
			// After an exception the heartbeat keeps its schedule instead of stopping.
			return;
		}
		// 没有可上报的数据或播放已结束时停止心跳
		try {
			scheduledThreadPool.shutdown();
		} catch (Exception e) {
		}
		scheduledThreadPool = null;
	}
	
}
