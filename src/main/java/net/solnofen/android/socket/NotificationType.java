/*
 * Lists the socket notification kinds. parseType matches names exactly and case-sensitively,
 * returning null for unknown or null input.
 */
package net.solnofen.android.socket;

public enum NotificationType {

    MESSAGE,
    MATCH,
    LIKE;

    public static NotificationType parseType(String value) {
        for (NotificationType type : NotificationType.values()) {
            if (type.name().equals(value)) {
                return type;
            }
        }

        return null;
    }

}
