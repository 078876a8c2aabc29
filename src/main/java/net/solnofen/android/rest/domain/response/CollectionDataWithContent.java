/*
 * Wraps a paged collection reply. page holds the paging counters, and _embedded holds one named
 * array of wrapper maps; getDataList pulls each map's "content" value into a flat list.
 */
package net.solnofen.android.rest.domain.response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectionDataWithContent<T> {
  private PageData page;
  private Map<String, Map<String,T>[]> _embedded;

  public List<T> getDataList() {
    // Null, not an empty list, when _embedded was never set.
    if (_embedded == null) return null;
    // Reads only the first key in the map's iteration order; an empty map makes this index throw
    // ArrayIndexOutOfBoundsException.
    Object key = _embedded.keySet().toArray()[0];
    Map<String, T>[] transformedArray = _embedded.get(key);
    List<T> transformedList = new ArrayList<>();
    for (Map<String, T> map : transformedArray) {
      // A map without a "content" key adds null, so the list stays as long as the array.
      transformedList.add(map.get("content"));
    }
    return transformedList;
  }

  public PageData getPageData() {
    return page;
  }

  public Map<String, Map<String, T>[]> get_embedded() {
    return _embedded;
  }

  public void setPage(PageData page) {
    this.page = page;
  }

  public void set_embedded(Map<String, Map<String, T>[]> _embedded) {
    this._embedded = _embedded;
  }

  /**
   * Non-static inner class, so each instance is tied to an enclosing CollectionDataWithContent.
   */
  public class PageData {
    private int number;
    private int size;
    private int totalElements;
    private int totalPages;

    public int getNumber() {
      return number;
    }

    public int getSize() {
      return size;
    }

    public int getTotalElements() {
      return totalElements;
    }

    public int getTotalPages() {
      return totalPages;
    }

    public void setNumber(int number) {
      this.number = number;
    }

    public void setSize(int size) {
      this.size = size;
    }

    public void setTotalElements(int totalElements) {
      this.totalElements = totalElements;
    }

    public void setTotalPages(int totalPages) {
      this.totalPages = totalPages;
    }
  }
}
