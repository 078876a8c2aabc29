/*
 * Room type converter that stores a user's answer list as one JSON string column and rebuilds it,
 * going through the shared OauthRequest.PURE_GSON instance in both directions.
 */
package net.solnofen.android.rest.domain.response;

import android.arch.persistence.room.TypeConverter;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.solnofen.android.rest.domain.OauthRequest;

public class AnaswerResponseConverter {
  @TypeConverter
  public static ArrayList<AnswerResponse> toAnswerResponseArray(String gsonString) {
      // The TypeToken carries the element type, so Gson builds AnswerResponse objects and not
      // generic maps.
      return OauthRequest.PURE_GSON.fromJson(gsonString, new TypeToken<List<AnswerResponse>>() {}.getType());
  }

  @TypeConverter
  public static String toAnswerString(ArrayList<AnswerResponse> answers) {
    return OauthRequest.PURE_GSON.toJson(answers);
  }
}
