/*
 * Base for async results: subclasses must handle success, while the failure, completion and
 * post-parse hooks do nothing by default.
 */
package net.solnofen.android.helpers;

import net.solnofen.android.rest.domain.request.RestError;

public abstract class ResponseCallback<T> {

    public abstract void onSuccess(T result);

    public void onFail(RestError error) {
    }

    public void onComplete() {
    }

    /**
     * Equality depends on the runtime class alone and ignores state.
     */
    @Override
    public boolean equals(Object other) {
        return other.getClass().equals(this.getClass());
    }

    public void afterNetworkRequestParsed(T result) {
    }
}
