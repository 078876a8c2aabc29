/*
 * Room type converter that keeps a user's image list in one JSON string column, using the shared
 * OauthRequest.PURE_GSON instance in both directions.
 */
package net.solnofen.android.rest.domain.response;

import android.arch.persistence.room.TypeConverter;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.solnofen.android.rest.domain.OauthRequest;

public class ImageResponseConverter {
  @TypeConverter
  public static ArrayList<ImageResponse> toImageResponseArray(String imagesString) {
    // The anonymous TypeToken subclass captures List<ImageResponse>, so elements come back as
    // ImageResponse rather than generic maps.
    Type collectionType = new TypeToken<List<ImageResponse>>(){}.getType();
    return  OauthRequest.PURE_GSON.fromJson(imagesString, collectionType);
  }

  @TypeConverter
  public static String toImagesString(ArrayList<ImageResponse> images) {
    return OauthRequest.PURE_GSON.toJson(images);
  }
}
