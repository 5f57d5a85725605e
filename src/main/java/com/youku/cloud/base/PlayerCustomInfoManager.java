/*
 * Fetches the player customization settings for one video in the background and delivers them to a
 * caller-supplied IPlayerCustomCallback. getPlayerCustomInfo starts a fresh play session and
 * launches TaskGetPlayerCustomInfo. That task makes up to two signed GET requests built by
 * UrlContainer.getPlayerCustomInfoURL, parses the JSON body into a CustomInfo with fastjson, and
 * reports success or failure from onPostExecute. The task also corrects the shared
 * UrlContainer.CUSTOMTIMESTAMP clock offset from the server's Date header, so later signatures use
 * server time.
 */
package com.youku.cloud.base;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.youku.cloud.module.CustomInfo;
import com.youku.cloud.utils.IPlayerCustomCallback;
import com.youku.cloud.utils.PlayerUtils;
import com.youku.cloud.utils.SdkApplication;
import com.youku.cloud.utils.SessionUnitil;
import com.youku.cloud.utils.ValidateUtil;
import com.youku.cloud.utils.http.async.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PlayerCustomInfoManager {
	
	private static final String TAG = PlayerCustomInfoManager.class.getSimpleName();
	
	/**
	 * Applied to both the connect and the read timeout, so one attempt can block for about 15 s in
	 * each phase.
	 */
	private static final int TIME_OUT =  15 * 1000;
	
	private IPlayerCustomCallback callback;
	
	private String vid;
	
	public void getPlayerCustomInfo(String vid,IPlayerCustomCallback callback){
		// Each request starts a new play session; UrlContainer.getVideoAdv later sends
		// SessionUnitil.playEvent_session as its sessionid parameter.
		SessionUnitil.playEvent_session = SessionUnitil.creatSession();
		this.callback =  callback;
		this.vid = vid;
		// This must come after the two assignments above, because the task's final fields copy the
		// outer vid and callback when the task is constructed.
		TaskGetPlayerCustomInfo task =  new TaskGetPlayerCustomInfo();
		task.execute();
	}
	
	class TaskGetPlayerCustomInfo extends AsyncTask<Void, Void, Void>{
	
		// Each task keeps the vid and callback of the call that started it.
		private final String vid = PlayerCustomInfoManager.this.vid;
		
		private final IPlayerCustomCallback callback = PlayerCustomInfoManager.this.callback;
		
		private String requestUrl;
        
		private String error;
		
		private String result;
		
		private CustomInfo customInfo;
		
		/**
		 * Counts finished attempts; collectApi reads it to discard only the first response after a
		 * clock correction.
		 */
		private int try_times = 0;
		
		@Override
		protected Void doInBackground(Void... params) {
			// At most two attempts are made, and a missing connection ends the loop at once with
			// result null, which leads to onFailed.
			while(try_times < 2){
				   if (!PlayerUtils.hasInternet()) {
	                    error = "无网络连接";
	                    result = null;
	                    break;
	                }
	                if (collectApi()) {
	                    break;
	                }

	                try_times++;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void res) {
			// This runs on the thread that AsyncTask posts to.
			if(!TextUtils.isEmpty(result)){
				// The body is parsed whenever result is non-empty, even if the last collectApi
				// call returned false, so a non-JSON body from the final attempt still goes
				// through handleResult.
				customInfo =  handleResult(result);
				if(customInfo != null){
					// The callback is called without a null check, so getPlayerCustomInfo needs a
					// non-null callback.
					callback.onSuccess(customInfo);
				}else{
					callback.onFailed();
				}
			}else{
				callback.onFailed();
			}
		}
		
		/**
         * 拿到JSON格式的响应时返回true
         */
        private boolean collectApi() {
            InputStream is = null;
            HttpURLConnection httpConn = null;
            try {
                // The URL is rebuilt on every attempt so that a CUSTOMTIMESTAMP corrected on the
                // first attempt is already in the second signature.
                requestUrl = UrlContainer.getPlayerCustomInfoURL(vid);
                URL uri = new URL(requestUrl);
                httpConn = (HttpURLConnection) uri.openConnection();
                httpConn.setConnectTimeout(TIME_OUT);
                httpConn.setReadTimeout(TIME_OUT);
                httpConn.setInstanceFollowRedirects(true);
                httpConn.setRequestMethod("GET");
                httpConn.setRequestProperty("User-Agent", SdkApplication.YOUKU_USER_AGENT);
                httpConn.connect();
                int responseCode = httpConn.getResponseCode();
                // For any status other than 200, false is returned and result keeps its previous
                // value.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    // 按服务器Date头校准本地时间偏差，偏差过大时首次请求作废重试
                    long time = httpConn.getHeaderFieldDate("Date", 0)/1000;
                    long currenttime = System.currentTimeMillis()/1000;
                    Log.e("dev_trace","PlayerCustomInfoManager: time--> "+time+"current:"+currenttime);
                    // getHeaderFieldDate returns the default 0 when the Date header is missing or
                    // unparseable, and then the offset check is skipped.
                    if(time > 0){
                        // Example: server 1000 s, device 600 s, stored offset 0 gives delta 400,
                        // which is over 300, so the offset becomes 400 and the next URL is signed
                        // with 600 + 400 = 1000.
                        long deltatime = time - currenttime - UrlContainer.CUSTOMTIMESTAMP;

                        if (Math.abs(deltatime) > 300) {
                            UrlContainer.CUSTOMTIMESTAMP = time - currenttime;
                            // Only the first attempt is dropped after a correction; on the second
                            // attempt the offset is updated but the body is still read.
                            if (try_times == 0) {
                                return false;
                            }
                        }
                    }

                    is = httpConn.getInputStream();
                    result = convertStreamToString(is);
                    error = "";
                    // convertStreamToString ends each line with '\n', so a non-empty result ends
                    // in a newline and the check in practice rests on the leading '{'.
                    return !TextUtils.isEmpty(result) && (result.startsWith("{") || result.endsWith("}"));
                }
                return false;
            } catch (Exception e) {
                // Setting result to "" means that an exception on the last attempt makes
                // onPostExecute report failure.
                error = e.toString();
                result = "";
                e.printStackTrace();
                return false;
            } finally {
                // Failures while closing are ignored so they can't replace the method's return
                // value.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Throwable e) {
                }
                try {
                    if (httpConn != null) {
                        httpConn.disconnect();
                    }
                } catch (Throwable e) {
                }
            }
        }
        
        /**
         * Returns null when fastjson throws or when ValidateUtil.isValid rejects the parsed
         * object, and onPostExecute turns both cases into onFailed.
         */
        private CustomInfo handleResult(String result){
        	CustomInfo customInfo = null;
        	try{
        		customInfo = JSON.parseObject(result, CustomInfo.class);
        		if(ValidateUtil.isValid(customInfo)){
        			return customInfo;
        		}
        	}catch(Exception e){
        		
        	}
        	return null;
        }
		
		/**
		 * Decodes with the platform default charset, and readLine drops line terminators, so each
		 * line gets a '\n' back. Any read error yields "" and discards text already read. The
		 * stream is closed by collectApi's finally block, not here.
		 */
		private String convertStreamToString(InputStream inputStream) {
	        String string = "";
	        try {
	            StringBuilder sb = new StringBuilder();
	            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
	            String line;
	            while ((line = reader.readLine()) != null) {
	                sb.append(line).append('\n');
	            }
	            string = sb.toString();
	        } catch (Exception e) {
	            string = "";
	        }

	        return string;
	    }
	}
}
