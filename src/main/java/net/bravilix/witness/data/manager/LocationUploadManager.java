/*
 * Throttles uploads of the user's location so that at most one request is in flight and a new one
 * starts only after the configured interval since the last success. The time of the last
 * successful upload is kept in the preference "uploctic", so the throttle survives restarts. Only
 * a response with result 100 moves that time forward; failures leave it unchanged, so the next
 * call tries again.
 */
package net.bravilix.witness.data.manager;

import android.text.TextUtils;

import net.bravilix.witness.App;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.geo.LabeledPoint;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.Response;
import net.bravilix.witness.protocol.bean.UploadLocationRequest;
import net.bravilix.witness.protocol.bean.UploadLocationResponse;
import net.bravilix.witness.protocol.json_obj.UserInfo;
import net.bravilix.witness.util.PreferenceHelper;

import com.fenlevo.utils.FileLogger;

public class LocationUploadManager {
	
	private static LocationUploadManager instance;
	
	/**
	 * Created on first use, when the saved upload time is restored from preferences, with 0 if
	 * none was saved.
	 */
	public static  LocationUploadManager getInstance(){
		
		if(instance == null){
			instance = new LocationUploadManager();
			instance.lastUploadTime = PreferenceHelper.getLong(App.getInstance(), "uploctic", 0L);
		}
		
		return instance;
		
	}
	
	
	long lastUploadTime = 0;
	/**
	 * Config value in hours converted to milliseconds; for example, 6 hours gives 21,600,000 ms.
	 */
	long uploadInterval = AppState.getInstance().getConfig().user_location_report_interval* 60 * 60 * 1000;
	NetworkTask pendingRequest = null;
	
	public void uploadLocation(LabeledPoint location){
		
		final long currentTime = System.currentTimeMillis();
		
		// A saved time later than now forces an upload even while one is pending. Otherwise the
		// interval must have passed and nothing may be in flight.
		if(lastUploadTime > currentTime 
				|| (currentTime - lastUploadTime > uploadInterval && pendingRequest == null)){
			
			UploadLocationRequest request = new UploadLocationRequest();
			
			// Without a token, the method returns before anything is sent.
			if(TextUtils.isEmpty(request.getToken())){
				
				FileLogger.logError("LocationUpLoadManager","no token ,not login");
				return;
			}else{
				
				UserInfo info = AppState.getInstance().getUserInfo();
				// Flags the first upload when the logged-in user's profile has no location yet.
				if(info!=null&&TextUtils.isEmpty(info.getLocation()))
					request.setIsFirst(1);
			}
			
			request.setLatE6(location.getLatitudeE6());
			request.setLonE6(location.getLongitudeE6());

			// Three colon-separated parts, a fixed first part followed by the prefix and the
			// suffix, with null parts written as empty, so suffix null gives a string ending in
			// ":".
			String locStr = "中国:" + (location.getPrefix() == null ? "" : location.getPrefix()) + ":" + (location.getSuffix() == null ? "" : location.getSuffix());
			
			request.setLocation(locStr);
			FileLogger.logError("LocationUpLoadManager", "locStr:" + locStr);
			
			// Nothing is sent when both prefix and suffix are empty, and lastUploadTime stays
			// unchanged.
			if(!TextUtils.isEmpty(location.getPrefix()) || !TextUtils.isEmpty(location.getSuffix())){
				pendingRequest = new NetworkTask(ServerConfig.getUrlUploadLocation(), request, UploadLocationResponse.class, new ResponseHandler() {

					@Override
					public void onResponse(int error, Object request, Object response) {
						
						// Cleared before anything else, so a failed or empty response still allows
						// the next attempt.
						pendingRequest = null;
						
						Response res = (Response)response;
						
						if(res != null){
							if(res.getResult() == 100){
								
								lastUploadTime = System.currentTimeMillis();
								PreferenceHelper.putLong(App.getInstance(), "uploctic", lastUploadTime);
							}
						}
					}
				});

				pendingRequest.execute();
			}
		}
		
	}
	
	/**
	 * With the time set to 0, the next uploadLocation call qualifies as soon as no request is
	 * pending.
	 */
	public void resetUploadTime(){
		lastUploadTime = 0;
		FileLogger.logWarn("LocationUpLoadManager", "clearTime");
		PreferenceHelper.putLong(App.getInstance(), "uploctic", lastUploadTime);
	}
	
}
