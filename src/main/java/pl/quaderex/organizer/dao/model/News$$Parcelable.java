/*
 * Parceler wrapper that flattens a News into an Android Parcel and back. writeToParcel writes a
 * presence marker and then the scalar fields in a fixed order. The Parcel constructor, reached
 * through CREATOR, reads them back in the same order into a new News. Category, ad image and
 * response links are not written, so an unparceled News has them null.
 */
package pl.quaderex.organizer.dao.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public  class News$$Parcelable
    implements Parcelable, ParcelWrapper<pl.quaderex.organizer.dao.model.News>
{

  private pl.quaderex.organizer.dao.model.News news;

  public News$$Parcelable(pl.quaderex.organizer.dao.model.News news$$2) {
    news = news$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    // A null News becomes a lone -1; otherwise 1 is followed by the field data.
    if (news == null) {
      parcel$$0 .writeInt(-1);
    } else {
      parcel$$0 .writeInt(1);
      writepl_quaderex_organizer_dao_model_News(news, parcel$$0, flags);
    }
  }

  private void writepl_quaderex_organizer_dao_model_News(pl.quaderex.organizer.dao.model.News news$$2, Parcel parcel$$0, int flags) {
    parcel$$0 .writeString(news$$2.inforid);
    // Primitive booleans go out as ints, 1 or 0, and come back true only for 1.
    parcel$$0 .writeInt(news$$2.video ? 1 : 0);
    parcel$$0 .writeString(news$$2.internalUrl);
    parcel$$0 .writeString(news$$2.title);
    parcel$$0 .writeString(news$$2.pubDate);
    parcel$$0 .writeString(news$$2.url);
    parcel$$0 .writeString(news$$2.lead);
    parcel$$0 .writeString(news$$2.content);
    parcel$$0 .writeInt(news$$2.readed ? 1 : 0);
    parcel$$0 .writeInt(news$$2.promo ? 1 : 0);
    // Nullable Long: -1 alone for null, or 1 then the value. For example, newsId 42 writes 1 then
    // 42, and null writes only -1.
    if (news$$2.newsId == null) {
      parcel$$0 .writeInt(-1);
    } else {
      parcel$$0 .writeInt(1);
      parcel$$0 .writeLong(news$$2.newsId);
    }
    parcel$$0 .writeString(news$$2.shareContent);
    // The Boolean free needs three states, so null writes -1 and a set value writes 1 followed by
    // 1 or 0.
    if (news$$2.free == null) {
      parcel$$0 .writeInt(-1);
    } else {
      parcel$$0 .writeInt(1);
      parcel$$0 .writeInt(news$$2.free ? 1 : 0);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @SuppressWarnings("unchecked")
  public pl.quaderex.organizer.dao.model.News getParcel() {
    return news;
  }

  /**
   * Android looks up this static field named CREATOR when rebuilding the wrapper from a Parcel.
   */
  public static final Creator$$1 CREATOR = new Creator$$1();
  
  public static final class Creator$$1 implements Parcelable.Creator<pl.quaderex.organizer.dao.model.News$$Parcelable>
  {


    @Override
    public pl.quaderex.organizer.dao.model.News$$Parcelable createFromParcel(Parcel parcel$$0) {
      return new pl.quaderex.organizer.dao.model.News$$Parcelable(parcel$$0);
    }

    @Override
    public pl.quaderex.organizer.dao.model.News$$Parcelable[] newArray(int size) {
      return new pl.quaderex.organizer.dao.model.News$$Parcelable[size];
    }

  }
  public News$$Parcelable(Parcel parcel$$1) {
    pl.quaderex.organizer.dao.model.News news$$0;
    if (parcel$$1 .readInt() == -1) {
      news$$0 = null;
    } else {
      news$$0 = readpl_quaderex_organizer_dao_model_News(parcel$$1);
    }
    news = news$$0;
  }

  /**
   * Reads must mirror writepl_quaderex_organizer_dao_model_News exactly. Adding a field on only one
   * side shifts every value after it.
   */
  private pl.quaderex.organizer.dao.model.News readpl_quaderex_organizer_dao_model_News(Parcel parcel$$1) {
    pl.quaderex.organizer.dao.model.News news$$1= new pl.quaderex.organizer.dao.model.News();
    news$$1.inforid = parcel$$1 .readString();
    news$$1.video = parcel$$1 .readInt()==1;
    news$$1.internalUrl = parcel$$1 .readString();
    news$$1.title = parcel$$1 .readString();
    news$$1.pubDate = parcel$$1 .readString();
    news$$1.url = parcel$$1 .readString();
    news$$1.lead = parcel$$1 .readString();
    news$$1.content = parcel$$1 .readString();
    news$$1.readed = parcel$$1 .readInt()==1;
    news$$1.promo = parcel$$1 .readInt()==1;
    int int$$0= parcel$$1 .readInt();
    // Any negative marker means null, and then no long is read, which keeps the shareContent read
    // that follows aligned.
    if (int$$0< 0) {
      news$$1.newsId = null;
    } else {
      news$$1.newsId = parcel$$1 .readLong();
    }
    news$$1.shareContent = parcel$$1 .readString();
    int int$$1= parcel$$1 .readInt();
    // A set value takes two reads: the marker, then the 1 or 0 that becomes free.
    if (int$$1< 0) {
      news$$1.free = null;
    } else {
      news$$1.free = parcel$$1 .readInt()==1;
    }
    return news$$1;
  }

}
