package net.solnofen.android.rest.domain.response;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * A user's profile image, cached in the "image" table. no is its position among the user's
 * images; lists sort by it ascending.
 */
@Entity(tableName = "image")
public class ImageResponse implements Serializable, Comparable<ImageResponse> {
  @PrimaryKey @NonNull
  public String id;
  public String userId;
  public String url;
  public int no;

  @Override
  public int compareTo(ImageResponse other) {
    return no < other.no ? -1 : (no == other.no ? 0 : 1);
  }

  public int getNo() {
    return no;
  }

  public String getUrl() {
    return url;
  }
}
