/*
 * Room entity for the user table, holding a user's profile, search settings and limits, with lists
 * and enums stored through the converters named on each field. getImages sorts the image list by
 * getNo the first time and marks it sorted; setImages clears that mark, so a replacement list gets
 * sorted too. equals and hashCode follow only the id, and the cache lifetime is five minutes.
 * updateValues copies a set of profile fields from another instance onto this one.
 */
package net.solnofen.android.rest.domain.response;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import net.solnofen.android.rest.domain.enums.Gender;

@Entity(tableName = "user")
public class UserResponse extends BaseResponse implements Serializable {

    /**
     * getImages returns this per-instance list when images is null, so anything a caller adds to
     * it shows up on later calls.
     */
    @Ignore
    private ArrayList<ImageResponse> emptyArray = new ArrayList<>();
    /**
     * Set once the images have been sorted; setImages clears it, so a new list is sorted too.
     */
    @Ignore
    private boolean isSorted = false;

    public Integer age;
    @TypeConverters(AnaswerResponseConverter.class)
    public ArrayList<AnswerResponse> answers;
    public String description;
    public String email;
    public Boolean enabled;
    @TypeConverters(UserGenderConverter.class)
    public Gender gender;
    public int goldMessageLimit;
    public int height;
    /**
     * String primary key; equals and hashCode depend on it.
     */
    @PrimaryKey @NonNull
    public String id;
    @TypeConverters(ImageResponseConverter.class)
    public ArrayList<ImageResponse> images;
    public String lastName;
    /**
     * Like lon below, not stored by Room, so a row read back has 0 here.
     */
    @Ignore
    public float lat;
    public String location;
    @Ignore
    public float lon;
    public Integer maxAge;
    public Integer minAge;
    public String name;
    public boolean notifEnabled;
    public boolean notifEnabledMessages;
    public int searchDistance;
    @TypeConverters(UserTypeConverter.class)
    public UserType userType;
    public int swipeLimit;
    public int weight;
    public String occupation;
    public String password;
    @TypeConverters(DateConverter.class)
    private Date reactionDate;

    /**
     * Equal when the ids match; null or another type is not equal. hashCode follows the id. A
     * null id throws NullPointerException.
     */
    @Override public boolean equals(Object obj) {
        if (!(obj instanceof UserResponse)) return false;
        UserResponse other = (UserResponse)obj;
        // Only a null id on obj throws; a null id on this object with a non-null one on obj gives
        // false.
        return other.getId().equals(this.getId());
    }

    @Override public int hashCode() {
        // A null id hashes to 0, so equal ids always give equal hashes, as equals requires.
        return getId() == null ? 0 : getId().hashCode();
    }

    @Override
    public long getMaxExpiry() {
        // 1000 × 60 × 5 is 300,000 ms, five minutes.
        return 1000L*60*5;
    }

  public Integer getAge() {
    return age;
  }

  public ArrayList<AnswerResponse> getAnswers() {
    return answers;
  }

  public String getDescription() {
    return description;
  }

  public String getEmail() {
    return email;
  }

  public Gender getGender() {
    return gender;
  }

  public int getGoldMessageLimit() {
    return goldMessageLimit;
  }

  public int getHeight() {
    return height;
  }

  public String getId() {
    return id;
  }

  public ArrayList<ImageResponse> getImages() {
    // Gives the empty list rather than null, so callers can iterate without a check.
    if(images == null) {
      return emptyArray;
    }
    if (!isSorted) {
      // Sorts in place by getNo ascending, so numbers 3, 1, 2 become 1, 2, 3, and the list passed
      // to setImages is itself reordered.
      Collections.sort(images, new Comparator<ImageResponse>() {
        @Override
        public int compare(ImageResponse e1, ImageResponse e2) {
          return e1.getNo() < e2.getNo() ? -1 : 1;
        }
      });
      // Later calls skip the sort, so items added to the returned list afterwards stay where they
      // were put until setImages is called again.
      isSorted = true;
    }

    return images;
  }

  public String getLastName() {
    return lastName;
  }

  public float getLat() {
    return lat;
  }

  public String getLocation() {
    return location;
  }

  public float getLon() {
    return lon;
  }

  public Integer getMaxAge() {
    return maxAge;
  }

  public Integer getMinAge() {
    return minAge;
  }

  public String getName() {
    return name;
  }

  public boolean getNotifEnabled() {
    return notifEnabled;
  }

  public boolean getNotifEnabledMessages() {
    return notifEnabledMessages;
  }

  public String getOccupation() {
    return occupation;
  }

  public String getPassword() {
    return password;
  }

  public Date getReactionDate() {
    return reactionDate;
  }

  public Integer getSearchDistance() {
    return searchDistance;
  }

  public int getSwipeLimit() {
    return swipeLimit;
  }

  public UserType getUserType() {
    return userType;
  }

  public int getWeight() {
    return weight;
  }

  public boolean hasProfilePicture() {
    // Because getImages sorts first, this checks the lowest-numbered image: with numbers 2 and 1
    // it looks at image 1's URL.
    return getImages() != null && !getImages().isEmpty() && getImages().get(0).getUrl() != null;
  }

  /**
   * Boxed, so it can be null when unset, and unboxing it in a condition would then throw.
   */
  public Boolean isEnabled () {
    return enabled;
  }

  public void setAge(Integer age) {
    this.age = age;
  }

  public void setAnswers(ArrayList<AnswerResponse> answers) {
    this.answers = answers;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setEnabled(Boolean enabled) {
    this.enabled = enabled;
  }

  public void setGender(Gender gender) {
    this.gender = gender;
  }

  public void setGoldMessageLimit(int goldMessageLimit) {
    this.goldMessageLimit = goldMessageLimit;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setImages(ArrayList<ImageResponse> images) {
    this.images = images;
    this.isSorted = false;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public void setLat(float lat) {
    this.lat = lat;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public void setLon(float lon) {
    this.lon = lon;
  }

  public void setMaxAge(Integer maxAge) {
    this.maxAge = maxAge;
  }

  public void setMinAge(Integer minAge) {
    this.minAge = minAge;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setNotifEnabled(boolean notifEnabled) {
    this.notifEnabled = notifEnabled;
  }

  public void setNotifEnabledMessages(boolean notifEnabledMessages) {
    this.notifEnabledMessages = notifEnabledMessages;
  }

  public void setOccupation(String occupation) {
    this.occupation = occupation;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setReactionDate(Date reactionDate) {
    this.reactionDate = reactionDate;
  }

  public void setSearchDistance(int searchDistance) {
    this.searchDistance = searchDistance;
  }

  public void setSwipeLimit(int swipeLimit) {
    this.swipeLimit = swipeLimit;
  }

  public void setUserType(UserType userType) {
    this.userType = userType;
  }

  public void setWeight(int weight) {
    this.weight = weight;
  }

  @Override public String toString() {
    // Prints only a subset of fields; id, images, gender and location are not shown.
    return "UserResponse{" +
            ", enabled=" + enabled +
            ", email='" + email + '\'' +
            ", description='" + description + '\'' +
            ", password='" + password + '\'' +
            ", name='" + name + '\'' +
            ", lastName='" + lastName + '\'' +
            ", age=" + age +
            ", minAge=" + minAge +
            ", maxAge=" + maxAge +
            '}';
  }

  /**
   * Copies age, email, description, answers, images, the age range, cache expiry, location,
   * height, weight and occupation; id, name, gender, the limits, notification flags and user type
   * stay as they were.
   */
  public void updateValues(UserResponse other) {
    this.setAge(other.getAge());
    this.setEmail(other.getEmail());
    this.setDescription(other.getDescription());
    this.setAnswers(other.getAnswers());
    // Goes through other.getImages, so other's list is sorted first, and a null list arrives as
    // other's empty list; both instances then hold the same list object.
    this.setImages(other.getImages());
    this.setMaxAge(other.getMaxAge());
    this.setMinAge(other.getMinAge());
    this.setCacheExpiry(other.getCacheExpiry());
    this.setLocation(other.getLocation());
    this.setHeight(other.getHeight());
    this.setWeight(other.getWeight());
    this.setOccupation(other.getOccupation());
    // A null reactionDate on other keeps this object's value, unlike the fields above, which are
    // overwritten even with null.
    if (other.getReactionDate() != null) {
      this.setReactionDate(other.getReactionDate());
    }
  }
}
