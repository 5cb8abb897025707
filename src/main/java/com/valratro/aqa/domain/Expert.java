/*
 * Describes an expert, both as stored in the database and as passed between Android components in
 * a Parcel. Id, name, external id, description and average response time are persisted. The online
 * flag travels only in parcels and chooses which avatar preset getAvatarUrl asks for. Names passed
 * to the full constructor have their underscores turned into spaces.
 */
package com.valratro.aqa.domain;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.valratro.utils.network.Const;
import com.j256.ormlite.field.DatabaseField;

import roboguice.util.Ln;

public class Expert implements Parcelable {

  public static final String TABLE = "experts";

  public interface Fields {
    String ID = "id";
    String NAME = "name";
    String EXTERNAL_ID = "external_id";
    String AVERAGE_RESPONSE_TIME = "average_response_time";
    String DESCRIPTION = "description";
  }

  @DatabaseField(columnName = Fields.ID, id = true)
  private String id;

  @DatabaseField(columnName = Fields.NAME, canBeNull = false)
  private String name;

  @DatabaseField(columnName = Fields.EXTERNAL_ID, canBeNull = false)
  private String externalId;

  @DatabaseField(columnName = Fields.AVERAGE_RESPONSE_TIME, canBeNull = false)
  private int averageResponseTime;

  @DatabaseField(columnName = Fields.DESCRIPTION, canBeNull = true)
  private String description;

  /**
   * Not a database column, so an expert loaded from the database starts offline, because the
   * no-arg constructor sets false.
   */
  private boolean isOnline;

  public static final Parcelable.Creator<Expert> CREATOR = new Creator<Expert>() {
    @Override
    public Expert createFromParcel(Parcel source) {
      Ln.v("createFromParcel([%s]) - start", source.toString());
      return new Expert(source);
    }

    @Override
    public Expert[] newArray(int size) {
      return new Expert[size];
    }
  };

  public Expert(String id) {
    this.id = id;
    isOnline = false;
  }

  @SuppressWarnings("UnusedDeclaration")
  public Expert() {
    //ORMLite needs a no-arg constructor
    isOnline = false;
  }

  /**
   * normalizeName runs right after the name is assigned; experts rebuilt from a parcel or the
   * database keep their names exactly as stored.
   */
  public Expert(String id, String name, String externalId, String description, int averageResponseTime, boolean isOnline) {
    this.id = id;
    this.name = name;
    this.averageResponseTime = averageResponseTime;
    normalizeName();
    this.externalId = externalId;
    this.description = description;
    this.isOnline = isOnline;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getExternalId() {
    return externalId;
  }

  /**
   * Replaces every underscore with a space, so "Senior_Advisor" becomes "Senior Advisor"; a null
   * name is left alone.
   */
  public void normalizeName() {
    if (name != null) {
      name = name.replace('_', ' ');
    }
  }

  public int getAverageResponseTime() {
    return averageResponseTime;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Expert(Parcel parcel) {
    readFromParcel(parcel);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    Ln.v("writeToParcel([%s, flags: %d]) - start", dest.toString(), flags);
    // The write order must match readFromParcel exactly, because a Parcel holds values by
    // position.
    dest.writeString(id);
    dest.writeString(name);
    dest.writeString(externalId);
    dest.writeString(description);
    dest.writeInt(averageResponseTime);
    // The flag is written as the string "true" or "false" and parsed back with Boolean.valueOf.
    dest.writeString(Boolean.toString(isOnline));
    Ln.v("writeToParcel() - stop");
  }

  private void readFromParcel(Parcel parcel) {
    Ln.v("readFromParcel([%s]) - start", parcel.toString());
    this.id = parcel.readString();
    this.name = parcel.readString();
    this.externalId = parcel.readString();
    this.description = parcel.readString();
    this.averageResponseTime = parcel.readInt();
    // Boolean.valueOf returns true only for "true", ignoring case; anything else, including null,
    // gives false.
    this.isOnline = Boolean.valueOf(parcel.readString());
    Ln.v("readFromParcel() - stop");
  }

  @Override
  public String toString() {
    return "Expert{" +
        "id='" + id + '\'' +
        ", name='" + name + '\'' +
        ", externalId='" + externalId + '\'' +
        ", description='" + description + '\'' +
        ", averageResponseTime=" + averageResponseTime +
        '}';
  }

  public static final String AVATAR_ACTIVE = "active";
  public static final String AVATAR_INACTIVE = "inactive";
  public static final String AVATAR_SIZE_LARGE = "medium";
  public static final String AVATAR_SIZE_SMALL = "medium";

  /**
   * Appends the expert id to the avatar base URL and adds a preset query parameter. With size
   * "medium" and the expert online, the preset is "ios7-medium-active".
   */
  public String getAvatarUrl(String size) {
    Ln.v("getAvatarUrl([%s]) - start", size);
    String url = Const.GET_AVATAR_URL + id;
    Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
    final String presetName = getPresetName(size, isOnline() ? AVATAR_ACTIVE : AVATAR_INACTIVE);
    uriBuilder.appendQueryParameter("preset", presetName);
    Uri uri = uriBuilder.build();
    url = uri.toString();
    Ln.v("getAvatarUrl() - stop");
    return url;
  }

  private String getPresetName(String size, String state) {
    return "ios7-" + size + "-" + state;
  }

  public boolean isOnline() {
    return isOnline;
  }

  public void setOnline(boolean online) {
    isOnline = online;
  }
}
