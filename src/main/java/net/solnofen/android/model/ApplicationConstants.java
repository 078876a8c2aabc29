/*
 * Fixed limits and identifiers kept as private static constants and read through static getters;
 * only the two thumbnail sizes are public, so image loading code can pass them straight to Glide.
 */
package net.solnofen.android.model;

public class ApplicationConstants {

    /**
     * Negative value; getReactionRepeatDays returns it with its sign unchanged.
     */
    private static final int REACTION_REPEAT_DAYS = -2;

    private static final int REQUIRED_PROFILE_IMAGES = 1;

    private static final int REQUIRED_QUESTIONS_TO_ANSWER = 5;

    /**
     * Zero, so a minimum-length comparison against this value passes for any text, even empty.
     */
    private static final int REQUIRED_PROFILE_DESCRIPTION_TEXT_LENGHT = 0;

    private static final int REQUIRED_CONTACT_MESSAGE_TEXT_LENGHT = 30;

    /**
     * Width and height in pixels handed to Glide's override by the adapter and answer items in
     * this package, so avatars are decoded at 100 by 100.
     */
    public static final int THUMBNAIL_IMAGE_WIDTH = 100;

    public static final int THUMBNAIL_IMAGE_HEIGHT = 100;

    private static final String FILE_PROVIDER = "net.solnofen.android.fileprovider";

    private static final String PRIVACY_POLICY_URL = "https://www.app.example/privacy_policy";

    private static final String TERMS_OF_CONDITIONS_URL = "https://www.app.example/term_of_use";

    public static String getFileProvider() {
        return FILE_PROVIDER;
    }

    public static String getPrivacyPolicyUrl() {
        return PRIVACY_POLICY_URL;
    }

    public static String getTermsOfConditionsUrl() {
        return TERMS_OF_CONDITIONS_URL;
    }

    public static int getRequiredProfileImages() {
        return REQUIRED_PROFILE_IMAGES;
    }

    public static int getRequiredQuestionsToAnswer() {
        return REQUIRED_QUESTIONS_TO_ANSWER;
    }

    public static int getRequiredProfileDescriptionTextLenght() {
        return REQUIRED_PROFILE_DESCRIPTION_TEXT_LENGHT;
    }

    public static int getRequiredContactMessageTextLenght() {
        return REQUIRED_CONTACT_MESSAGE_TEXT_LENGHT;
    }

    public static int getReactionRepeatDays() {
        return REACTION_REPEAT_DAYS;
    }

}
