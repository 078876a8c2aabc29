/*
 * Holds the client-side view of a user profile, either copied field by field from a UserResponse
 * or built empty and filled through setters. The response's image list is sorted before it is
 * kept, so the first image, used as the avatar, follows ImageResponse's natural order. Most fields
 * are private with getters and setters. lat, lon, goldMessageLimit and swipeLimit are also public
 * and can be changed directly.
 */
package net.solnofen.android.model;

import java.util.Collections;
import java.util.List;

import net.solnofen.android.rest.domain.enums.Gender;
import net.solnofen.android.rest.domain.response.AnswerResponse;
import net.solnofen.android.rest.domain.response.ImageResponse;
import net.solnofen.android.rest.domain.response.UserResponse;
import net.solnofen.android.rest.domain.response.UserType;

public class User {
    private String mUserID;
    private String mName;
    private String mEmail;
    private String mDescription;
    private List<ImageResponse> images;
    private List<AnswerResponse> answers;
    /**
     * The age fields are boxed, so they stay null on a User built with the no-argument
     * constructor; unboxing them into int without a check would throw.
     */
    private Integer mAge;
    private Integer mMinAge;
    private Integer mMaxAge;
    /**
     * Filled from the response's search distance.
     */
    private int mDistance;
    private String location;
    private boolean notifEnabled;
    private boolean notifEnabledMessages;
    private UserType userType;
    private int height;
    private int weight;
    private String occupation;
    /**
     * Boxed, so isEnabled can return null.
     */
    private Boolean enabled;
    private Gender mGender;
    /**
     * Public as well as reachable through getters and setters, so direct writes skip the setters.
     */
    public float lat;
    public float lon;
    public int goldMessageLimit;
    public int swipeLimit;


    /**
     * Leaves every reference field null and every number zero, so getAvatarURL returns null and
     * getIsPremium returns false until setters fill the object.
     */
    public User() {
    }

    public User(UserResponse userResponse) {
        mUserID = userResponse.getId();
        mName = userResponse.getName();
        mEmail = userResponse.getEmail();
        mDescription = userResponse.getDescription();
        // Collections.sort reorders the list in place, so the UserResponse's own list is sorted
        // too, and images refers to that same list. The sort needs ImageResponse to be Comparable.
        // A null list is skipped and stored as null.
        if(userResponse.getImages() != null){
            Collections.sort(userResponse.getImages());
        }
        images = userResponse.getImages();
        answers = userResponse.getAnswers();
        mAge = userResponse.getAge();
        mMinAge = userResponse.getMinAge();
        mMaxAge = userResponse.getMaxAge();
        mDistance = userResponse.getSearchDistance();
        location = userResponse.getLocation();
        notifEnabled = userResponse.getNotifEnabled();
        // notifEnabledMessages is set only here; no setter changes it later.
        notifEnabledMessages = userResponse.getNotifEnabledMessages();
        userType = userResponse.getUserType();
        height = userResponse.getHeight();
        weight = userResponse.getWeight();
        occupation = userResponse.getOccupation();
        enabled = userResponse.isEnabled();
        goldMessageLimit = userResponse.getGoldMessageLimit();
        swipeLimit = userResponse.getSwipeLimit();
        mGender = userResponse.getGender();
        lat = userResponse.getLat();
        lon = userResponse.getLon();
    }

    public Integer getAge() {
        return mAge;
    }

    public List<AnswerResponse> getAnswers() {
        return answers;
    }

    /**
     * Returns the URL of the first image, which after the constructor's sort is the lowest in
     * ImageResponse's order. A null or empty list gives null instead of throwing.
     */
    public String getAvatarURL() {
        if (images == null || images.isEmpty()) return null;
        return images.get(0).getUrl();
    }

    public String getDescription() {
        return mDescription;
    }

    public int getDistance() {
        return mDistance;
    }

    public String getEmail() {
        return mEmail;
    }

    public Gender getGender() {
        return mGender;
    }

    public int getGoldMessageLimit() {
        return goldMessageLimit;
    }

    public int getHeight() {
        return height;
    }

    public List<ImageResponse> getImages() {
        return images;
    }

    public boolean getIsPremium() {
        // True only for UserType.PRE; a null or any other type counts as not premium.
        return userType == UserType.PRE;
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
        return mMaxAge;
    }

    public Integer getMinAge() {
        return mMinAge;
    }

    public String getName() {
        return mName;
    }

    public String getOccupation() {
        return occupation;
    }

    public int getSwipeLimit() {
        return swipeLimit;
    }

    public String getUserID() {
        return mUserID;
    }

    public UserType getUserType() {
        return userType;
    }

    public int getWeight() {
        return weight;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    public boolean isNotifEnabled() {
        return notifEnabled;
    }

    public boolean isNotifEnabledMessages() {
        return notifEnabledMessages;
    }

    public void setAge(Integer age) {
        mAge = age;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDistance(int distance) {
        mDistance = distance;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setGender(Gender gender) {
        mGender = gender;
    }

    public void setGoldMessageLimit(int goldMessageLimit) {
        this.goldMessageLimit = goldMessageLimit;
    }

    public void setHeight(int height) {
        this.height = height;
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
        mMaxAge = maxAge;
    }

    public void setMinAge(Integer minAge) {
        mMinAge = minAge;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setNotifEnabled(boolean notifEnabled) {
        this.notifEnabled = notifEnabled;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setSwipeLimit(int swipeLimit) {
        this.swipeLimit = swipeLimit;
    }

    public void setUserID(String userID) {
        mUserID = userID;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
