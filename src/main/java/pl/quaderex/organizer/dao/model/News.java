/*
 * News item parsed from JSON, stored in NEWS keyed by the server inforid, and able to travel in a
 * Parcel through its Parceler wrapper. Its category and ad image are stored as linked rows that
 * are created and reloaded along with the item. The @Transient marks keep those links and the
 * response link out of the parcel. prepareSave does nothing, because the linked rows rely on
 * ORMLite's automatic creation.
 */
package pl.quaderex.organizer.dao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.parceler.Parcel;
import org.parceler.Transient;

@DatabaseTable(tableName = "NEWS")
@Parcel
public class News implements IEntity {

    /**
     * Assigned primary key from the JSON inforid, so it must be set before the row is written.
     */
    @Expose
    @SerializedName("inforid")
    @DatabaseField(id = true)
    String inforid;

    /**
     * Boxed so that a missing newsid stays null; the parcel keeps that null through its -1 marker.
     */
    @Expose
    @SerializedName("newsid")
    @DatabaseField
    Long newsId;

    @Expose
    @SerializedName("title")
    @DatabaseField
    String title;

    @Expose
    @SerializedName("has_video")
    @DatabaseField
    public boolean video;

    @Expose
    @SerializedName("internal_url")
    @DatabaseField
    public String internalUrl;

    @Expose
    @SerializedName("pubdate")
    @DatabaseField
    String pubDate;

    @Expose
    @SerializedName("promo")
    @DatabaseField
    boolean promo;

    @Expose
    @SerializedName("share_content")
    @DatabaseField
    String shareContent;

    @Expose
    @SerializedName("url")
    @DatabaseField
    String url;

    @Expose
    @SerializedName("lead")
    @DatabaseField
    String lead;

    @Expose
    @SerializedName("content")
    @DatabaseField
    String content;

    /**
     * foreignAutoCreate inserts a category whose generated id is still null when the news row is
     * created, and foreignAutoRefresh loads the category again on each query.
     */
    @Expose
    @SerializedName("category")
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    @Transient
    Category category;

    @Expose
    @SerializedName("ad_img")
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    @Transient
    AdImage adImage;

    /**
     * Boxed Boolean, so a missing free key stays null instead of false; the parcel wrapper keeps
     * all three states.
     */
    @Expose
    @SerializedName("free")
    @DatabaseField
    Boolean free;

    @DatabaseField
    boolean readed = false;

    /**
     * Link to a NewsResponse row; it has no Gson annotations and is not parcelled, so an
     * unparceled item has it null.
     */
    @DatabaseField(foreign = true)
    @Transient
    NewsResponse response;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLead() {
        return lead;
    }

    public void setLead(String lead) {
        this.lead = lead;
    }

    public String getInforid() {
        return inforid;
    }

    public void setInforid(String inforid) {
        this.inforid = inforid;
    }

    public Boolean getFree() {
        return free;
    }

    public void setFree(Boolean free) {
        this.free = free;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean pReaded) {
        readed = pReaded;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String pContent) {
        content = pContent;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category pCategory) {
        category = pCategory;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pPubDate) {
        pubDate = pPubDate;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String pShareContent) {
        shareContent = pShareContent;
    }

    @Override
    public void prepareSave() {
    }

    public AdImage getAdImage() {
        return adImage;
    }

    public void setAdImage(AdImage adImage) {
        this.adImage = adImage;
    }

    public Long getNewsId() {
        return newsId;
    }

    public void setNewsId(Long newsId) {
        this.newsId = newsId;
    }

    public boolean getPromo() {
        return promo;
    }

    public void setPromo(boolean promo) {
        this.promo = promo;
    }
}
