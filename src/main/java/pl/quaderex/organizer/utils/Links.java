package pl.quaderex.organizer.utils;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

public class Links {
	public static final String SCHEME = "infor";
	public static final String AUTHORITY = "document";
	public static final String DOC_ID = "docId";
	public static final String FREE = "isFree";

	private static final String TAG = Links.class.getSimpleName();
	/**
	 * isInternal matches this prefix literally, so docId must be the first query parameter for a
	 * link to count as internal.
	 */
	private static String sUriString = SCHEME + "://" + AUTHORITY + "?" + DOC_ID + "=";


	protected Links() {}

	public static boolean isInternal(String input) {
		return !TextUtils.isEmpty(input) && input.startsWith(sUriString);
	}

	public static LinkData parse(@NonNull String input) {
		Uri uri = Uri.parse(input);
		return new LinkData(uri.getQueryParameter(DOC_ID), uri.getQueryParameter(FREE));
	}

	public static class LinkData {

		public String docId;
		public boolean isFree;

		public LinkData(String id, boolean free) {
			docId = id;
			isFree = free;
		}

		public LinkData(String id, String isFree) {
			this(id, parseStatus(isFree));
		}

		public int intFree() {
			return isFree ? 1 : 0;
		}

		/**
		 * Positive integers give true; zero, negative numbers, null or non-numeric text give
		 * false, because the parse exception is swallowed. For example, "1" gives true, while "0"
		 * and "yes" give false.
		 */
		private static boolean parseStatus(String isFree) {
			boolean result = false;
			try {
				if (Integer.parseInt(isFree) > 0) {
					result = true;
				} else {
					result = false;
				}

			} catch (Throwable e) {
			}
			return result;
		}
	}
}
