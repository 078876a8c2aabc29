/*
 * Mutable holder for a socket notification. The type is set at construction but can be replaced,
 * while the typed payload and the target string stay null until their setters are called.
 */
package net.solnofen.android.socket;

public class Notification<T> {

    private T data;
    private String target;
    private NotificationType type;

    public Notification(NotificationType type) {
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public String getTarget() {
        return target;
    }

    public NotificationType getType() {
        return type;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setType(NotificationType type) {
        this.type = type;
    }
}
