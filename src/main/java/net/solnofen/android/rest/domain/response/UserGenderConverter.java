/*
 * Room converter that stores Gender by constant name and reads it back with valueOf; null passes
 * through both ways, and a stored name that matches no constant throws IllegalArgumentException.
 */
package net.solnofen.android.rest.domain.response;

import android.arch.persistence.room.TypeConverter;

import net.solnofen.android.rest.domain.enums.Gender;

public class UserGenderConverter {
    @TypeConverter
    public Gender fromValue(String gender){
        return gender == null ? null : Gender.valueOf(gender);

    }

    @TypeConverter
    public String genderToString(Gender gender){
        if (gender == null) {
            return null;
        }
        return gender.name();
    }
}
