/*
 * Keeps app preferences in the default SharedPreferences behind one process-wide instance. The
 * protected typed getters and setters are synchronized on that instance, and each write is
 * committed synchronously. Each public pair of same-named methods reads or writes one key and
 * returns a fixed default when the key is unset. textZoom derives a zoom percentage from the
 * stored text size.
 */
package pl.quaderex.organizer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ApplicationSettings {

	private final SharedPreferences mSharedPreferences;
	private static ApplicationSettings sInstance;

	/**
	 * Creation happens under the class lock, so only one instance is made; the context from the
	 * first call is the one used, and later contexts are ignored.
	 */
	public static ApplicationSettings getInstance(Context context) {
		synchronized (ApplicationSettings.class) {
			if (sInstance == null) {
				sInstance = new ApplicationSettings(context);
			}
		}
		return sInstance;
	}

	private ApplicationSettings(Context context) {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	protected synchronized String getString(String key, String defValue) {
		return mSharedPreferences.getString(key, defValue);
	}

	protected synchronized int getInt(String key, int defValue) {
		return mSharedPreferences.getInt(key, defValue);
	}

	/**
	 * commit writes to disk on the caller's thread before returning; its boolean result is not
	 * read.
	 */
	protected synchronized void setString(String key, String value) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	protected synchronized void setInt(String key, int value) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	protected synchronized void setBoolean(String key, Boolean value) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	protected synchronized boolean getBoolean(String key, boolean value) {
		return mSharedPreferences.getBoolean(key, value);
	}

	private final static String KEY_LAST_UPDATE = "last_update";

	public void lastUpdate(String value) {
		setString(KEY_LAST_UPDATE, value);
	}

	public String lastUpdate() {
		return getString(KEY_LAST_UPDATE, null);
	}

	private final static String KEY_TEXT_SIZE = "text_size";

	/**
	 * textSize stores any int as given; only textZoom limits it, to the range from MIN to MIN + 8,
	 * which equals MAX.
	 */
	public final static int MIN = 17;
	public final static int MAX = 25;


	public void textSize(int value) {
		setInt(KEY_TEXT_SIZE, value);
	}

	public int textSize() {
		// Returns MIN, which is 17, until a size has been stored.
		return getInt(KEY_TEXT_SIZE, MIN);
	}

	private final static String FIRST_LAUNCH = "_first_launch_";

	public boolean firstLaunch() {
		// Returns true until firstLaunch(false) is stored.
		return getBoolean(FIRST_LAUNCH, true);
	}

	public void firstLaunch(boolean value) {
		setBoolean(FIRST_LAUNCH, value);
	}
	
	private final static String FIRST_LAUNCH_TUTORIAL = "_first_launch_tutorial_";

	public boolean firstLaunchWithTutorial() {
		return getBoolean(FIRST_LAUNCH_TUTORIAL, true);
	}

	public void firstLaunchWithTutorial(boolean value) {
		setBoolean(FIRST_LAUNCH_TUTORIAL, value);
	}

	private final static String CHECK_ACCESS = "_check_access_";

	public void hasAccess(boolean value) {
		setBoolean(CHECK_ACCESS, value);
	}

	public boolean hasAccess() {
		// Returns false when access has never been recorded.
		return getBoolean(CHECK_ACCESS, false);
	}

	private final static String LAST_LOGIN = "_last_login_";

	public void lastLogin(String login) {
		setString(LAST_LOGIN, login);
	}

	public String lastLogin() {
		return getString(LAST_LOGIN, null);
	}

	/**
	 * The offset from MIN is clamped to 0..8, so the result is 100..180. For example, size 21
	 * gives diff 4 and zoom 140; size 30 gives diff 13, clamped to 8, and zoom 180; size 10 gives
	 * diff 0 and zoom 100.
	 */
	public int textZoom() {
		int diff = textSize() - MIN;

		if (diff < 0) diff = 0;
		if (diff > 8) diff = 8;

		return 100 + diff * 10;
	}

}
