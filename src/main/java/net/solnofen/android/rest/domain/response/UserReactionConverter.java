/*
 * Room converter that stores UserReaction by constant name and rebuilds it with valueOf; null
 * passes through both ways, and a stored name that matches no constant throws
 * IllegalArgumentException.
 */
package net.solnofen.android.rest.domain.response;

import android.arch.persistence.room.TypeConverter;

import net.solnofen.android.rest.domain.enums.UserReaction;

public class UserReactionConverter {
    @TypeConverter
    public UserReaction fromValue(String userReaction){
        return userReaction == null ? null : UserReaction.valueOf(userReaction);

    }

    @TypeConverter
    public String reactionToString(UserReaction userReaction){
        if (userReaction == null) {
            return null;
        }
        return userReaction.name();
    }
}
