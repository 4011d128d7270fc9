/*
 * Holds one page of news results, filled by Gson from a server response and stored by OrmLite as a
 * row in NEWS_RESPONSE. Fields marked with @SerializedName take their JSON keys, and
 * @DatabaseField fields become columns. The documents are a foreign collection, so each News item
 * lives in its own table and links back to this row. The gate2web object is also kept in its own
 * table, inserted automatically when this row is created and loaded again when this row is read.
 * The order types are only read from JSON and are never persisted.
 */
package pl.quaderex.organizer.dao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@DatabaseTable(tableName = "NEWS_RESPONSE")
public class NewsResponse implements IEntity {
    @Expose
    @SerializedName("title")
    @DatabaseField
    private String title;
    @Expose
    @SerializedName("url")
    @DatabaseField
    private String url;
    @Expose
    @SerializedName("documents_found")
    @DatabaseField
    private Integer documentsFound;
    @Expose
    @SerializedName("page")
    @DatabaseField
    private Integer page;
    /**
     * OrmLite fills this collection on load from the News rows that point at this response; the
     * empty ArrayList is only the starting value before Gson or OrmLite replaces it.
     */
    @Expose
    @SerializedName("documents")
    @ForeignCollectionField
    private Collection<News> newsList = new ArrayList<>();
    @Expose
    @SerializedName("order")
    private List<OrderType> mOrderTypes = new ArrayList<>();
    @DatabaseField(id = true)
    private Long id;
    @Expose
    @SerializedName("next_page_exists")
    @DatabaseField
    private Boolean nextPageExists;
    /**
     * foreignAutoCreate inserts the WebGate row when this row is created, and foreignAutoRefresh
     * loads all of its fields whenever this response is queried.
     */
    @Expose
    @SerializedName("gate2web")
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private WebGate webGate;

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

    public Integer getDocumentsFound() {
        return documentsFound;
    }

    public void setDocumentsFound(Integer documentsFound) {
        this.documentsFound = documentsFound;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Collection<News> getNewsList() {
        return newsList;
    }

    /**
     * The field is declared as a Collection but this setter only accepts a List.
     */
    public void setNewsList(List<News> documents) {
        this.newsList = documents;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long pId) {
        id = pId;
    }

    public WebGate getWebGate() {
        return webGate;
    }

    public void setWebGate(WebGate pWebGate) {
        webGate = pWebGate;
    }

    @Override
    public void prepareSave() {

    }

    public Boolean getNextPageExists() {
        return nextPageExists;
    }

    public void setNextPageExists(Boolean pNextPageExists) {
        nextPageExists = pNextPageExists;
    }

    public List<OrderType> getOrderTypes() {
        return mOrderTypes;
    }

    public void setOrderTypes(List<OrderType> pOrderTypes) {
        mOrderTypes = pOrderTypes;
    }
}
