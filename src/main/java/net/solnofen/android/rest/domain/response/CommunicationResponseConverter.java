/*
 * Room type converter that stores a whole CommunicationResponse as one JSON string and reads it
 * back, using the shared OauthRequest.PURE_GSON instance both ways.
 */
package net.solnofen.android.rest.domain.response;

import android.arch.persistence.room.TypeConverter;

import com.google.gson.reflect.TypeToken;

import net.solnofen.android.rest.domain.OauthRequest;

public class CommunicationResponseConverter {
    @TypeConverter
    public static CommunicationResponse toCommunicationResponse(String communicationStringData) {
        // Gson reads fields by reflection, so Room annotations such as @Ignore do not limit what
        // it keeps.
        return OauthRequest.PURE_GSON.fromJson(communicationStringData, new TypeToken<CommunicationResponse>() {}.getType());
    }

    @TypeConverter
    public static String toCommunicationResponseString(CommunicationResponse communicationResponseData) {
        return OauthRequest.PURE_GSON.toJson(communicationResponseData);
    }
}
