/*
 * Mutable holder for the inputs of one video play request: source, ids, credentials, definition,
 * token and the resolved VideoInfo.
 */
package com.youku.cloud.base;

import com.youku.cloud.module.VideoInfo;
import com.youku.cloud.player.VideoDefinition;

public class RequestVideoParams {
	public String dataSource;
	public String vid;
	public String password;
	public String url;
	public String path;
	public VideoDefinition videoDefinition;
	public String token;
	public VideoInfo videoInfo;
	public String atm;
	public boolean passless;
	public long checkStartTime;
	public RequestVideoParams(){
		passless = false;
	}
	
	/**
	 * Replaces videoInfo with a new, empty com.youku.cloud.module.VideoInfo; the parameter has the
	 * other VideoInfo type, hence its full name.
	 */
	public void generateVideoInfo(com.youku.upsplayer.module.VideoInfo upsvideoinfo){
		videoInfo = new VideoInfo();
	}
	
}
