/*
 * Static helpers shared across the app: password and checksum hashing, device and system-setting
 * checks, small view effects, version display, ad launching and resolving the direct video link
 * behind a multiscreen page. Password hashing runs getEncryptedPassword, then SHA1, then
 * convertToHex. For video, isVideoProvider gates the URL and getUrl returns an Observable that
 * calls getVideoByProvider and getMultiScreenUrl when subscribed; handleWebBrowserVideo instead
 * hands a URL to the player through EventBus. showAd checks connectivity, records the ad through
 * logAd and only then opens the ads screen.
 */
package pl.quaderex.organizer.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.parceler.Parcels;

import pl.quaderex.organizer.R;
import pl.quaderex.organizer.app.OrganizerApp;
import pl.quaderex.organizer.dao.model.News;
import pl.quaderex.organizer.events.OpenVideoEvent;
import pl.quaderex.organizer.events.ShowToastEvent;
import pl.quaderex.organizer.main.ads.AdsActivity;
import pl.quaderex.organizer.main.search.SearchDetailsActivity;
import pl.quaderex.organizer.statistics.AnalyticsHandler;

import rx.Observable;
import rx.Subscriber;

public class InforUtils {

	/**
	 * Mixed into every password hash between the password and the login's last character, so
	 * changing it changes every value getEncryptedPassword returns.
	 */
	public static final String SALT = "ib2jf";
	private static final String TAG = InforUtils.class.getSimpleName();
	/**
	 * Prefix that marks a URL as a supported video provider; isVideoProvider and
	 * getVideoByProvider both test for it, so the two agree on what counts.
	 */
	private static final String MULTISCREEN = "http://multiscreen.tv/";

	public InforUtils() {
	}

	/**
	 * Joins the first login character, the password, SALT and the last login character, SHA-1
	 * hashes the result and uppercases the hex. The login must be non-empty, as charAt(0) throws
	 * on an empty string; a one-character login uses that character at both ends. Example: login
	 * "ab" and password "pw" hash the string "apw" + SALT + "b".
	 */
	public static String getEncryptedPassword(@NonNull String login, @NonNull String password) {

		String mask = login.charAt(0) + password + SALT + login.charAt(login.length() - 1);
		try {
			mask = SHA1(mask);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return mask.toUpperCase();
	}


	/**
	 * Turns each byte into two lowercase hex digits, high nibble first, so the output is twice the
	 * input length. The >>> 4 & 0xF keeps sign bits out: byte -93 (0xA3) widens to 0xFFFFFFA3,
	 * shifts to 0x0FFFFFFA and masks to 10, giving 'a'; then b & 0xF gives 3, so the result is
	 * "a3".
	 */
	private static String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte b : data) {
			int halfbyte = b >>> 4 & 0xF;
			int two_halfs = 0;
			// Runs exactly twice: two_halfs is 0 at the first test and 1 at the second, and the
			// second pass uses halfbyte for the low nibble.
			do {
				char achar = halfbyte < 0 || halfbyte > 9 ? (char) ('a' + (halfbyte - 10)) : (char) ('0' + halfbyte);
				buf.append(achar);
				halfbyte = b & 0xF;
			}
			while (two_halfs++ < 1);
		}

		return buf.toString();
	}

	/**
	 * Guesses from build properties whether the app runs on an emulator; a single matching
	 * property is enough to return true.
	 */
	public static boolean isEmulator() {
		return (   Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for x86")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT));
	}

	/**
	 * Hashes the ISO-8859-1 bytes of text, one byte per character, and returns 40 lowercase hex
	 * characters built from the 20-byte digest.
	 */
	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(text.getBytes("iso-8859-1"), 0, text.length());
		byte sha1hash[] = md.digest();
		return convertToHex(sha1hash);
	}

	/**
	 * Does nothing for a null view or one without a context; the window token ties the hide
	 * request to the window that holds the view.
	 */
	public static void hideKeyboard(@Nullable View view) {
		if (view != null && view.getContext() != null) {
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Returns 32 lowercase hex characters, or null when MD5 is unavailable. Text is encoded with
	 * the platform default charset, so non-ASCII input hashes according to that charset.
	 */
	public static String toMD5(String text) {
		String s = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] array = md.digest(text.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// ORing with 0x100 forces three hex digits, so substring(1, 3) keeps any leading
				// zero: byte 0x05 becomes 0x105, then "105", then "05".
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
			}
			s = sb.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return s;
	}

	/**
	 * Hands the builder back unchanged, so callers can chain it into request building.
	 */
	public static AdRequest.Builder onDebugTestAd(AdRequest.Builder pBuilder){
		return pBuilder;
	}

	/**
	 * Spins the ProgressBar found under view by id: one full turn per second about its own centre,
	 * repeating forever at constant speed. The view must contain that id; otherwise the lookup
	 * returns null and setAnimation throws.
	 */
	public static void animateProgress(View view) {
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.general_loading_id);
		RotateAnimation rotate = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		rotate.setDuration(1000L);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		progressBar.setAnimation(rotate);
		rotate.start();
	}

	public static void setTypefaceForButton(Button pButton) {
		// The font file is read from assets on every call, not reused between calls.
		final Typeface tfBold = Typeface.createFromAsset(pButton.getContext().getAssets(), "Roboto-Bold.ttf");
		pButton.setTypeface(tfBold);
	}

	/**
	 * Reads the developer option that destroys activities as soon as they leave the screen; 1
	 * means on, and a missing value defaults to 0, meaning off.
	 */
	public static boolean isFinishActivitiesOptionEnabled(Context context) {
		int alwaysFinishActivitiesInt;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			alwaysFinishActivitiesInt = android.provider.Settings.System.getInt(
					context.getContentResolver(),
					android.provider.Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
		} else {
			alwaysFinishActivitiesInt = android.provider.Settings.System.getInt(
					context.getContentResolver(),
					android.provider.Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
		}
		return alwaysFinishActivitiesInt == 1;
	}

	/**
	 * Cross-fades the form and the progress view over the platform's short animation time; show
	 * true hides the form and reveals the progress view, and false does the reverse.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static void showProgress(@NonNull final View mLoginFormView,
	                                @NonNull final View mProgressView, final boolean show) {

		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = mLoginFormView.getContext().getResources().getInteger(
					android.R.integer.config_shortAnimTime);

			// Visibility is set both before the fade and again in onAnimationEnd, so each view
			// ends in the requested state once its animation finishes.
			mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
			mLoginFormView.animate()
					.setDuration(shortAnimTime)
					.alpha(show ? 0 : 1)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
						}
					});

			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mProgressView.animate()
					.setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
						}
					});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	public static String developerPayload() {
		return "";
	}

	/**
	 * Appends rather than replaces, so text already in the view stays as a prefix: version 1.2
	 * with code 12 adds " 1.2 (12)". Any failure goes to Logger and leaves the text unchanged.
	 */
	public static void getVersionInfo(@NonNull TextView pAppAbout) {
		try {
			Context context = OrganizerApp.getInstance();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			pAppAbout.append(String.format(" %s (%d)", packageInfo.versionName, packageInfo.versionCode));
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Requests opening the video player for the given url.
	 */
	public static void handleWebBrowserVideo(String url) {
		EventBus.getDefault().post(new OpenVideoEvent(url));
	}

	/**
	 * Nothing is fetched until subscription, and each subscriber triggers its own download on the
	 * subscribing thread, because no scheduler is applied here. The emitted link may be null when
	 * the provider is unsupported or the page has no source tag; a failure reaches onError
	 * instead.
	 */
	public static Observable<String> getUrl(final String url){
		return Observable.create(new Observable.OnSubscribe<String>(){
			@Override
			public void call(Subscriber<? super String> subscriber) {
				try {
					String finalLink = getVideoByProvider(url);
					subscriber.onNext(finalLink);
					subscriber.onCompleted();
				} catch (Throwable e){
					e.printStackTrace();
					subscriber.onError(e);
				}
			}
		});
	}

	//get direct video link for a supported provider, null otherwise
	private static String getVideoByProvider(@NonNull String url) throws Exception {
		String videoUrl = null;
		// Only multiscreen URLs are resolved; any other URL yields null without a network call.
		if(url.startsWith(MULTISCREEN)) {
			videoUrl = getMultiScreenUrl(url);
		}
		return videoUrl;
	}

	/**
	 * Downloads the multiscreen page and returns the src of its first source tag, or null.
	 */
	private static String getMultiScreenUrl(String url) throws Exception {
		// The whole page is read into memory, and its lines are joined without their line breaks
		// before Jsoup parses it.
		URL link = new URL(url);
		InputStream is = link.openStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line;
		String content = "";
		try {
			while ((line = br.readLine()) != null) {
				content += line;
			}
		} finally {
			// Closing the reader also closes the underlying stream, and the finally block does
			// this even when reading fails.
			br.close();
		}
		Document doc = Jsoup.parse(content);
		Elements list = doc.getElementsByTag("source");
		String finalLink = null;
		// Only the first source tag counts; when there is none, the method returns null.
		if(!list.isEmpty()) {
			Element source = list.first();
			finalLink = source.attr("src");
		}
		return finalLink;
	}

	public static boolean isVideoProvider(String url) {
		// Null and empty URLs count as no provider.
		return !TextUtils.isEmpty(url) && url.startsWith(MULTISCREEN);
	}

	public static void showAd(View view, News item) {
		// When offline, only a toast event is posted; nothing is logged or opened.
		if(!OrganizerApp.isConnected()){
			EventBus.getDefault().post(new ShowToastEvent(R.string.ad_no_internet));
		} else {
			Context context = view.getContext();
			Intent intent = new Intent(context, AdsActivity.class);
			// The ad is recorded in analytics before the screen starts.
			logAd(item);
			// The News item travels as a Parceler parcel under the ITEM_NEWS key declared by
			// SearchDetailsActivity.
			intent.putExtra(SearchDetailsActivity.ITEM_NEWS, Parcels.wrap(item));
			context.startActivity(intent);
		}
	}

	//return last path segment of the url, without query
	@Deprecated
	private static String getUrlLastPart(String src) {
		if(!TextUtils.isEmpty(src)) {
			return src.replaceFirst(".*/([^/?]+).*", "$1");
		} else {
			return src;
		}
	}

	/**
	 * Sends the ad action to analytics with the item's infor id; adImage must be non-null.
	 */
	public static void logAd(News adImage) {
		AnalyticsHandler.sendAction(OrganizerApp.getInstance(), AnalyticsHandler.ACTION_INFOR_AD, adImage.getInforid());
	}
}
