/*
 * Opens one SQLite file per signed-in uid and maps plain bean classes to rows by reflection.
 * values turns a bean's own instance fields into column values, and query fills new beans from a
 * cursor by matching field names to column names. getInstance builds a new manager whenever the
 * uid or the application object changes, so callers get the current user's database. Each profile
 * edit writes one column of user_info and then sets the same value on the UserInfo held by
 * AppState.
 */
package net.bravilix.witness.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import com.fenlevo.utils.FileLogger;

import net.bravilix.witness.App;
import net.bravilix.witness.data.db.bean.Friend;
import net.bravilix.witness.data.db.bean.LastMessage;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.protocol.json_obj.UserInfo;

/**
 * The signed-in user's local SQLite database (one file per uid): messages, last messages per
 * conversation, the users met, and the profile. Bean fields are the columns; a field "id" is the
 * "_id" column. Received messages count as unread (column unread) until their session is read.
 */
public class DatabaseManager {

	/**
	 * The shared manager for the current uid, which getInstance replaces when the user changes.
	 */
	private static DatabaseManager instance;

	/**
	 * Table names that callers pass to insert, update and updateColumn.
	 */
	public final String messageTable = "message";
	public final String lastMessageTable = "last_message";
	public final String friendTable = "friend";
	final String userTable = "user_info";

	/**
	 * The writable handle opened in the constructor.
	 */
	public SQLiteDatabase database;
	final long uid;
	final Context context;

	public static synchronized DatabaseManager getInstance() {
		long uid = AppState.getInstance().getUid();
		// A sign-in as another uid, or a new App object, swaps in a new manager for that uid.
		if (instance == null || instance.uid != uid || instance.context != App.getInstance()) {
			instance = new DatabaseManager(App.getInstance(), uid);
		}
		return instance;
	}

	DatabaseManager(Context context, long uid) {
		this.context = context;
		this.uid = uid;
		// The file is named after the uid, so uid 42 opens chat_42.db. getWritableDatabase creates
		// the file and runs onCreate the first time.
		database = new SQLiteOpenHelper(context, "chat_" + uid + ".db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Message beans have no unread field, so rows inserted through values() always get
				// the default of 1.
				db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, sender INTEGER,"
						+ " session INTEGER, type INTEGER, content TEXT, time INTEGER, status INTEGER,"
						+ " unread INTEGER DEFAULT 1)");
				// One row per session, keyed by session, so inserting the same session again
				// replaces its row.
				db.execSQL("CREATE TABLE last_message (session INTEGER PRIMARY KEY, last_message INTEGER,"
						+ " unread INTEGER, haveresponse INTEGER)");
				db.execSQL("CREATE TABLE friend (uid INTEGER PRIMARY KEY, nickname TEXT, avatar TEXT,"
						+ " gender INTEGER, description TEXT, type INTEGER, black INTEGER)");
				db.execSQL("CREATE TABLE user_info (uid INTEGER PRIMARY KEY, nickname TEXT, username TEXT,"
						+ " avatar TEXT, cover TEXT, description TEXT, gender INTEGER, birthday INTEGER)");
			}

			// The version passed above is 1, so this does not run for files created at that
			// version.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/**
	 * Maps the Java field id to SQLite's _id and keeps every other field name as it is, so bean
	 * field names must match the columns.
	 */
	private static String column(Field f) {
		return f.getName().equals("id") ? "_id" : f.getName();
	}

	/**
	 * Takes only the fields declared on the class itself, not inherited ones, and skips static
	 * fields such as Message.CREATOR.
	 */
	private static List<Field> fields(Class<?> c) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : c.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				// Lets the package-private bean fields be read and written from here.
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private ContentValues values(Object bean) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields(bean.getClass())) {
				Object v = f.get(bean);
				// An id of 0 marks a row not yet stored, so the column is left out and
				// AUTOINCREMENT assigns one. The cast requires the id field to be a long.
				if (column(f).equals("_id") && ((Long) v) == 0) {
					continue; // not stored yet: the database gives the id
				}
				if (v == null) {
					values.putNull(column(f));
				} else if (v instanceof Number) {
					values.put(column(f), ((Number) v).longValue());
				} else {
					// Any other value is stored as its toString text.
					values.put(column(f), v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			// Rethrown unchecked, so callers need no catch.
			throw new IllegalStateException(e);
		}
		return values;
	}

	/** Adds the bean as a row (in place of the one with its key); gives the row id, or -1. */
	public long insert(Object bean, String table) {
		// CONFLICT_REPLACE deletes any row with the same key before inserting; a message with id 0
		// gets a fresh id, which is returned.
		return database.insertWithOnConflict(table, null, values(bean), SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Writes the bean over its row (by primary key); gives the row id, or -1. */
	public long update(Object bean, String table) {
		// The same REPLACE insert as insert, so a bean whose key is absent is added as a new row.
		return database.replace(table, null, values(bean));
	}

	/**
	 * Sets one column on the rows matching where, with the value bound as text, and gives the
	 * number of rows changed.
	 */
	public int updateColumn(String table, String where, String[] whereArgs, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		return database.update(table, values, where, whereArgs);
	}

	public <T> List<T> query(Class<T> type, SQLiteDatabase db, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		// The table follows from the bean type: Friend and LastMessage have their own tables, and
		// any other type reads the message table. Rows are read from the db argument, not from
		// this.database.
		String table = type == Friend.class ? friendTable : type == LastMessage.class ? lastMessageTable
				: messageTable;
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		try {
			List<Field> fields = fields(type);
			while (c.moveToNext()) {
				T bean = type.newInstance();
				for (Field f : fields) {
					// A field whose column is not in the result, for example one left out of
					// columns, keeps its default value.
					int i = c.getColumnIndex(column(f));
					if (i < 0) {
						continue;
					}
					// long and int fields read numbers; every other field is set from the column's
					// text.
					if (f.getType() == long.class) {
						f.setLong(bean, c.getLong(i));
					} else if (f.getType() == int.class) {
						f.setInt(bean, c.getInt(i));
					} else {
						f.set(bean, c.getString(i));
					}
				}
				list.add(bean);
			}
		} catch (Exception e) {
			FileLogger.logThrowable("DatabaseManager", "query", e);
		} finally {
			// The cursor is closed on every path, including after a failure.
			c.close();
		}
		return list;
	}

	/** Stores the signed-in user's profile. */
	public void save() {
		// Without a signed-in profile, nothing is written.
		UserInfo user = AppState.getInstance().getUserInfo();
		if (user == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("uid", user.getUserid());
		values.put("nickname", user.getNickname());
		values.put("username", user.getUsername());
		values.put("avatar", user.getAvatar());
		values.put("cover", user.getCover());
		values.put("description", user.getDescription());
		values.put("gender", user.getGender());
		// Replaces the row keyed by the profile's uid.
		database.replace(userTable, null, values);
	}

	private void updateUser(String column, String value) {
		// Changes only the row of this manager's uid; if save has not written that row yet, no row
		// changes.
		updateColumn(userTable, "uid=?", new String[] { String.valueOf(uid) }, column, value);
	}

	public void updateAvatar(String avatar) {
		updateUser("avatar", avatar);
		// The cached UserInfo is updated as well, so here, unlike in save, AppState must already
		// hold a profile.
		AppState.getInstance().getUserInfo().setAvatar(avatar);
	}

	public void updateBirthday(long birthday) {
		// Written as text; the column's INTEGER affinity stores it as a number.
		updateUser("birthday", String.valueOf(birthday));
		AppState.getInstance().getUserInfo().setBirthdayLong(birthday);
	}

	public void updateCover(String cover) {
		updateUser("cover", cover);
		AppState.getInstance().getUserInfo().setCover(cover);
	}

	public void updateDescription(String description) {
		updateUser("description", description);
		AppState.getInstance().getUserInfo().setDescription(description);
	}

	public void updateGender(int gender) {
		updateUser("gender", String.valueOf(gender));
		AppState.getInstance().getUserInfo().setGender(gender);
	}

	public void updateNickname(String nickname) {
		updateUser("nickname", nickname);
		AppState.getInstance().getUserInfo().setNickname(nickname);
	}

	public void updateUsername(String username) {
		updateUser("username", username);
		AppState.getInstance().getUserInfo().setUsername(username);
	}
}
