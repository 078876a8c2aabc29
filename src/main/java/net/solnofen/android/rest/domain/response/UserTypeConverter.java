/*
 * Room converter that stores UserType by constant name and reads it back with valueOf; null passes
 * through both ways, and an unknown name throws IllegalArgumentException.
 */
package net.solnofen.android.rest.domain.response;

import android.arch.persistence.room.TypeConverter;

public class UserTypeConverter {
  @TypeConverter
  public UserType fromValue(String userType){
    return userType == null ? null : UserType.valueOf(userType);
  }

  @TypeConverter
  public String userTypeToString(UserType userType){
    if (userType == null) {
      return null;
    }
    return userType.name();
  }
}
