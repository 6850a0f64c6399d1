/*
 * Holds one user's profile as annotated fields whose string names match the Columns constants,
 * plus derived birthday fields that carry a different annotation. Setting the birthday in
 * milliseconds splits it into year, month and day and computes a zodiac index from 0 to 12. The
 * zodiac image and name getters use that index and recompute it from the stored birthday while it
 * is still the initial -1. Extra contact entries live as one JSON object string in other_contacts,
 * read by getExtraData and rewritten whole by setExtraData. Gender is kept as an int and mapped
 * through Sex for display text, and isValidWitNum checks a candidate account number and returns a
 * status code.
 */
package net.bravilix.witness.data.db.bean;

import android.text.TextUtils;

import com.fenlevo.utils.a.a_2;
import com.fenlevo.utils.c.a.b_2;
import com.fenlevo.utils.c.a.c;
import com.fenlevo.utils.c.a.d;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.bravilix.witness.App;
import net.bravilix.witness.R;
import net.bravilix.witness.util.k;
import net.bravilix.witness.util.l;

import org.json.JSONObject;

/**
 * The annotation string equals Columns.TABLE_NAME, and each field's string below equals a Columns
 * constant, so renaming one side means keeping the other in step.
 */
@c(a="user_info")
public class UserInfo {
	
    @a_2(a = 7)
    @com.fenlevo.utils.c.a.a_2(a="avatar")
    private String avatar;
    @a_2(a = 6)
    @com.fenlevo.utils.c.a.a_2(a="avatar_d")
    private String avatar_d;
    @a_2(a = 2)
	@com.fenlevo.utils.c.a.a_2(a="birthday")
    private long birthday;
    @a_2(a = 5)
	@com.fenlevo.utils.c.a.a_2(a="cover")
    private String cover;
    @a_2(a = 16)
	@com.fenlevo.utils.c.a.a_2(a="email")
    private String email;
    @a_2(a = 3)
	@com.fenlevo.utils.c.a.a_2(a="gender")
    private int gender;
    @a_2(a = 10)
	@com.fenlevo.utils.c.a.a_2(a="lat")
    private String lat;
    @a_2(a = 9)
	@com.fenlevo.utils.c.a.a_2(a="location")
    private String location;
    @a_2(a = 11)
	@com.fenlevo.utils.c.a.a_2(a="lon")
    private String lon;
    @a_2(a = 8)
	@com.fenlevo.utils.c.a.a_2(a="map")
    private String map;
    @a_2(a = 15)
	@com.fenlevo.utils.c.a.a_2(a="mobile")
    private String mobile;
    @a_2(a = 4)
	@com.fenlevo.utils.c.a.a_2(a="nick")
    private String nick;
    @a_2(a = 17)
	@com.fenlevo.utils.c.a.a_2(a="other_contacts")
    private String other_contacts;
    @a_2(a = 13)
	@com.fenlevo.utils.c.a.a_2(a="privacy")
    private int privacy;
    @a_2(a = 18)
	@com.fenlevo.utils.c.a.a_2(a="qqid")
    private String qqid;
    @a_2(a = 14)
	@com.fenlevo.utils.c.a.a_2(a="signature")
    private String signature;
    @a_2(a = 12)
	@com.fenlevo.utils.c.a.a_2(a="status")
    private int status;
    @a_2(a = 0)
	@b_2(a="uid")
    private long uid;
    @a_2(a = 19)
	@com.fenlevo.utils.c.a.a_2(a="weiboid")
    private String weiboid;
    /**
     * The field name differs from its stored name "usr_number", which matches
     * Columns.COLUMN_USR_NUMBER.
     */
    @a_2(a = 1)
	@com.fenlevo.utils.c.a.a_2(a="usr_number")
    private String wit_number;
    
    @d
    long lastUpdate;
    
    /**
     * -1 means not yet computed, and the zodiac getters treat any negative value as a cue to
     * recompute from birthday; setBirthday leaves it between 0 and 12.
     */
    @d
    private int zodiac = -1;
    
    @d
    int birthdayYear;
    @d
    int birthdayMonth;
    @d
    int birthdayDay;
    
    /**
     * The result depends only on the current clock in milliseconds, passed to k.b as a decimal
     * string.
     */
    private String getEndNumber(String suffix) {
    	return k.b(System.currentTimeMillis() + "");
    }
	
	public static enum Sex {
	    UNKNOWN(-1),
	    FEMALE(0),
	    MALE(1),;

	    int sex;
	    
	    Sex(int sex) {
	        this.sex = sex;
	    }
	    
	    /**
	     * This is a linear scan over all constants, so any code not listed, such as 2, yields
	     * UNKNOWN rather than null.
	     */
	    public static Sex getSex(int sex) {
	        for (Sex s : Sex.values()) {
	            if (s.getValue() == sex) {
	                return s;
	            }
	        }
	        return Sex.UNKNOWN;
	    }
	    
	    public int getValue() {
	        return sex;
	    }
	}
	
	public interface BIT_PRIVACY {
		int BIT_LOCATION = 0;
		int BIT_MY_TOPIC = 1;
		int BIT_MY_FAV = 2;
	}
	
	public interface Columns {
		String COLUMN_AVATAR = "avatar";
		String COLUMN_AVATAR_D = "avatar_d";
		String COLUMN_BIRTHDAY = "birthday";
		String COLUMN_COVER = "cover";
		String COLUMN_EMAIL = "email";
		String COLUMN_GENDER = "gender";
		String COLUMN_LOCATION = "location";
		String COLUMN_LOCATION_LAT = "lat";
		String COLUMN_LOCATION_LON = "lon";
		String COLUMN_MAP = "map";
		String COLUMN_MOBILE = "mobile";
		String COLUMN_NAME = "name";
		String COLUMN_NICK = "nick";
		String COLUMN_OTHER_CONTACTS = "other_contacts";
		String COLUMN_PRIVACY = "privacy";
		String COLUMN_QQID = "qqid";
		String COLUMN_SIGNATURE = "signature";
		String COLUMN_STATUS = "status";
		String COLUMN_USR_ID = "uid";
		String COLUMN_USR_NUMBER = "usr_number";
		String COLUMN_WEIBOID = "weiboid";
		String KEY_WEIXIN = "wxid";
		String TABLE_NAME = "user_info";
	}
	

	public String getAvatar() {
		return avatar;
	}

	/**
	 * Falls back to avatar_d when avatar is null or empty, and can still return null if both are
	 * unset.
	 */
	public String getAvatarDisplay() {
		return !TextUtils.isEmpty(avatar) ? avatar : avatar_d;
	}

	public String getAvatar_d() {
		return avatar_d;
	}

	public long getBirthday() {
		return birthday;
	}

	public int getBirthdayDay() {
		return birthdayDay;
	}

	public int getBirthdayMonth() {
		return birthdayMonth;
	}

	public int getBirthdayYear() {
		return birthdayYear;
	}

	public String getCover() {
		return cover;
	}

	public String getEmail() {
		return email;
	}
	
	public String getExtraData(String key) {
		String ret = null;
		// A null or empty other_contacts returns null without calling the helper; otherwise the
		// whole JSON string, the key and null are passed to it.
		if(!TextUtils.isEmpty(other_contacts)) {
			ret = com.fenlevo.utils.b.c.a(other_contacts, key, null);
		}
		return ret;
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

	public String getLon() {
		return lon;
	}

	public String getMap() {
		return map;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNick() {
		return nick;
	}

	public String getOther_contacts() {
		return other_contacts;
	}

	public int getPrivacy() {
		return privacy;
	}

	public String getQqid() {
		return qqid;
	}
	
	public int getSex() {
		return gender;
	}

	/**
	 * Any gender other than 0 or 1, including the -1 of UNKNOWN, gets the gender_unset text, and
	 * the App instance must exist to reach resources.
	 */
	public String getSexName() {
	    Sex sex = Sex.getSex(getSex());
	    String sexString;
	    switch (sex) {
	    case MALE:
	        sexString = App.getInstance().getResources().getString(R.string.male);
	        break;
	    case FEMALE:
	        sexString = App.getInstance().getResources().getString(R.string.female);
	        break;
	    default:
	        sexString = App.getInstance().getResources().getString(R.string.gender_unset);
	    }
	    return sexString;
    }

	public String getSignature() {
		return signature;
	}

	public int getStatus() {
		return status;
	}

	public long getUid() {
		return uid;
	}

	public String getUploadAvatarKey() {
		return null;
	}

	public String getUploadCoverKey() {
		return null;
	}

	public String getWeiboid() {
		return weiboid;
	}

	public String getWit_number() {
		return wit_number;
	}

	public int getZodiac() {
		return zodiac;
	}

	public int getZodiacImage() {
	    // While zodiac is still -1 it is recomputed from the stored birthday. setBirthday always
	    // leaves a value from 0 to 12, so the lookup below stays in range unless setZodiac stored
	    // something else.
	    if (zodiac < 0) {
	        setBirthday(getBirthday());
	    }
	    // Index 0 is the unknown image and index n from 1 to 12 is zodiac n from setBirthday; for
	    // example, a January 10 birthday gives zodiac 1 and the zodiac10 drawable.
	    int[] ZODIAC = {R.drawable.unknown_zodiac, R.drawable.zodiac10,
	            R.drawable.zodiac11, R.drawable.zodiac12, R.drawable.zodiac1,
	            R.drawable.zodiac2, R.drawable.zodiac3, R.drawable.zodiac4,
	            R.drawable.zodiac5, R.drawable.zodiac6, R.drawable.zodiac7,
	            R.drawable.zodiac8, R.drawable.zodiac9};
	    return ZODIAC[zodiac];
    }

	public String getZodiacName() {
	    if (zodiac < 0) {
	        setBirthday(getBirthday());
        }
	    // The zodiacs array resource needs an entry at every index from 0 to 12, with 0 used when
	    // the birthday is unknown.
	    return App.getInstance().getResources().getStringArray(R.array.zodiacs)[zodiac];
    }

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setAvatar_d(String avatar_d) {
		this.avatar_d = avatar_d;
	}

	public void setBirthday(long birthday) {
		// Entry m-1 is the last day of month m that still yields zodiac m; any later day in that
		// month yields m+1.
		int firstZodiac[] = { 19, 18, 20, 19, 20, 21, 22, 22, 22, 23, 22, 21 };
		this.birthday = birthday;
		// Earlier values, including Long.MIN_VALUE from the empty-string overload, only set zodiac
		// to 0 and keep the old year, month and day.
		if(this.birthday >= -2209017600000L) {
			Date d = new Date(birthday);
			// The date parts come from the device's default time zone, so the same millisecond
			// value can fall on a different calendar day elsewhere.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String yearStrs = sdf.format(d);
			birthdayYear = Integer.valueOf(yearStrs.substring(0, 4));
			birthdayMonth = Integer.valueOf(yearStrs.substring(4, 6));
			birthdayDay = Integer.valueOf(yearStrs.substring(6, 8));
			// For example, 19901225 gives month 12 and day 25. Since 25 exceeds the cutoff 21,
			// zodiac becomes 13 and then wraps to 1.
			if(birthdayDay <= firstZodiac[birthdayMonth - 1]) {
				zodiac = birthdayMonth;
			} else {
				zodiac = birthdayMonth + 1;
			}
			if(zodiac == 13) {
				zodiac = 1;
			}
		} else {
			zodiac = 0;
		}
	}

	/**
	 * An empty string stores Long.MIN_VALUE and sets zodiac to 0, leaving the date parts untouched.
	 */
	public void setBirthday(String birthday) {
		if(TextUtils.isEmpty(birthday)) {
			setBirthday(Long.MIN_VALUE);
		} else {
			l li = new l(birthday);
			setBirthday(li.a);
		}
	}
	/**
	 * These setters change only their own part, and birthday and zodiac are not recalculated.
	 */
	public void setBirthdayDay(int birthdayDay) {
		this.birthdayDay = birthdayDay;
	}

	public void setBirthdayMonth(int birthdayMonth) {
		this.birthdayMonth = birthdayMonth;
	}

	public void setBirthdayYear(int birthdayYear) {
		this.birthdayYear = birthdayYear;
	}
	
	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setExtraData(String key, String value) {
		JSONObject other = null;
		// A null or malformed other_contacts throws here and is replaced by an empty object, so
		// its old contents are dropped when the result is written back.
		try {
			other = new JSONObject(this.other_contacts);
		} catch (Exception e) {
			other = new JSONObject();
		}
		
		// A null or empty value deletes the key. The object is serialized back either way, so a
		// null other_contacts becomes "{}" even after a delete.
		if(TextUtils.isEmpty(value)) {
			if(other.has(key)) {
				other.remove(key);
			}
		} else {
			com.fenlevo.utils.b.c.b(other, key, value);
		}
		this.other_contacts = other.toString();
	}
	
	/**
	 * Stamps wall-clock time in milliseconds, and no other method in this class changes
	 * lastUpdate.
	 */
	public void setLastUpdate() {
	    lastUpdate = System.currentTimeMillis();
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLocation(String location) {
		this.location = location;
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

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setOther_contacts(String other_contacts) {
		this.other_contacts = other_contacts;
	}

	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}

	public void setQqid(String qqid) {
		this.qqid = qqid;
	}
	
	public void setSex(int sex) {
		this.gender = sex;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setWeiboid(String weiboid) {
		this.weiboid = weiboid;
	}

	public void setWit_number(String wit_number) {
		this.wit_number = wit_number;
	}

	public void setZodiac(int zodiac) {
		this.zodiac = zodiac;
	}

	@Override
	public String toString() {
	    // Unset fields print as null, for example "42,null,null".
	    return uid + "," + nick + "," + wit_number;
	}

    /**
     * Returns -1 for null, empty or a length outside 6 to 20; 1 for the reserved form; -3 for a
     * disallowed character; -4 for a non-letter start; and 0 when valid.
     */
    public static int isValidWitNum(String witNum) {
        int ret = 0;
        if (!TextUtils.isEmpty(witNum) && witNum.length() >= 6
                && witNum.length() <= 20) {
            // 6-20个字母、数字、下划线、减号，必须以字母开头

            if (witNum.toLowerCase().startsWith("witness")) {
                // A case-insensitive "witness" prefix followed only by digits returns 1 before the
                // other checks, so "Witness123" and also "witness" alone give 1.
                boolean numberStart = true;
                for (int i = 7; i < witNum.length(); i++) {
                    if (!Character.isDigit(witNum.charAt(i))) {
                        numberStart = false;
                        break;
                    }
                }

                if (numberStart) {
                    return 1;
                }
            }

            // For example, "abc de1" fails here with -3 because a space is not in the allowed set,
            // while "1abcde" passes this loop and fails the letter check with -4.
            for (int i = 0; i < witNum.length(); i++) {
                if (TextUtils.indexOf(
                        "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_",
                        witNum.charAt(i)) == -1) {
                    return -3;
                }
            }

            char c = witNum.charAt(0);
            // The branch is empty on purpose: a letter start falls through to return 0, as with
            // "ab_cd1".
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {

            } else {
                return -4;
            }
        } else {
            return -1;
        }
        return ret;
    }
}
