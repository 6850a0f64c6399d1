/*
 * Models a user profile that Jackson converts between JSON and this object, and caches it per user
 * id as a file under the app cache directory. parse and toString do the conversion. record writes
 * the output of toString to userinfos/<userid>.info, and read loads that file back through parse.
 * setBirthday feeds setBirthdayLong, which fills the year, month, day and zodiac index that
 * getZodiacName and getZodiacImage use as array indexes. isValidWitNum is a standalone check that
 * returns an int code.
 */
package net.bravilix.witness.protocol.json_obj;

import android.text.TextUtils;

import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.storage.local.FileStorage;
import com.fenlevo.utils.storage.local.LocalOnly;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.bravilix.witness.App;
import net.bravilix.witness.R;
import net.bravilix.witness.util.BirthdayParser;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

/**
 * Jackson leaves these names out of both reading and writing. This keeps certain getters out of
 * the JSON: getSexName and getZodiacName, which read app resources, and getTopics and
 * getTopics_count, which are computed from topic. It also stops the derived birthday fields and
 * lastUpdate from being stored or read back.
 */
@JsonIgnoreProperties({ "zodiac", "birthdayYear", "birthdayMonth",
		"birthdayDay", "lastUpdate", "birthdayLong", "zodiacName",
		"zodiacImage", "avatarDisplay", "sex", "sexName", "topics_count",
		"topics" })
public class UserInfo {

	private final static String TAG = "UserInfo";
	
	// Each flag has its own bit, so flags can be OR-ed together. For example, BIT_FRIEND |
	// BIT_MY_LOCATION is 5, and (5 & BIT_MY_TOPIC) is 0.
	public interface BIT_PRIVACY {
		public static final int BIT_FRIEND = 0x01;
		public static final int BIT_MY_TOPIC = 0x02;
		public static final int BIT_MY_LOCATION = 0x04;
	}

	public enum Sex {
		UNKNOWN(-1), FEMALE(0), MALE(1);

		int sex;

		Sex(int sex) {
			this.sex = sex;
		}

		/**
		 * Searches the constants in order by their stored int. A value with no match, such as 5,
		 * gives UNKNOWN rather than an exception.
		 */
		public static Sex getSex(int sex) {
			for (Sex value : Sex.values()) {
				if (value.sex == sex) {
					return value;
				}
			}

			return UNKNOWN;
		}

		public int getValue() {
			return sex;
		}

	}

	public enum PrivacyStatus {

		// 不发送给任何人
		TO_NONE(0),
		// 只发送给朋友
		TO_FRIENDS(1),
		// 发送给任何人
		TO_ALL(2);

		public final int value;

		private PrivacyStatus(int value) {
			this.value = value;
		}
	}

	// Returns a code rather than a boolean. The codes are: -1 for an empty string or a length
	// outside 6..20; 1 for "witness" in any case followed only by digits; -3 when a character is
	// outside letters, digits, '-' and '_'; -4 when the first character is not a letter; and 0
	// otherwise. For example, "Witness42" gives 1, "witness_a" gives 0, and "9abcdef" gives -4.
	public static int isValidWitNum(String witNum) {
		if (TextUtils.isEmpty(witNum)) {
			return -1;
		}

		if (witNum.length() < 6 || witNum.length() > 20) {
			return -1;
		}

		// The loop starts at index 7, right after the seven-letter prefix, so a bare "witness" has
		// nothing left to check and returns 1. A non-digit after the prefix does not reject the
		// name; it only passes it on to the general rules below.
		if (witNum.toLowerCase().startsWith("witness")) {
			boolean notDigit = false;
			for (int i = 7; i < witNum.length(); i++) {
				if (!Character.isDigit(witNum.charAt(i))) {
					notDigit = true;
					break;
				}
			}

			if (!notDigit) {
				return 1;
			}
		}

		// TextUtils.indexOf returns -1 for a character missing from the allowed set, so the first
		// such character returns -3.
		for (int i = 0; i < witNum.length(); i++) {
			if (TextUtils
					.indexOf(
							"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_",
							witNum.charAt(i)) == -1) {
				return -3;
			}
		}

		// This check runs after the character-set check, so a name that fails both, such as "1ab
		// cd", reports -3 rather than -4.
		char c0 = witNum.charAt(0);
		if (!((c0 >= 'a' && c0 <= 'z') || (c0 >= 'A' && c0 <= 'Z'))) {
			return -4;
		}

		return 0;
	}

	// Returns null for a null or empty string, and also for JSON that Jackson cannot read. In that
	// case the IOException is printed, not rethrown. A new mapper is built on every call.
	public static UserInfo parse(String data) {
		UserInfo uinfo = null;

		if (!TextUtils.isEmpty(data)) {
			ObjectMapper mapper = new ObjectMapper().configure(
					SerializationConfig.Feature.WRITE_NULL_MAP_VALUES, false);
			mapper.configure(
					SerializationConfig.Feature.WRITE_EMPTY_JSON_ARRAYS, true);
			mapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES,
					false);
			// toString also writes friendCount from getFriendCount, which has no matching setter.
			// This setting skips such keys, so the class can read back its own output.
			mapper.configure(
					DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
					false);

			try {
				uinfo = mapper.readValue(data, UserInfo.class);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return uinfo;
	}

	// Loads the copy that record wrote for this uid from the cache directory. Any failure, such as
	// a missing file, is logged and yields null; unreadable content also yields null through
	// parse.
	public static UserInfo read(long uid) {
		UserInfo uinfo = null;

		String file = App.getInstance().getCacheDir()
				+ String.format("/userinfos/%d.info", uid);

		try {
			byte[] buffer = FileStorage.read(file, 100 * 1024);
			uinfo = parse(new String(buffer, "utf-8"));
		} catch (Exception e) {
			FileLogger.logThrowable(TAG,
					"write uinfo for " + uid + " fail", e);
		}

		return uinfo;
	}

	private String nickname;

	private String description;

	private String avatar;

	private String avatar_d;

	private int gender;

	private String birthday;

	@LocalOnly
	int birthdayYear;

	@LocalOnly
	int birthdayMonth;

	@LocalOnly
	int birthdayDay;

	SimpleFriendWrapper friend;

	SimpleTopicWrapper topic;

	private String location;

	private String lon;
	private String lat;
	private String map;

	private String cover;

	Integer privacy_loc;

	Integer privacy_rel;

	Integer privacy_top;

	Integer blacklist;

	private long userid;

	private String email;

	private String mobile;

	private int notify;

	private int privacy;

	private String username;

	// Defaults to 1, so JSON without a hasPwd key leaves this at 1.
	private int hasPwd = 1;

	private int reg;

	private int follower;

	private int following;

	private int relation;

	private int status;

	private String qq_id;

	private String wechat_id;

	private String weibo_id;

	private int log_status;

	@LocalOnly
	long lastUpdate;

	// Long.MIN_VALUE marks "no birthday". It falls below the cutoff in setBirthdayLong, so it maps
	// to zodiac 0.
	@LocalOnly
	long birthdayLong = Long.MIN_VALUE;

	// -1 means the index has not been computed yet. getZodiacName and getZodiacImage compute it on
	// first use.
	@LocalOnly
	private int zodiac = -1;

	// Adds a newly created topic locally. The wrapper is created if needed, the new title goes
	// first, and the count rises by one. Then the profile is rewritten to the cache file and the
	// in-memory update time is stamped.
	public void appendTopic(TopicLite1 topic) {
		if (this.topic == null) {
			this.topic = new SimpleTopicWrapper();
		}

		// Inserting at index 0 and removing index 2 keeps two titles when the list held at most
		// two. For example, [b, a] plus c becomes [c, b, a], then [c, b].
		this.topic.getTitle().add(0, topic.getTitle());
		if (this.topic.getTitle().size() > 2) {
			this.topic.getTitle().remove(2);
		}

		this.topic.setCount(this.topic.getCount() + 1);

		// lastUpdate is on the ignore list, so stamping it after record changes nothing in the
		// file; the time exists only in this object.
		record();

		setLastUpdate();
	}

	public String getAvatar() {
		return avatar;
	}

	// Falls back to avatar_d when avatar is null or empty.
	public String getAvatarDisplay() {
		return !TextUtils.isEmpty(avatar) ? avatar : avatar_d;
	}

	public String getAvatar_d() {
		return avatar_d;
	}

	public String getBirthday() {
		return birthday;
	}

	public int getBirthdayDay() {
		return birthdayDay;
	}

	public long getBirthdayLong() {
		return birthdayLong;
	}

	public int getBirthdayMonth() {
		return birthdayMonth;
	}

	public int getBirthdayYear() {
		return birthdayYear;
	}

	public Integer getBlacklist() {
		return blacklist;
	}

	public String getCover() {
		return cover;
	}

	public String getDescription() {
		return description;
	}

	public String getEmail() {
		return email;
	}

	public int getFollower() {
		return follower;
	}

	public int getFollowing() {
		return following;
	}

	public SimpleFriendWrapper getFriend() {
		return friend;
	}

	// Returns 0 when no friend wrapper is present, so callers need no null check.
	public int getFriendCount() {
		return friend != null ? friend.getCount() : 0;
	}

	public int getGender() {
		return gender;
	}

	public int getHasPwd() {
		return hasPwd;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public String getLat() {
		return lat;
	}

	public String getLocation() {
		return location;
	}

	public int getLog_status() {
		return log_status;
	}

	public String getLon() {
		return lon;
	}

	public String getMap() {
		return map;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public int getNotify() {
		return notify;
	}

	public int getPrivacy() {
		return privacy;
	}

	public Integer getPrivacy_loc() {
		return privacy_loc;
	}

	public Integer getPrivacy_rel() {
		return privacy_rel;
	}

	public Integer getPrivacy_top() {
		return privacy_top;
	}

	public String getQq_id() {
		return qq_id;
	}

	public int getReg() {
		return reg;
	}

	public int getRelation() {
		return relation;
	}

	public int getSex() {
		return gender;
	}

	// Maps gender through Sex.getSex. UNKNOWN, and any value other than 0 or 1, takes the default
	// branch and gets the unset label. Because gender defaults to 0, an instance whose gender was
	// never set reads as FEMALE.
	public String getSexName() {
		Sex sex = Sex.getSex(getSex());
		String sexName = null;

		switch (sex) {
		case MALE:
			sexName = App.getInstance().getResources().getString(R.string.male);
			break;
		case FEMALE:
			sexName = App.getInstance().getResources().getString(R.string.female);
			break;
		default:
			sexName = App.getInstance().getResources().getString(R.string.gender_unset);
		}

		return sexName;
	}

	public int getStatus() {
		return status;
	}

	public SimpleTopicWrapper getTopic() {
		return topic;
	}

	// When topic is null, this returns a new empty list that is not stored, so adding to it does
	// not change this object.
	public List<String> getTopics() {
		return topic != null ? topic.getTitle() : new ArrayList<String>();
	}

	public int getTopics_count() {
		return topic == null ? 0 : topic.getCount();
	}

	public String getUploadAvatarKey() {
		return null;
	}

	public String getUploadCoverKey() {
		return null;
	}

	public long getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getWechat_id() {
		return wechat_id;
	}

	public String getWeibo_id() {
		return weibo_id;
	}

	public int getZodiac() {
		return zodiac;
	}

	// Calling setBirthdayLong with the current value recomputes zodiac while it is still -1; with
	// the default Long.MIN_VALUE this gives 0. zodiac is then used directly as an index into the
	// 13 entries of images, indexes 0 to 12.
	public int getZodiacImage() {
		if (zodiac < 0) {
			setBirthdayLong(birthdayLong);
		}

		// Index 0 is the unknown image. Each later position must stay aligned with the index
		// values 1 to 12 that setBirthdayLong produces.
		final int[] images = { R.drawable.unknown_zodiac, R.drawable.zodiac10,
				R.drawable.zodiac11, R.drawable.zodiac12, R.drawable.zodiac1,
				R.drawable.zodiac2, R.drawable.zodiac3, R.drawable.zodiac4,
				R.drawable.zodiac5, R.drawable.zodiac6, R.drawable.zodiac7,
				R.drawable.zodiac8, R.drawable.zodiac9 };

		return images[zodiac];
	}

	// Uses the same lazy computation as getZodiacImage, then picks from the zodiacs string array
	// resource. That resource therefore needs an entry at every index from 0 to 12.
	public String getZodiacName() {
		if (zodiac < 0) {
			setBirthdayLong(birthdayLong);
		}

		return App.getInstance().getResources()
				.getStringArray(R.array.zodiacs)[zodiac];
	}

	// Writes the JSON from toString to userinfos/<userid>.info under the cache directory, the same
	// path that read uses. Failures are logged, not rethrown.
	public void record() {
		String data = toString();

		String file = App.getInstance().getCacheDir()
				+ String.format("/userinfos/%d.info", userid);

		try {
			FileStorage.write(file, data.getBytes());
		} catch (Exception e) {
			FileLogger.logThrowable(TAG, "write uinfo for "
					+ userid + " fail", e);
		}
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setAvatar_d(String avatar_d) {
		this.avatar_d = avatar_d;
	}

	// An empty birthday sets birthdayLong to Long.MIN_VALUE and zodiac to 0.
	public void setBirthday(String birthday) {
		this.birthday = birthday;
		if (TextUtils.isEmpty(birthday)) {
			setBirthdayLong(Long.MIN_VALUE);
		} else {
			BirthdayParser parser = new BirthdayParser(birthday);
			setBirthdayLong(parser.timestamp);
		}
	}

	public void setBirthdayDay(int birthdayDay) {
		this.birthdayDay = birthdayDay;
	}

	// Stores the timestamp and derives the calendar fields and zodiac index from it. Year, month
	// and day come from a yyyyMMdd string in the default time zone, so one timestamp can give
	// different days in different zones.
	public void setBirthdayLong(long birthdayLong) {
		int[] zodiacDays = { 19, 18, 20, 19, 20, 21, 22, 22, 22, 23, 22, 21 };

		this.birthdayLong = birthdayLong;

		// Timestamps below this cutoff, including Long.MIN_VALUE, set zodiac to 0 and leave the
		// year, month and day fields unchanged.
		if (birthdayLong < -2209017600000L) {
			zodiac = 0;
		} else {
			Date date = new Date(birthdayLong);

			DateFormat format = new SimpleDateFormat("yyyyMMdd");
			String birthdayStr = format.format(date);
			birthdayYear = Integer.valueOf(birthdayStr.substring(0, 4));
			birthdayMonth = Integer.valueOf(birthdayStr.substring(4, 6));
			birthdayDay = Integer.valueOf(birthdayStr.substring(6, 8));

			// zodiacDays holds one threshold per month. A day on or before the threshold keeps the
			// month number; a later day moves to the next number. For example, 10 March checks
			// zodiacDays[2] = 20 and gives 3, while 25 March gives 4.
			zodiac = birthdayDay <= zodiacDays[birthdayMonth - 1] ? birthdayMonth
					: birthdayMonth + 1;
			// Only a December day past zodiacDays[11] = 21 gives 13, such as 25 December. It wraps
			// to 1, so results stay in 1..12.
			if (zodiac == 13) {
				zodiac = 1;
			}
		}
	}

	public void setBirthdayMonth(int birthdayMonth) {
		this.birthdayMonth = birthdayMonth;
	}

	public void setBirthdayYear(int birthdayYear) {
		this.birthdayYear = birthdayYear;
	}

	public void setBlacklist(Integer blacklist) {
		this.blacklist = blacklist;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFollower(int follower) {
		this.follower = follower;
	}

	public void setFollowing(int following) {
		this.following = following;
	}

	public void setFriend(SimpleFriendWrapper friend) {
		this.friend = friend;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setHasPwd(int hasPwd) {
		this.hasPwd = hasPwd;
	}

	// Stamps the current wall-clock time in milliseconds; the overload below sets an explicit
	// value instead.
	public void setLastUpdate() {
		lastUpdate = System.currentTimeMillis();
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLog_status(int log_status) {
		this.log_status = log_status;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public void setMap(String map) {
		this.map = map;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setNotify(int notify) {
		this.notify = notify;
	}

	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}

	public void setPrivacy_loc(Integer privacy_loc) {
		this.privacy_loc = privacy_loc;
	}

	public void setPrivacy_rel(Integer privacy_rel) {
		this.privacy_rel = privacy_rel;
	}

	public void setPrivacy_top(Integer privacy_top) {
		this.privacy_top = privacy_top;
	}

	public void setQq_id(String qq_id) {
		this.qq_id = qq_id;
	}

	public void setReg(int reg) {
		this.reg = reg;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	// setSex and getSex are aliases for gender. "sex" is on the ignore list, so only gender
	// appears in the JSON.
	public void setSex(int gender) {
		this.gender = gender;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTopic(SimpleTopicWrapper topic) {
		this.topic = topic;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setWechat_id(String wechat_id) {
		this.wechat_id = wechat_id;
	}

	public void setWeibo_id(String weibo_id) {
		this.weibo_id = weibo_id;
	}

	public void setZodiac(int zodiac) {
		this.zodiac = zodiac;
	}

	// Serializes through the getters with a new mapper on each call. Null properties are left out,
	// and empty arrays are still written.
	@Override
	public String toString() {
		ObjectMapper mapper = new ObjectMapper().configure(
				SerializationConfig.Feature.WRITE_NULL_MAP_VALUES, false);
		mapper.configure(SerializationConfig.Feature.WRITE_EMPTY_JSON_ARRAYS,
				true);
		mapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES,
				false);

		// Stays the empty string if serialization fails, so record would then pass an empty
		// payload to FileStorage.write.
		String value = "";
		try {
			value = mapper.writeValueAsString(this);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return value;
	}

}
