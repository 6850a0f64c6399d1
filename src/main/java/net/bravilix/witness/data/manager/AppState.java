/*
 * Process-wide singleton holding the login session, configuration, HTTP clients and the app's
 * in-memory caches, most of them created lazily on their first getter call. getSession loads the
 * stored session and user info once, and isLoggedIn, getUserInfo and getUid all build on it.
 * getConfig must be readable before either HTTP client is built, because both take their timeout
 * from it. reset, also reached through setSession(null), drops the per-user caches and the stored
 * session. init runs the app initializer, loads friend relations when logged in, and then rebuilds
 * the map config.
 */
package net.bravilix.witness.data.manager;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.bravilix.witness.App;
import net.bravilix.witness.config.MapConfig;
import net.bravilix.witness.core.AppInitializer;
import net.bravilix.witness.data.RefreshListHolder;
import net.bravilix.witness.data.db.bean.Position;
import net.bravilix.witness.data.topic.TopicCache;
import net.bravilix.witness.geo.LabeledPoint;
import net.bravilix.witness.protocol.json_obj.Activity;
import net.bravilix.witness.protocol.json_obj.Config;
import net.bravilix.witness.protocol.json_obj.Notify_Like;
import net.bravilix.witness.protocol.json_obj.Notify_Reply;
import net.bravilix.witness.protocol.json_obj.ReplyUser;
import net.bravilix.witness.protocol.json_obj.TopicLite;
import net.bravilix.witness.protocol.json_obj.UserInfo;
import net.bravilix.witness.util.ImageLoader;
import net.bravilix.witness.util.PreferenceHelper;
import net.bravilix.witness.util.thirdpartyaccount.SessionLoader;
import net.bravilix.witness.util.thirdpartyaccount.ThirdPartyAccount;

import com.fenlevo.utils.FileLogger;
import com.selrerix.SelreRixUtil;

public class AppState {

	/**
	 * Created eagerly when the class loads, so every caller shares this one instance from the
	 * start.
	 */
	private static AppState instance = new AppState();

	public static AppState getInstance() {
		return instance;
	}

	Map<Long, UserInfo> userCache = new HashMap<Long, UserInfo>(1000);
	/**
	 * getNameCache hands out this live map, so callers read and write it directly.
	 */
	Map<Long, String> nameCache = new HashMap<Long, String>(20);
	
	/**
	 * Both praise lists keep insertion order and are capped at 1000 entries by addPraise and
	 * addPraiseCache, which drop the oldest; contains() on them is a linear scan.
	 */
	List<Long> praisedIds = new LinkedList<Long>();
	List<Long> praisedIdsCache = new LinkedList<Long>();
	
	
	/**
	 * Null until getSession first loads it. reset installs an empty NotificationListener rather
	 * than null, so after a reset getSession does not reload from disk.
	 */
	NotificationListener session; // login session;

	// stores used to cache data for fast showing
	TopicCache storage;

	MapConfig mapConfig;
	Config config;
	List<Activity> activities;
	AsyncHttpClient shortHttpClient;
	AsyncHttpClient httpClient;

	public LabeledPoint location;

	public TopicLite topic;
	public Bitmap bitmap;

	public AppInitializer appInitializer = new AppInitializer();

	RefreshListHolder<ReplyUser> replyCache;
	RefreshListHolder<Notify_Reply> replyNotifyCache;
	RefreshListHolder<Notify_Like> likeNotifyCache;
	RefreshListHolder<Position> positionCache;

	/**
	 * Only this holder starts with hasMore set to true, so a freshly created position list reports
	 * that more items can be fetched.
	 */
	public RefreshListHolder<Position> getPositionCache() {

		if (positionCache == null) {
			positionCache = new RefreshListHolder<Position>();
			positionCache.setHasMore(true);
		}

		return positionCache;
	}

	public Map<Long, String> getNameCache() {
		return nameCache;
	}

	public RefreshListHolder<ReplyUser> getReplyCache() {

		if (replyCache == null)
			replyCache = new RefreshListHolder<ReplyUser>();

		return replyCache;
	}

	public RefreshListHolder<Notify_Reply> getReplyNotifyCache() {

		if (replyNotifyCache == null)
			replyNotifyCache = new RefreshListHolder<Notify_Reply>();

		return replyNotifyCache;
	}

	public RefreshListHolder<Notify_Like> getLikeNotifyCache() {

		if (likeNotifyCache == null)
			likeNotifyCache = new RefreshListHolder<Notify_Like>();

		return likeNotifyCache;
	}
	
	
	ThirdPartyAccount thirdPartyAccount;
	
	
	/**
	 * Needs all four conditions: a session, LOGIN state, attached user info and a non-empty token.
	 * Calling this may trigger the first session load.
	 */
	public boolean isLoggedIn(){
		
		NotificationListener session = getSession();
		
		if(session != null && session.getLoginState() == LoginState.LOGIN && session.getUserInfo() != null &&
				!TextUtils.isEmpty(session.getToken())){
			return true;
		}
		
		return false;
	}
	
	/**
	 * On first use, loads the persisted session and, when it has a non-zero uid, attaches the
	 * stored UserInfo for that uid. With uid 0 no user info is attached, so isLoggedIn stays
	 * false. The loaded result is dereferenced directly, so load must return a session object.
	 */
	public NotificationListener getSession() {

		if (session == null) {
			session = new SessionLoader(App.getInstance()).load(true);
			
			// load session from app start
			if (session.getUid() != 0) {
				
				
				 UserInfo info = UserInfo.read(session.getUid());
				 FileLogger.logDebug("Application","infoExStr:"+info);
				session.setUserInfo(info);
			}else{
				
				FileLogger.logError("Application","uid error");
			}
		}

		return session;
	}

	public MapConfig getMapConfig() {

		if (mapConfig == null) {
			mapConfig = MapConfig.create();

			
		}

		return mapConfig;
	}

	ImageLoader imageLoader;

	public ImageLoader getImageLoader() {

		if (imageLoader == null)
			imageLoader = new ImageLoader();

		return imageLoader;
	}

	public TopicCache getStorage() {
		if (storage == null)
			storage = new TopicCache();
		return storage;
	}

	/**
	 * Storage is cleared, the persisted session is cleared, and the in-memory session becomes a
	 * blank listener. The nulled holders and cacheState are rebuilt empty by their getters on next
	 * use. userCache, nameCache, hiddenTypes, config, activities, the HTTP clients and the log
	 * flag are left as they are.
	 */
	public void reset() {
		
		getInstance().getStorage().clear();
		
		this.positionCache = null;
		
		new SessionLoader(App.getInstance()).clear();
		this.session = new NotificationListener();
		likeNotifyCache = null;
		replyNotifyCache = null;
		positionCache = null;
		replyCache = null;
		
		if(storage != null){
			storage.clear();
		}
		
		praisedIds.clear();
		praisedIdsCache.clear();
		
		cacheState = null;
	}

	public Config getConfig() {
		
		if(config == null){
			config = Config.read();
		}
		
		return config;
	}
	
	public AsyncHttpClient getHttpClient(){
		
		if(httpClient == null){
			// Built once with ports 80 and 443; later config changes do not reach an existing
			// client.
			httpClient = new AsyncHttpClient(true, 80, 443);
			
			// network_timeout is in seconds, so a value of 15 gives 15000 ms. That value serves
			// both as the request timeout and as the wait before the single retry.
			final int timeOut = AppState.getInstance().getConfig().network_timeout * 1000;
			httpClient.setTimeout(timeOut);
			httpClient.setMaxConnections(10);
			httpClient.setMaxRetriesAndTimeout(1, timeOut);
			
		}
		
		return httpClient;
	}

	public AsyncHttpClient getShortHttpClient(){

		if(shortHttpClient == null){
			// Set up the same way as getHttpClient, but as a separate instance with its own
			// 10-connection limit.
			shortHttpClient = new AsyncHttpClient(true, 80, 443);

			final int timeOut = AppState.getInstance().getConfig().network_timeout * 1000;
			shortHttpClient.setTimeout(timeOut);
			shortHttpClient.setMaxConnections(10);
			shortHttpClient.setMaxRetriesAndTimeout(1, timeOut);

		}

		return shortHttpClient;
	}

	/**
	 * Passing null runs reset, which then installs a blank listener, so the field is never left
	 * null by this call.
	 */
	public void setSession(NotificationListener session) {
		this.session = session;
		
		if(session == null){
			reset();
		}
	}

	public ThirdPartyAccount getThirdPartyAccount() {
		return thirdPartyAccount;
	}

	public void setThirdPartyAccount(ThirdPartyAccount thirdPartyAccount) {
		this.thirdPartyAccount = thirdPartyAccount;
	}

	/**
	 * A negative state returns the stored list itself, which may be null. Any other state returns
	 * a new list filtered by getState(); for example, state 1 keeps only activities whose state is
	 * 1. Null activities yields null for every state.
	 */
	public List<Activity> getActivities(int state) {

		List<Activity> activityList;
		if(state < 0 || activities == null){
			activityList = activities;
		} else {
			activityList = new ArrayList<Activity>();
			for(int i = 0; i < activities.size(); i++){
				Activity a = activities.get(i);
				if(state == a.getState()){
					activityList.add(a);
				}
			}
		}
		return activityList;
	}

	/**
	 * Linear search by id; returns null when no activities are set or none matches.
	 */
	public Activity findActivity(long activityID){
		if(activities != null) {
			for (Activity a : activities) {
				if (a.getID() == activityID)
					return a;
			}
		}
		return null;
	}

	public void setActivities(List<Activity> activities) {
		this.activities = activities;
	}

	public int getLastState() {
		return lastState;
	}

	public void setLastState(int lastState) {
		this.lastState = lastState;
	}

	/**
	 * Null means the preference "log_on" has not been read yet. setLogOn changes only the
	 * in-memory value and does not write the preference.
	 */
	Boolean logOn = null;
	
	public boolean isLogOn() {
		
		if(logOn == null){
			logOn = PreferenceHelper.getBoolean(App.getInstance(), "log_on");
		}
		
		return logOn.booleanValue();
	}
	
	public void setLogOn(boolean logOn){
		this.logOn = logOn;
	}
	
	Boolean firstRun = null;

	public void setFirstRun(Boolean firstRun){
		this.firstRun = firstRun;
	}

	/**
	 * True only while firstRun is null. Any non-null value, including false, makes this false, and
	 * setFirstRun(null) makes it true again.
	 */
	public boolean isFirstRun(){
		return firstRun == null;
	}
	
	/**
	 * The initializer runs first; then relations load and the alias is set only for a logged-in
	 * session.
	 */
	public void init() {
		
		appInitializer.init(App.getInstance());
		
		if(isLoggedIn()){
			
			FileLogger.logDebug("Application", "init is login");
			
			FriendManager.getInstance().loadRelations();

			SelreRixUtil.setAlias(App.getInstance());

			if(TextUtils.isEmpty(session.getToken())){
				FileLogger.logDebug("Application", "init is not login token null");
			}
		} else {
			FileLogger.logDebug("Application", "init is not login" + session + ",uinfo:" + getUserInfo());
		}
		
		// Always builds a new map config here, replacing any made earlier by getMapConfig.
		mapConfig = MapConfig.create();
		
	}

	/**
	 * Checks only praisedIds, not praisedIdsCache, and logs on every call.
	 */
	public boolean isPraised(Long topicID){
		
		boolean ret = praisedIds.contains(topicID);
		FileLogger.logWarn("Application", "praiseExist exist "+topicID+"="+ret);
		return ret;
		
	}
	
	/**
	 * A duplicate id is only logged. A new id goes to the end, and once the size passes 1000 the
	 * entry at index 0, the oldest, is removed.
	 */
	public void addPraise(Long topicID){
		if(praisedIds.contains(topicID)){
			
			FileLogger.logWarn("Application", "addPraise exist "+topicID);
		}else{
			
			praisedIds.add(topicID);
			
			if(praisedIds.size()>1000)
				praisedIds.remove(0);
			
		}
		
	}
	

	public long getUid() {

		UserInfo userInfo = getUserInfo();
		
		return userInfo != null ? userInfo.getUserid() : 0;
	}

	/**
	 * Reads praisedIdsCache, which is kept apart from praisedIds, so an id can be present in one
	 * and absent from the other.
	 */
	public boolean isPraiseCached(Long topicID){
		
		boolean ret =  praisedIdsCache.contains(topicID);
		
		FileLogger.logWarn("Application", "praiseExist exist "+topicID+"="+ret);
		return ret;
		
	}
	
	public void addPraiseCache(Long topicID){
		if(praisedIdsCache.contains(topicID)){
			
			FileLogger.logWarn("Application", "addPraise exist "+topicID);
		}else{
			
			praisedIdsCache.add(topicID);
			
			if(praisedIdsCache.size()>1000)
				praisedIdsCache.remove(0);
		}
		
	}
	
	
	
	List<Integer> hiddenTypes = new ArrayList<Integer>();
	
	/**
	 * Copies the entries into this object's own list. Null keeps the previous types, while an
	 * empty list clears them.
	 */
	public void setHiddenTypes(List<Integer> hiddenTypes){
		
		if(hiddenTypes != null){
			this.hiddenTypes.clear();
			this.hiddenTypes.addAll(hiddenTypes);
		}
	}
	
	public boolean isHidden(Integer type){
		// A null type is never hidden.
		return type == null ? false : hiddenTypes.contains(type);
	}

	/**
	 * Returns null whenever isLoggedIn fails, even if the session holds user info.
	 */
	public UserInfo getUserInfo() {
		
		NotificationListener session = getSession();

		if(session != null && isLoggedIn()){
			return session.getUserInfo();
		}
		
		return null;
	}

	int stateCode = 0;
	int lastState = 0;

	RecentMessageData cacheState;

	/**
	 * Created on demand; reset nulls it, so the next call after a reset returns a fresh instance.
	 */
	public RecentMessageData getCacheState() {

		if(cacheState == null){
			cacheState = new RecentMessageData();
		}

		return cacheState;
	}

	public void setCacheState(RecentMessageData cacheState) {
		this.cacheState = cacheState;
	}

	/**
	 * HTTP clients already built keep the timeout they took from the previous config.
	 */
	public void setConfig(Config config) {
		this.config = config;
	}
	
}
