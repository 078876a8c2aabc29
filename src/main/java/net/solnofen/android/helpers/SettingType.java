/*
 * Setting kinds, each pairing a label with the resource ids of its string array of choices and of
 * its title.
 */
package net.solnofen.android.helpers;

import net.solnofen.android.R;

public enum SettingType {
    WEIGHTSETTING("weight", R.array.user_weights_array, R.string.settings_detail_fragment_title_weight),
    HEIGHTSETTING("height", R.array.user_heights_array, R.string.settings_detail_fragment_title_height);

    /**
     * Fixed at construction; the getters below only read them.
     */
    private String label;
    private int arrayResId;
    private int titleResId;

    SettingType(String label, int arrayResId, int titleResId) {
        this.label = label;
        this.arrayResId = arrayResId;
        this.titleResId = titleResId;
    }

    public String getLabel() {
        return label;
    }

    public int getArrayResId() {
        return arrayResId;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
