package com.talvivia.android.browserlibrary.model;

/**
 * A search suggestion: the words shown in the search box and the page that answers them.
 */
public class SuggestItem {
  private final String title;
  private final String url;

  public SuggestItem(String title, String url) {
    this.title = title;
    this.url = url;
  }

  public String getTitle() {
    return title;
  }

  public String getUrl() {
    return url;
  }
}
