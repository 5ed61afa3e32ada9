/*
 * Holds one page of news: a has_more flag, the Items_datum entries and banners of unspecified
 * type. has_more is a boxed Boolean with no default, so it stays null until set, while both lists
 * start empty and their setters accept any list, null included.
 */
package com.valrator.lockscreen.locker.lockscreen.news.bean;

import java.util.ArrayList;
import java.util.List;

public class NewsContent {
    private Boolean has_more;
    private List<Items_datum> items_data = new ArrayList<>();
    private List<Object> banners = new ArrayList<>();

    public Boolean getHas_more() {
        return has_more;
    }

    public void setHas_more(Boolean has_more) {
        this.has_more = has_more;
    }

    public List<Items_datum> getItems_data() {
        return items_data;
    }

    public void setItems_data(List<Items_datum> items_data) {
        this.items_data = items_data;
    }

    public List<Object> getBanners() {
        return banners;
    }

    public void setBanners(List<Object> banners) {
        this.banners = banners;
    }
}
