package net.solnofen.android.rest.domain.response;

import java.util.Map;

/**
 * Unwraps a HAL-style collection response: {"_embedded": {"<any key>": [items]}}. Only the first
 * key of _embedded is read.
 */
public class CollectionData<T> {
  private Map<String, T[]> _embedded;
  /**
   * An empty array of the item type, returned when the body holds no items; set by the Gson
   * instance creator in OauthRequest.GSON.
   */
  private transient T[] empty;

  public CollectionData(T[] empty) {
    this.empty = empty;
  }

  public T[] getDataArray() {
    if (_embedded == null || _embedded.isEmpty()) return empty;
    return _embedded.values().iterator().next();
  }
}
