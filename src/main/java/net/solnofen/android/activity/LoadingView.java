/*
 * Two-method contract for screens that toggle a loading indicator.
 */
package net.solnofen.android.activity;

public interface LoadingView {
    public void showLoading();
    public void hideLoading();
}
