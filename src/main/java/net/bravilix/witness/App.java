/*
 * Keeps the single Application object in a static field set in onCreate, so static helpers can
 * reach the context and the package manager from anywhere in the process. At start it sets up the
 * shared context holder, the image loader with default settings and the app state, in that order.
 * The activity list is kept in opening order, so its last entry is the top, and lookups match
 * exact runtime classes only. The remaining statics are small activity and window utilities.
 */
package net.bravilix.witness;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import com.fenlevo.utils.helper.ContextHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.ui.activity.SplashActivity;

/**
 * The application: gives the app context to code without one, and keeps the stack of open
 * activities (BaseActivity adds and removes itself).
 */
public class App extends Application {

	/**
	 * Null until onCreate runs, so the static getters give null before that.
	 */
	private static App instance;

	/**
	 * Kept oldest first. An activity added twice appears twice, and remove drops only its first
	 * entry.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static App getInstance() {
		return instance;
	}

	/**
	 * The same object as getInstance, typed as Context; getAppContext below is the same again.
	 */
	public static Context getContext() {
		return instance;
	}

	public static Context getAppContext() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the other start-up calls, so any code they run can already reach App's
		// statics.
		instance = this;
		ContextHolder.setContext(this);
		// The image loader has to be initialised before it is first used; here it gets the default
		// configuration.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		AppState.getInstance().init();
	}

	public static PackageInfo getPackageInfo() {
		try {
			// Flags 0 asks only for the basic package info.
			return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Callers get null instead of the checked exception.
			return null;
		}
	}

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** The activity on top of the stack, or null. */
	public static Activity getCurrentActivity() {
		// The last activity added is the top: after SplashActivity and then another activity are
		// added, the second one is returned.
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	public static boolean isActivityRunning(Class<?> cls) {
		for (Activity a : activities) {
			// Exact class match, so an instance of a subclass of cls does not count.
			if (a.getClass() == cls) {
				return true;
			}
		}
		return false;
	}

	/** Finishes every open activity of this class. */
	public static void finishActivity(Class<?> cls) {
		// Loops over a copy, so the loop stays valid even if the list changes while activities are
		// being finished.
		for (Activity a : new ArrayList<Activity>(activities)) {
			if (a.getClass() == cls) {
				a.finish();
			}
		}
	}

	/** Finishes the activities above the topmost one of this class. */
	public static void returnToActivity(Class<?> cls) {
		// Walks down from the top and stops at the first cls. Example: with the stack A, B, C, D
		// and cls B, it finishes D and then C. If cls is not in the stack, every activity is
		// finished.
		for (int i = activities.size() - 1; i >= 0 && activities.get(i).getClass() != cls; i--) {
			activities.get(i).finish();
		}
	}

	/** True when the package's process is in the foreground. */
	public static boolean isAppRunning(String packageName, Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningAppProcesses may give null, which is treated as not running.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo p : processes) {
				// Matching the process name against the package name finds only the process named
				// after the package, and only if it is in the foreground.
				if (p.processName.equals(packageName)
						&& p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	/** Starts the app again from the splash screen in a new task. */
	public static void restartApp(Activity activity) {
		Intent intent = new Intent(activity, SplashActivity.class);
		// NEW_TASK together with CLEAR_TASK replaces the whole current task, so the splash screen
		// starts with nothing under it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	public static void enterFullScreen(Activity activity) {
		// The flag is passed as its own mask, so no other window flag changes.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
