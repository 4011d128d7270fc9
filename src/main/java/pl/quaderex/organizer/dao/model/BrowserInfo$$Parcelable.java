/*
 * Parceler wrapper that carries a BrowserInfo through an Android Parcel. writeToParcel writes a
 * presence marker and then the five fields. The Parcel constructor, reached through CREATOR, reads
 * the marker and then the same fields in the same order to rebuild a new BrowserInfo, which
 * getParcel hands back.
 */
package pl.quaderex.organizer.dao.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public  class BrowserInfo$$Parcelable
    implements Parcelable, ParcelWrapper<pl.quaderex.organizer.dao.model.BrowserInfo>
{

  private pl.quaderex.organizer.dao.model.BrowserInfo browserInfo;

  public BrowserInfo$$Parcelable(pl.quaderex.organizer.dao.model.BrowserInfo browserInfo$$2) {
    browserInfo = browserInfo$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    // A null wrapped object is encoded as a lone -1; any other value writes 1 followed by the
    // fields.
    if (browserInfo == null) {
      parcel$$0 .writeInt(-1);
    } else {
      parcel$$0 .writeInt(1);
      writepl_quaderex_organizer_dao_model_BrowserInfo(browserInfo, parcel$$0, flags);
    }
  }

  private void writepl_quaderex_organizer_dao_model_BrowserInfo(pl.quaderex.organizer.dao.model.BrowserInfo browserInfo$$2, Parcel parcel$$0, int flags) {
    parcel$$0 .writeString(browserInfo$$2.shareContent);
    // The boolean is written as an int, 1 for true and 0 for false, because it is read back as
    // readInt()==1.
    parcel$$0 .writeInt(browserInfo$$2.isFree ? 1 : 0);
    parcel$$0 .writeString(browserInfo$$2.inforId);
    parcel$$0 .writeString(browserInfo$$2.url);
    parcel$$0 .writeString(browserInfo$$2.content);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @SuppressWarnings("unchecked")
  public pl.quaderex.organizer.dao.model.BrowserInfo getParcel() {
    return browserInfo;
  }

  /**
   * Android looks up this static field named CREATOR to rebuild the wrapper from a Parcel.
   */
  public static final Creator$$0 CREATOR = new Creator$$0();
  
  public static final class Creator$$0 implements Parcelable.Creator<pl.quaderex.organizer.dao.model.BrowserInfo$$Parcelable>
  {


    @Override
    public pl.quaderex.organizer.dao.model.BrowserInfo$$Parcelable createFromParcel(Parcel parcel$$0) {
      return new pl.quaderex.organizer.dao.model.BrowserInfo$$Parcelable(parcel$$0);
    }

    @Override
    public pl.quaderex.organizer.dao.model.BrowserInfo$$Parcelable[] newArray(int size) {
      return new pl.quaderex.organizer.dao.model.BrowserInfo$$Parcelable[size];
    }

  }
  public BrowserInfo$$Parcelable(Parcel parcel$$1) {
    pl.quaderex.organizer.dao.model.BrowserInfo browserInfo$$0;
    // Only -1 means null here, matching the marker written by writeToParcel; a leading 1 leads on
    // to the five field reads.
    if (parcel$$1 .readInt() == -1) {
      browserInfo$$0 = null;
    } else {
      browserInfo$$0 = readpl_quaderex_organizer_dao_model_BrowserInfo(parcel$$1);
    }
    browserInfo = browserInfo$$0;
  }

  /**
   * Reads in the same order as writepl_quaderex_organizer_dao_model_BrowserInfo: shareContent,
   * isFree, inforId, url, content.
   */
  private pl.quaderex.organizer.dao.model.BrowserInfo readpl_quaderex_organizer_dao_model_BrowserInfo(Parcel parcel$$1) {
    pl.quaderex.organizer.dao.model.BrowserInfo browserInfo$$1= new pl.quaderex.organizer.dao.model.BrowserInfo();
    browserInfo$$1.shareContent = parcel$$1 .readString();
    browserInfo$$1.isFree = parcel$$1 .readInt()==1;
    browserInfo$$1.inforId = parcel$$1 .readString();
    browserInfo$$1.url = parcel$$1 .readString();
    browserInfo$$1.content = parcel$$1 .readString();
    return browserInfo$$1;
  }

}
