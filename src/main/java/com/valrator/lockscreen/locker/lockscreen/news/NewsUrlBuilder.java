/*
 * Builds the news content request URL for one category page from its paging values, the hashed
 * device id, the app version code and a campaign country.
 */
package com.valrator.lockscreen.locker.lockscreen.news;

import android.content.Context;
import android.text.TextUtils;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.utils.CommonUtils;

public class NewsUrlBuilder {

    /**
     * Asks for 10 items, and category, op, time and viewed are appended as given, without
     * encoding. The campaign is the stored NEWS_CURRENT_COUNTRY_CODE when one is set, followed by
     * flag=0; otherwise it is the lowercased locale country. For example, a stored "in" gives
     * "&campaign=in&flag=0", while an empty preference under a US locale gives "&campaign=us".
     */
    public static String buildContentUrl(Context context, String category, int op, String time, int viewed) {
        String androidId = CommonUtils.getDeviceIdHash(context);
        int versionCode = CommonUtils.getVersionCode(context, "com.valrator.lockscreen.locker");
        String country = context.getResources().getConfiguration().locale.getCountry().toLowerCase();
        String flag = new AppPrefs(LockerApplication.getInstance()).getString("NEWS_CURRENT_COUNTRY_CODE", "");
        StringBuffer sb = new StringBuffer();
        sb.append("http://www.feedhost.example/v0/lockheadlines/news/content");
        sb.append("?size=");
        sb.append(10);
        sb.append("&category=");
        sb.append(category);
        sb.append("&op=");
        sb.append(String.valueOf(op));
        sb.append("&time=");
        sb.append(time);
        sb.append("&viewed=");
        sb.append(viewed);
        sb.append("&device_id=");
        sb.append(androidId);
        sb.append("&version_code=");
        sb.append(versionCode);
        if (TextUtils.isEmpty(flag)) {
            sb.append("&campaign=");
            sb.append(country);
        } else {
            sb.append("&campaign=");
            sb.append(flag);
            sb.append("&flag=0");
        }
        return sb.toString();
    }
}
