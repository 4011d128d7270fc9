/*
 * Plain Parceler value holding share text, a free flag, an id, a URL and optional inline content.
 */
package pl.quaderex.organizer.dao.model;

import android.text.TextUtils;

import org.parceler.Parcel;

@Parcel
public class BrowserInfo {

    public String shareContent;

    public boolean isFree;

    public String inforId;

    public String url;

    public String content;

    /**
     * True only when content has at least one character; null and empty both give false.
     */
    public boolean isContent() {
        return !TextUtils.isEmpty(content);
    }

}
