/*
 * Builds a card of hot-word tiles inside a given root view and sends taps on them to a browser or
 * to a news broadcast. setContent hands a HotWordInfo to bindContent, which draws ten distinct
 * random words under keys 0-9 through pickRandomItems. It then shows either a search box or the
 * keyword title, depending on layoutStyle. If the first nine drawn words are all read,
 * addImageRows builds one of four image layouts; otherwise four text rows of paired tiles are
 * styled by randomStyleIndexes. The image layout choice is kept in prefs under HOT_IMAGE_TYPE and
 * redrawn only while the UNLOCK_FINISHED flag is set, which bindContent clears on every call.
 */
package com.valrator.lockscreen.locker.lockscreen.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.talvivia.android.browserlibrary.SoloBrowserActivity;
import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.SearchActivity;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.tracking.Analytics2;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.VolleyManager;
import android.support.percent.PercentRelativeLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class HotWordCard {
    private Context context;
    private View rootView;
    private String searchUrl;
    /**
     * Builds the URL for image tiles from the current tag and the word's title, and sends their
     * click analytics.
     */
    private HotWordAnalytics linkResolver;
    /**
     * Holds the UNLOCK_FINISHED flag and the stored HOT_IMAGE_TYPE choice, which bindContent reads
     * and writes across calls.
     */
    private BasedPrefs prefs;
    private boolean searchEnabled;

    /**
     * Compared with each item's type: a text tile opens the item's own url only when its type
     * equals this value.
     */
    private String linkType = "webpage";
    /**
     * A value of 2 shows the search box above the words; any other value shows the keyword title
     * instead.
     */
    private int layoutStyle = 1;

    /**
     * Tile backgrounds, picked by index. Index 0 is the plain style that randomStyleIndexes pairs
     * with one of the five others in each text row, and tiles using it keep the layout's text
     * colour.
     */
    private int[] bgColors = {R.color.hot_word_text_bg_1, R.color.hot_word_text_bg_2, R.color.hot_word_text_bg_3,
            R.color.hot_word_text_bg_4, R.color.hot_word_text_bg_5, R.color.hot_word_text_bg_6};
    private LayoutInflater inflater;

    /**
     * Stores the root view and the search URL template; nothing is drawn until setContent is
     * called.
     */
    public HotWordCard(Context context, View rootView, String searchUrl) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.rootView = rootView;
        this.searchUrl = searchUrl;
        this.prefs = new BasedPrefs(LockerApplication.getInstance());
        this.linkResolver = new HotWordAnalytics(context);
    }

    public void setLayoutStyle(int layoutStyle) {
        this.layoutStyle = layoutStyle;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    /**
     * Rebuilds the whole card; a null info shows the error row instead of words.
     */
    public void setContent(HotWordInfo mInfo) {
        bindContent(rootView, mInfo);
    }

    /**
     * Glide loads the icon into the image view. A tap does nothing unless
     * LockerApplication.sCurrentTag and the title are both non-null. In that case the URL comes
     * from linkResolver.fillTemplate rather than searchUrl, and it is reported through
     * linkResolver before openLink runs.
     */
    private void bindImageItem(final ViewGroup layout, ImageView image,
                               TextView title, final NewsItem item) {
        // icon
        Glide.with(context)
                .load(item.getImageUrl()).into(image);
        // title
        title.setText(item.getTitle());
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LockerApplication.sCurrentTag != null && item.getTitle() != null) {
                    String tag = LockerApplication.sCurrentTag;
                    String loadUrl = linkResolver.fillTemplate(tag, item.getTitle(), context);
                    linkResolver.sendHotWordAnalytics(context, item, loadUrl);
                    openLink(loadUrl, item.getTitle(), item.getImageUrl());
                    // 埋点
                    Analytics2.logEvent(context, "壁纸应用成功", "点击入口", "热词");
                }
            }
        });
    }

    /**
     * An index of 1 marks the left tile of a row and any other value the right one; styleIndex
     * picks from bgColors.
     */
    private void bindTextItem(RelativeLayout view, TextView textView,
                              final NewsItem item, int index, int styleIndex) {
        // text
        textView.setText(item.getTitle());
        // Non-plain backgrounds switch to text_color_0, while the plain one keeps the layout's
        // colour; this holds because each row is freshly inflated, so no earlier colour carries
        // over.
        if (bgColors[styleIndex] != R.color.hot_word_text_bg_1) {
            textView.setTextColor(context.getResources().getColor(R.color.text_color_0));
        }

        // mutate() gives this tile its own drawable state, so setting its colour does not change
        // other views whose backgrounds came from the same drawable resource.
        GradientDrawable bgDrawable = (GradientDrawable) view.getBackground().mutate();
        bgDrawable.setColor(context.getResources().getColor(bgColors[styleIndex]));
        view.setBackgroundDrawable(bgDrawable);

        // 栏目区间判定
        float weight;
        // The weight is the reciprocal of the title length, so shorter titles get a larger share
        // of the space weights divide. For example, titles of 2 and 4 characters give 0.5 and
        // 0.25, a two-to-one split. An empty title gets 1 rather than an infinite weight.
        if (item.getTitle().length() > 0) {
            weight = 1F / item.getTitle().length();
        } else {
            weight = 1F;
        }

        // Half of hot_word_margin goes on each inner edge: the left tile gets it on its right and
        // the right tile on its left. The gap between them is therefore one full margin, e.g. 16
        // px gives 8 + 8, and the outer edges get none.
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.hot_word_margin) / 2;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.weight = weight;
        if (index == 1) {
            params.setMargins(0, margin, margin, margin);
        } else {
            params.setMargins(margin, margin, 0, margin);
        }
        view.setLayoutParams(params);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String url = CommonUtils.formatString(searchUrl, item.getTitle());
                final String template;
                // Uses the item's own url only when it is non-empty and the type matches linkType;
                // otherwise the title is searched through searchUrl.
                if (!TextUtils.isEmpty(item.getUrl()) && item.getType().equals(linkType)) {
                    template = item.getUrl();
                } else {
                    template = url;
                }
                openLink(template, item.getTitle(), item.getImageUrl());
            }
        });
    }

    /**
     * A null info, or fewer than ten hot words, leaves list null and leads to the error branch.
     * The layout is emptied first so that repeated calls replace rows rather than append them.
     */
    private void bindContent(View view, HotWordInfo info) {
        SparseArray<NewsItem> list = null;
        String contentTitle = "";
        if (info != null) {
            list = pickRandomItems(info.getHotWords());
            contentTitle = info.getKeyword();
        }
        final View searchBox = view.findViewById(R.id.solo_search_box);
        TextView titleView = (TextView) view.findViewById(R.id.hot_word_card_title);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.hot_word_layout);
        layout.removeAllViews();

        if (list != null) {
            if (layoutStyle == 2) {
                searchBox.setVisibility(View.VISIBLE);
                final EditText searchEdit = (EditText) searchBox.findViewById(R.id.solo_scene_search_edit);
                searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // With IME_NULL (the Enter key), a key event arrives for both press and
                        // release. Releases are consumed here so that only the press runs the
                        // search below.
                        if (actionId == EditorInfo.IME_NULL && event != null
                                && event.getAction() != KeyEvent.ACTION_DOWN) {
                            return true;
                        }
                        // Enter, Done and Next all submit the typed text as a search; other
                        // actions return false and get the default handling.
                        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE
                                || actionId == EditorInfo.IME_ACTION_NEXT) {
                            String url = CommonUtils.formatString(searchUrl, searchEdit.getText().toString());
                            openLink(url, searchEdit.getText().toString(), "");
                            return true;
                        }
                        return false;
                    }
                });

                // Tapping the box also submits whatever text is in the field, even when it is
                // empty.
                searchBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = CommonUtils.formatString(searchUrl, searchEdit.getText().toString());
                        openLink(url, searchEdit.getText().toString(), "");
                    }
                });
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(contentTitle);
            }

            // allItemsRead checks keys 0-8, the first nine of the ten drawn words.
            boolean isRead = allItemsRead(list);
            // UNLOCK_FINISHED is cleared at the end of this method, so only the first bind after
            // it is set draws a new image layout; later binds reuse HOT_IMAGE_TYPE.
            boolean isFinish = prefs.getBoolean("UNLOCK_FINISHED", false);

            if (isRead) {
                // 前9个热词都已读时，使用图片布局
                int index;
                if (isFinish) {
                    // 刚完成，选取数据，上屏显示
                    index = new Random().nextInt(4);
                    prefs.putInt("HOT_IMAGE_TYPE", index);
                } else {
                    index = prefs.getInt("HOT_IMAGE_TYPE", 0);
                }

                addImageRows(index, list, layout);
            } else {
                // randomStyleIndexes(7) returns eight styles, one for each tile of the four text
                // rows below.
                int[] styleArray = randomStyleIndexes(7);
                // i takes the values 0, 2, 4 and 6, so the rows show keys 0-7 with styles at the
                // same positions; keys 8 and 9 are not shown in this layout.
                for (int i = 0; i + 2 <= 9; i = i + 2) {
                    NewsItem itemOne = list.get(i);
                    NewsItem itemTwo = list.get(i + 1);
                    LinearLayout itemView = (LinearLayout) inflateLayout(R.layout.item_hot_word_text);
                    bindTextItem((RelativeLayout) itemView.findViewById(R.id.hot_word_layout_one), (TextView)
                            itemView.findViewById(R.id.hot_word_title_one), itemOne, 1, styleArray[i]);
                    bindTextItem((RelativeLayout) itemView.findViewById(R.id.hot_word_layout_two), (TextView)
                            itemView.findViewById(R.id.hot_word_title_two), itemTwo, 2, styleArray[i + 1]);
                    layout.addView(itemView);
                }
            }
        } else {
            // The null checks let the error row appear even when the root has no search box or
            // title view.
            if (searchBox != null) {
                searchBox.setVisibility(View.GONE);
            }
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
            View errorView = inflateLayout(R.layout.item_hot_word_error);
            layout.addView((LinearLayout) errorView);
        }
        // Cleared whether words, images or the error row were shown.
        prefs.putBoolean("UNLOCK_FINISHED", false);
    }

    /**
     * Types 0 and 1 show keys 0-8 as three rows of three and differ only in row layout and tile
     * container class. Type 2 shows keys 0 and 1 in a two-tile row, then keys 3-6 in a four-tile
     * row. Any other type shows one image row of keys 0-2 followed by three text rows.
     */
    private void addImageRows(int type, SparseArray<NewsItem> list, LinearLayout container) {
        if (type == 0) {
            for (int i = 0; i < 3; i++) {
                NewsItem itemOne = list.get(i * 3 + 0);
                NewsItem itemTwo = list.get(i * 3 + 1);
                NewsItem itemThree = list.get(i * 3 + 2);
                LinearLayout itemView = (LinearLayout) inflateLayout(R.layout.item_hot_word_image);
                bindImageItem((LinearLayout) itemView.findViewById(R.id.hot_word_layout_one), (ImageView)
                        itemView.findViewById(R.id.hot_word_image_one), (TextView)
                        itemView.findViewById(R.id.hot_word_title_one), itemOne);
                bindImageItem((LinearLayout) itemView.findViewById(R.id.hot_word_layout_two), (ImageView)
                        itemView.findViewById(R.id.hot_word_image_two), (TextView)
                        itemView.findViewById(R.id.hot_word_title_two), itemTwo);
                bindImageItem((LinearLayout) itemView.findViewById(R.id.hot_word_layout_three), (ImageView)
                        itemView.findViewById(R.id.hot_word_image_three), (TextView)
                        itemView.findViewById(R.id.hot_word_title_three), itemThree);
                container.addView(itemView);
            }
        } else if (type == 1) {
            for (int i = 0; i < 3; i++) {
                NewsItem itemOne = list.get(i * 3 + 0);
                NewsItem itemTwo = list.get(i * 3 + 1);
                NewsItem itemThree = list.get(i * 3 + 2);
                LinearLayout itemView = (LinearLayout) inflateLayout(R.layout.item_hot_word_image_one);
                // item_hot_word_image_one uses PercentRelativeLayout tiles; bindImageItem takes
                // any ViewGroup, so only the cast changes.
                bindImageItem((PercentRelativeLayout) itemView.findViewById(R.id.hot_word_layout_one), (ImageView)
                        itemView.findViewById(R.id.hot_word_image_one), (TextView)
                        itemView.findViewById(R.id.hot_word_title_one), itemOne);
                bindImageItem((PercentRelativeLayout) itemView.findViewById(R.id.hot_word_layout_two), (ImageView)
                        itemView.findViewById(R.id.hot_word_image_two), (TextView)
                        itemView.findViewById(R.id.hot_word_title_two), itemTwo);
                bindImageItem((PercentRelativeLayout) itemView.findViewById(R.id.hot_word_layout_three), (ImageView)
                        itemView.findViewById(R.id.hot_word_image_three), (TextView)
                        itemView.findViewById(R.id.hot_word_title_three), itemThree);
                container.addView(itemView);
            }
        } else if (type == 2) {
            for (int i = 0; i < 2; i++) {
                NewsItem itemOne = list.get(i * 3 + 0);
                NewsItem itemTwo = list.get(i * 3 + 1);
                if (i == 0) {
                    LinearLayout itemView = (LinearLayout) inflateLayout(R.layout.item_hot_word_image_two);
                    bindImageItem(
                            (RelativeLayout) itemView.findViewById(R.id.hot_word_layout_one), (ImageView)
                            itemView.findViewById(R.id.hot_word_image_one), (TextView)
                            itemView.findViewById(R.id.hot_word_title_one), itemOne);
                    bindImageItem(
                            (RelativeLayout) itemView.findViewById(R.id.hot_word_layout_two), (ImageView)
                            itemView.findViewById(R.id.hot_word_image_two), (TextView)
                            itemView.findViewById(R.id.hot_word_title_two), itemTwo);
                    container.addView(itemView);
                } else {
                    // With i equal to 1, i * 3 starts at key 3, so this row holds keys 3, 4, 5 and
                    // 6.
                    NewsItem itemThree = list.get(i * 3 + 2);
                    NewsItem itemFour = list.get(i * 3 + 3);
                    LinearLayout itemView = (LinearLayout) inflateLayout(R.layout.item_hot_word_image_three);
                    bindImageItem(
                            (RelativeLayout) itemView.findViewById(R.id.hot_word_layout_one), (ImageView)
                            itemView.findViewById(R.id.hot_word_image_one), (TextView)
                            itemView.findViewById(R.id.hot_word_title_one), itemOne);
                    bindImageItem(
                            (RelativeLayout) itemView.findViewById(R.id.hot_word_layout_two), (ImageView)
                            itemView.findViewById(R.id.hot_word_image_two), (TextView)
                            itemView.findViewById(R.id.hot_word_title_two), itemTwo);
                    bindImageItem(
                            (RelativeLayout) itemView.findViewById(R.id.hot_word_layout_three), (ImageView)
                            itemView.findViewById(R.id.hot_word_image_three), (TextView)
                            itemView.findViewById(R.id.hot_word_title_three), itemThree);
                    bindImageItem(
                            (RelativeLayout) itemView.findViewById(R.id.hot_word_layout_four), (ImageView)
                            itemView.findViewById(R.id.hot_word_image_four), (TextView)
                            itemView.findViewById(R.id.hot_word_title_four), itemFour);
                    container.addView(itemView);
                }
            }
        } else {
            for (int i = 0; i < 1; i++) {
                NewsItem itemOne = list.get(i * 3 + 0);
                NewsItem itemTwo = list.get(i * 3 + 1);
                NewsItem itemThree = list.get(i * 3 + 2);
                LinearLayout itemView = (LinearLayout) inflateLayout(R.layout.item_hot_word_image);
                bindImageItem((LinearLayout) itemView.findViewById(R.id.hot_word_layout_one), (ImageView)
                        itemView.findViewById(R.id.hot_word_image_one), (TextView)
                        itemView.findViewById(R.id.hot_word_title_one), itemOne);
                bindImageItem((LinearLayout) itemView.findViewById(R.id.hot_word_layout_two), (ImageView)
                        itemView.findViewById(R.id.hot_word_image_two), (TextView)
                        itemView.findViewById(R.id.hot_word_title_two), itemTwo);
                bindImageItem((LinearLayout) itemView.findViewById(R.id.hot_word_layout_three), (ImageView)
                        itemView.findViewById(R.id.hot_word_image_three), (TextView)
                        itemView.findViewById(R.id.hot_word_title_three), itemThree);
                container.addView(itemView);
            }
            int[] styleArray = randomStyleIndexes(7);
            // Steps by three, so text rows take keys 0-1, 3-4 and 6-7 and the first three style
            // pairs in order.
            for (int i = 0; i + 3 <= 9; i = i + 3) {
                NewsItem itemOne = list.get(i);
                NewsItem itemTwo = list.get(i + 1);
                LinearLayout itemView = (LinearLayout) inflateLayout(R.layout.item_hot_word_text);
                bindTextItem((RelativeLayout) itemView.findViewById(R.id.hot_word_layout_one), (TextView)
                        itemView.findViewById(R.id.hot_word_title_one), itemOne, 1, styleArray[i / 3 * 2]);
                bindTextItem((RelativeLayout) itemView.findViewById(R.id.hot_word_layout_two), (TextView)
                        itemView.findViewById(R.id.hot_word_title_two), itemTwo, 2, styleArray[i / 3 * 2 + 1]);
                container.addView(itemView);
            }
        }
    }

    /**
     * Returns ten items drawn without repeats, stored under new keys 0-9 in draw order. The source
     * is read with get(index) for index 0 to size-1, so it expects keys running from zero with no
     * gaps; a missing key yields a null item.
     */
    private SparseArray<NewsItem> pickRandomItems(SparseArray<NewsItem> list) {
        SparseArray<NewsItem> temp;
        // Fewer than ten words cannot fill the card (and the draw below would never end): they
        // count as no words, which shows the error row.
        if (list == null || list.size() < 10) {
            temp = null;
        } else {
            temp = new SparseArray<>();
            // One flag per source key marks the words already taken.
            boolean[] isRandom = new boolean[list.size()];
            // The retry below ends once an unused index comes up.
            for (int i = 0; i < 10; i++) {
                Random random = new Random();
                //随机产生一个下标
                int index = random.nextInt(list.size());
                //判断index是不是已经被选过
                while (isRandom[index]) {
                    //如果被选过就再重新生成一个
                    index = random.nextInt(list.size());
                }
                isRandom[index] = true;
                // Appending with rising keys 0-9 keeps the result ordered for the later get(i)
                // lookups.
                temp.append(i, list.get(index));
            }
        }
        return temp;
    }

    /**
     * Returns true only when the items at keys 0-8 are all read; the first unread item stops the
     * loop and makes the result false. Key 9 is never checked.
     */
    private boolean allItemsRead(SparseArray<NewsItem> list) {
        boolean isRead = false;
        for (int i = 0; i < 9; i++) {
            if (list.get(i).isRead()) {
                isRead = true;
            } else {
                isRead = false;
                break;
            }
        }
        return isRead;
    }

    /**
     * Inside SearchActivity the URL opens directly in SoloBrowserActivity. From any other context
     * it is sent as an ACTION_NEWS broadcast that carries the URL and title. Either way the word
     * is reported afterwards.
     */
    public void openLink(String url, String title, String icon) {
        if (context instanceof SearchActivity) {
            SoloBrowserActivity.start(context, 200, url, title, "GOOGLE_SUGGEST", title);
        } else {
            Intent intent = new Intent("ACTION_NEWS");
            intent.putExtra("EXTRA_ACTION_NEWS", 0);
            intent.putExtra("EXTRA_NEWS_URL", url);
            intent.putExtra("EXTRA_NEWS_TITLE", title);
            context.sendBroadcast(intent);
        }

        // 热词点击埋点
        reportHotWord(title, icon);
    }

    /**
     * Inflates with no parent, so the layout root's own layout_ attributes are dropped and addView
     * gives it default parameters. Its children keep their LinearLayout parameters, which
     * bindTextItem relies on.
     */
    private View inflateLayout(int id) {
        return inflater.inflate(id, null);
    }

    /**
     * Returns count + 1 style indexes grouped in pairs. Each pair holds 0 and one non-zero index
     * in random order, and the non-zero values never repeat across pairs. With six colours only
     * five non-zero values exist, so at most five pairs can be drawn; count 7 gives four pairs.
     */
    @SuppressLint("UseValueOf")
    private int[] randomStyleIndexes(int count) {

        int[] styleIndexes = new int[count + 1];
        int[] numArray = new int[2];
        boolean[] isRandom = new boolean[bgColors.length];

        for (int i = 0; i + 2 <= count + 1; i = i + 2) {
            // 从1到bgColors.length-1产生第一个数，0 位置需要单独处理
            Random random = new Random();
            // The redraw below ends because four pairs take at most four of the five non-zero
            // values, so an unused one always remains.
            int firstNum = random.nextInt(bgColors.length);

            // 判断第一个数是不是0，或者已经被选过
            while (firstNum == 0 || isRandom[firstNum]) {
                // 如果被选过就再重新生成一个
                firstNum = random.nextInt(bgColors.length);
            }
            isRandom[firstNum] = true;

            numArray[0] = firstNum;
            numArray[1] = 0;

            // index decides which tile of the pair gets the colour: firstNum 3 with index 1 gives
            // the pair 0, 3, and index 0 gives 3, 0.
            int index = new Random().nextInt(numArray.length);
            styleIndexes[i] = numArray[index];
            if (index == 0) {
                styleIndexes[i + 1] = numArray[index + 1];
            } else {
                styleIndexes[i + 1] = numArray[index - 1];
            }
        }

        return styleIndexes;
    }

    /**
     * Posts the word through the shared Volley queue with the title sent under both title and
     * keyword, and image added only when non-empty. Responses and errors are ignored, and any
     * exception while building or queuing the request is swallowed, so reporting never interrupts
     * opening the link.
     */
    private void reportHotWord(final String title, final String image) {
        // 热词点击埋点
        try {
            String reportUrl = "http://api1.vendor.example/analytics/search/hotword";
            StringRequest request = new StringRequest(Request.Method.POST, reportUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("title", title);
                    params.put("keyword", title);
                    if (!TextUtils.isEmpty(image)) {
                        params.put("image", image);
                    }
                    params.put("product", "solo_locker");
                    return params;
                }
            };
            VolleyManager.getInstance().getRequestQueue().add(request);
        } catch (Exception ignored) {
        }
    }
}
