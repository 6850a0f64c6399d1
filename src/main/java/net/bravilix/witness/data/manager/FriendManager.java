/*
 * Tracks the user's relations as four id lists (friend, follower, following, blacklist), each with
 * a matching RefreshListHolder of Friend objects, plus a uid-to-Friend map backed by the database.
 * updateRelation applies a local add or delete to a friend's type bits and black flag, to the id
 * lists and to the caches, then posts "friendlist_update". Server id lists arrive through
 * requestFriendIds, NetworkTask and onResponse into handleFriendIds. Only the blacklist is
 * persisted, in a per-user file under the cache directory written by saveRelations and read by
 * loadRelations. That file is treated as stale after 8 hours, which triggers a new request. The
 * instance is built at class load and reads AppState's config, so the config must be loadable by
 * then.
 */
package net.bravilix.witness.data.manager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bravilix.witness.App;
import net.bravilix.witness.data.RefreshListHolder;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.db.DatabaseManager;
import net.bravilix.witness.data.db.bean.Friend;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.ChangeFriendListRequest;
import net.bravilix.witness.protocol.bean.GetFriendIDListRequest;
import net.bravilix.witness.protocol.bean.GetFriendIDListResponse;
import net.bravilix.witness.protocol.bean.Response;

import storage.FileStorage;
import com.fenlevo.utils.FileLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class FriendManager implements ResponseHandler {

	/**
	 * Building this instance evaluates cacheTimeout, so the first touch of FriendManager reads
	 * AppState's config.
	 */
	private static FriendManager instance = new FriendManager();
	
	/**
	 * Sits in front of the database for getFriend. It is filled by database hits and by addFriend,
	 * and no code here removes entries.
	 */
	Map<Long, Friend> friendMap = new HashMap<Long, Friend>();
	
	public static FriendManager getInstance(){
		
		return instance;
		
	}
	
	private HashMap<Integer, Boolean> flagMap = new HashMap<Integer, Boolean>(); 
	
	List<Long> friendIds = new ArrayList<Long>();
	List<Long> blackIds = new ArrayList<Long>();
	List<Long> followerIds = new ArrayList<Long>();
	List<Long> followingIds = new ArrayList<Long>();

	/**
	 * Config value in seconds converted to milliseconds, so 300 gives 300000. It is fixed at
	 * construction and shared by all four holders.
	 */
	public final int cacheTimeout = AppState.getInstance().getConfig().my_topic_list_timeout * 1000;

	RefreshListHolder<Friend> friendCache = new RefreshListHolder<Friend>(cacheTimeout);
	RefreshListHolder<Friend> blackCache = new RefreshListHolder<Friend>(cacheTimeout);
	RefreshListHolder<Friend> followerCache = new RefreshListHolder<Friend>(cacheTimeout);
	RefreshListHolder<Friend> followingCache = new RefreshListHolder<Friend>(cacheTimeout);
	
	/**
	 * A map hit returns at once. Otherwise the first Friend row whose uid matches is loaded and
	 * remembered. A miss is not remembered, so each later lookup of an unknown uid queries the
	 * database again.
	 */
	public Friend getFriend(long uid){
		
		if(friendMap.containsKey(uid)){
			
			return friendMap.get(uid);
			
		} else {
			
			// Produces "uid=?", whose placeholder is bound to selectionArgs.
			String selections = String.format("%s=?", "uid");
			String[] selectionArgs = new String[]{String.valueOf(uid)};
			List<Friend> friends = DatabaseManager.getInstance().query(Friend.class, 
					DatabaseManager.getInstance().database, 
					null, 
					selections, 
					selectionArgs, 
					null, 
					null, 
					null);
			
			Friend target = null;
			if(friends != null && friends.size() > 0){
				target = friends.get(0);
			}
			
			if(target != null){
				friendMap.put(uid, target);
			}
			
			return target;
			
		}
		
	}
	
	/**
	 * An unrecognised type is logged and yields null.
	 */
	public RefreshListHolder<Friend> getFriendCache(int type){
		
		RefreshListHolder<Friend> target = null;
		
		if(type == Friend.Type.TYPE_FRIEND.value){
			target = friendCache;
		} else if(type == Friend.Type.TYPE_FOLLOWER.value){
			target = followerCache;
		} else if(type == Friend.Type.TYPE_FOLLOWING.value){
			target = followingCache;
		} else if(type == Friend.Type.TYPE_BLACK_LIST.value){
			target = blackCache;
		} else {
			FileLogger.logError("FriendManager", "unknown type:" + type);
		}
		
		return target;
	}
	
	/**
	 * Type values are bit flags combined in a friend's type field, except the blacklist, which
	 * lives in the separate black flag. When friend is null the friend is taken only from friendMap,
	 * not the database. The id lists are updated even if no friend is found. Every call ends with
	 * a "friendlist_update" event.
	 */
	public void  updateRelation(int type, int action, long id, Friend friend){
		
		Friend f = friend;
		if(friend == null){
			f = friendMap.get(id);
		}
		
		if(action == ChangeFriendListRequest.Action.DELETE.value){
			
			if(f != null){
				
				if(type != Friend.Type.TYPE_BLACK_LIST.value){
					
					int oldType = f.getType();
					// Clears only the given bits. For example, a stored type of 0b11 with type
					// 0b10 gives 0b11 & ~0b10 = 0b01.
					oldType = oldType & (~type);
					
					f.setType(oldType);
				} else {
					// Removing from the blacklist resets only the black flag and leaves the type
					// bits untouched.
					f.setBlack(0);              
				}
				
			}

			//my relation changed effect many lists
			if(type == Friend.Type.TYPE_FOLLOWER.value){
				
				// id is a long, which cannot narrow to int, so it is boxed and removed by value
				// rather than by index.
				friendIds.remove(id);
				friendCache.removeAllWithId(id);
				
				followerIds.remove(id);
				followerCache.removeAllWithId(id);
				
			} else if(type == Friend.Type.TYPE_FOLLOWING.value){
				
				friendIds.remove(id);
				friendCache.removeAllWithId(id);
				
				followingIds.remove(id);
				followingCache.removeAllWithId(id);
				
			} else if(type == Friend.Type.TYPE_BLACK_LIST.value){
				
				blackIds.remove(id);
				blackCache.removeAllWithId(id);
				
				// The list was changed, and the blacklist is the only list written to disk.
				saveRelations();
			}

		} else if(action == ChangeFriendListRequest.Action.ADD.value){
			
			if(f != null){
				
				if(type != Friend.Type.TYPE_BLACK_LIST.value){
					// Adds the relation bit with OR and keeps any existing bits.
					f.setType(f.getType() | type);
				} else {
					
					//it impossible following the black users
					f.setBlack(1);
					// Blocking also drops the following bit, matching the removal from the
					// following lists below.
					f.setType(f.getType() & (~Friend.Type.TYPE_FOLLOWING.value));
					
				}
			}
			
			if(type == Friend.Type.TYPE_FOLLOWER.value){
				
				followerIds.add(id);
				followerCache.addItem(f, 1);
				
				//bi direction
				if(followingCache.findById(id) != null){
					
					// Mutual follow is detected from followingCache, not followingIds, and the id
					// goes to the front of friendIds even when f is null.
					friendIds.add(0, id);
					if(f != null)
						friendCache.addItem(f, 1);
				}
				
			} else if(type == Friend.Type.TYPE_FOLLOWING.value){
				
				followingIds.add(id);
				followingCache.addItem(f, 1);
				
				// Following a user undoes any block, so the flag and both blacklist collections
				// are cleared and the file is rewritten.
				if(f != null)
					f.setBlack(0);
				
				blackCache.removeById(id);
				blackIds.remove(id);
				
				saveRelations();
				
				//bi direction
				if(followerCache.findById(id) != null){
					
					friendIds.add(0, id);
					if(f != null)
						friendCache.addItem(f, 1);
				}
				
			} else if(type == Friend.Type.TYPE_BLACK_LIST.value){
				
				// Blocking removes the user from the friend and following lists; the follower
				// lists are not touched.
				blackIds.add(id);
				if(f != null)
					blackCache.addItem(f, 1);
				
				friendIds.remove(id);
				friendCache.removeAllWithId(id);
				
				followingIds.remove(id);
				followingCache.removeAllWithId(id);

				saveRelations();
				
			}
		}
		
		// Posted after every call, including unknown actions or types that change nothing.
		EventBus.getDefault().post("friendlist_update");
	}
	
	/**
	 * The error argument is not consulted. Only a result of 100 carrying a GetFriendIDListResponse
	 * is applied, and every other response is dropped without logging.
	 */
	@Override
	public void onResponse(int error, Object request, Object response) {
		
		Response res = (Response)response;
		
		if(res.getResult() == 100){
			
			if(response instanceof GetFriendIDListResponse){
				handleFriendIds((GetFriendIDListRequest)request, (GetFriendIDListResponse)response);
			}
			
		} 
	}

	/**
	 * Adds only when getFriend finds nothing in the map or the database, so an existing entry is
	 * never overwritten. The check may query the database.
	 */
	public void addFriend(Friend friend) {
		
		if(friend != null){
			if(getFriend(friend.getUid()) == null){
				friendMap.put(friend.getUid(), friend);
			}
		}
		
	}
	
	/**
	 * Replaces the whole local list with the server's uids. The request type must be one of the
	 * four known types, because getIds returns null otherwise and clear() would then throw.
	 */
	public void handleFriendIds(GetFriendIDListRequest request, GetFriendIDListResponse response){
		
		int listType = request.getType();
		List<Long> ids = getIds(listType);
		
		ids.clear();
		ids.addAll(response.getUids());
		
		// Only the blacklist has a file copy, so only it needs saving here.
		if(listType == Friend.Type.TYPE_BLACK_LIST.value){
			saveRelations();
		}
	}
	
	/**
	 * Returns the live list, or null for an unknown type, and callers changing it change this
	 * manager's state.
	 */
	public List<Long> getIds(int type){
		
		List<Long> ids = null;
		
		if(type == Friend.Type.TYPE_FRIEND.value){
			ids = friendIds;
		} else if(type == Friend.Type.TYPE_FOLLOWER.value){
			ids = followerIds;
		} else if(type == Friend.Type.TYPE_FOLLOWING.value){
			ids = followingIds;
		} else if(type == Friend.Type.TYPE_BLACK_LIST.value){
			ids = blackIds;
		} else {
			FileLogger.logError("FriendManager", "unknown type:" + type);
		}
		
		return ids;
		
	}
	
	/**
	 * Writes {name: {"ids": [...], "t": now}}. The timestamp is refreshed on every save, so saving
	 * an unchanged list restarts its 8-hour validity.
	 */
	private void saveIds(JSONObject json, List<Long> ids, String name){
		
		JSONArray idsJson = new JSONArray();
		
		for(long id : ids){
			idsJson.put(id);
		}
		
		JSONObject params = new JSONObject();
		try {
			params.put("ids", idsJson);
			params.put("t", System.currentTimeMillis());
			
			json.put(name, params);
		} catch (JSONException e) {
			FileLogger.logThrowable("FriendManager", " when put ids ", e);
		}
		
	}
	
	/**
	 * Returns true only when fresh ids were copied in. When they are expired, a server request is
	 * started and the list is left as it was. A missing key or field throws JSONException, which
	 * is logged, and the method returns false.
	 */
	private boolean loadIds(JSONObject json, List<Long> ids, String name, int type){
		
		boolean success = false;
		
		try {
			
			JSONObject params = json.getJSONObject(name);
			JSONArray idsJson = params.getJSONArray("ids");
			
			long cacheT = params.getLong("t");
			FileLogger.logDebug("FriendManager", 
					String.format("parse:%s(%d-%d=%d)", name, 
							System.currentTimeMillis(), 
							cacheT, 
							System.currentTimeMillis() - cacheT));
			// cached ids are valid for 8 hours, afterwards they are requested again
			if(Math.abs(System.currentTimeMillis() - cacheT) > 8*60*60*1000){
				FileLogger.logWarn("FriendManager", "expired:" + type);
				requestFriendIds(type);
			} else {
				ids.clear();
				for(int i = 0; i < idsJson.length(); i++){
					ids.add(idsJson.getLong(i));
				}
				success = true;
			}
		} catch (JSONException e) {
			FileLogger.logThrowable("FriendManager", " when parse node ", e);
		}
		
		return success;
	}
	
	public void saveRelations(){
		
		JSONObject json = new JSONObject();
		try {
			
			// keeps the JSONException handler reachable
			if (false) {
				throw (JSONException) null;
			}
			saveIds(json, blackIds, "blacks");
			
			// The directory is named after the uid, so a logged-out state (uid 0) writes under
			// "0".
			File rootDir = new File(App.getInstance().getCacheDir(), String.format("%d", AppState.getInstance().getUid()));
			rootDir.mkdirs();
			String fileName = new File(rootDir, "relations").getAbsolutePath();
			
			// Encoded with the platform default charset, the same one loadRelations uses to decode
			// it.
			byte[] data = json.toString().getBytes();
			FileStorage.writeFile(fileName, data);
			
		} catch (JSONException e) {
			FileLogger.logThrowable("FriendManager", "", e);
        } catch (Exception e){
            FileLogger.logException("FriendManager", e);
        }

	}
	
	/**
	 * Reads at most 100*1024 = 102400 bytes. A missing file or bad JSON is logged and leaves
	 * blackIds unchanged.
	 */
	public void loadRelations(){
		
		File rootDir = new File(App.getInstance().getCacheDir(), String.format("%d", AppState.getInstance().getUid()));
		File file = new File(rootDir, "relations");
		
		try {
			String jsonStr = new String(FileStorage.readFile(file.getAbsolutePath(), 100*1024));
			JSONObject json = new JSONObject(jsonStr);
			
			loadIds(json, blackIds, "blacks", Friend.Type.TYPE_BLACK_LIST.value);

		} catch (Exception e) {
			FileLogger.logThrowable("FriendManager", " when load ", e);
		}
		
	}
	
	/**
	 * Asynchronous: the result comes back to this singleton's onResponse, not to the caller.
	 */
	public void requestFriendIds(int type){
		
		GetFriendIDListRequest request = new GetFriendIDListRequest();
		request.setType(type);
		
		NetworkTask task = new NetworkTask(ServerConfig.getUrlFriendLite(), request, GetFriendIDListResponse.class, this);
		task.execute();
		
	}

	/**
	 * The live list, not a copy.
	 */
	public List<Long> getBlackIds() {
		return blackIds;
	}
	
}
