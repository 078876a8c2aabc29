/*
 * Base class for cache-backed stores of server responses, keyed by an ID type. Subclasses supply a
 * local lookup and a network fetch, and fetchIfFresh combines them.
 */
package net.solnofen.android.repository;

import java.util.Date;

import net.solnofen.android.activity.LoadingView;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.rest.domain.response.BaseResponse;

public abstract class Repository<T extends BaseResponse, ID> {

    /** Fetch a single resource */
    public abstract T findById(ID id);

    /** This will be used to fetch all resources */
    public void fetchAll(LoadingView loadingView, ResponseCallback<T[]> callback) {}

    public abstract void fetchById(ID id, ResponseCallback<T> callback);

    /**
     * Returns the stored resource if present and, when checkExpire is set, not expired;
     * otherwise fetches it.
     */
    public final void fetchIfFresh(ID id, ResponseCallback<T> callback, boolean checkExpire) {
        T response = findById(id);
        // Without checkExpire, any stored row is returned. With it, the expiry must exist and lie
        // strictly after now, so a row with no expiry is always fetched again.
        if (response != null && (!checkExpire || (response.getCacheExpiry() != null && response.getCacheExpiry().after(new Date())))) {
            callback.onSuccess(response);
        } else {
            fetchById(id, callback);
        }
    }
}
