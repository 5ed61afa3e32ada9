/*
 * Shows a FAQ as an expandable list of numbered questions, each opening to its answer. initData
 * fills groups and childItems as parallel lists, so index i of one matches index i of the other,
 * and FaqListAdapter reads both to build the rows. The first group starts open and tinted, and the
 * expand listener keeps at most one group open. An extra question appears when the status bar tint
 * config reports translucent support. The first answer gains a setup row when any of four listed
 * packages is installed.
 */
package com.valrator.lockscreen.locker.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.StatusBarTinter;
import com.valrator.lockscreen.locker.ztui.NoteImageview;
import com.valrator.lockscreen.locker.ztui.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class FAQActivity extends BaseLockActivity2 implements
        PinnedHeaderExpandableListView.HeaderUpdateListener {

    private PinnedHeaderExpandableListView listView;
    private FaqListAdapter adapter;
    /**
     * Question titles in display order. They are built once in initData and never changed, which
     * lets the adapter report stable ids equal to positions.
     */
    private ArrayList<GroupItem> groups;
    /**
     * One list per group, in the same order as groups. Entries are string resource ids, except for
     * the 0 placeholder that initData may add.
     */
    private ArrayList<List<Integer>> childItems;
    private Resources resources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        listView = (PinnedHeaderExpandableListView) findViewById(R.id.faq_expandablelist);
        resources = getResources();
        initData();
        adapter = new FaqListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnHeaderUpdateListener(this);
        // Group 0 opens at start. This call comes before setOnGroupExpandListener, so the first
        // expansion does not go through the collapse loop.
        listView.expandGroup(0, false);
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every other group, so expanding group 3 while group 0 is open leaves
                // only group 3 open.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        listView.collapseGroup(i);
                    }
                }

            }
        });
    }

    /**
     * Builds titles and answers in matching order: clean, notification, message, samsung,
     * need_password, then the optional hidden-notification question, with the music question last.
     * With translucent support there are seven groups, without it six. Adding or moving a group
     * here needs the same change in childItems and in the adapter's position checks.
     */
    private void initData() {
        StatusBarTinter tinter = new StatusBarTinter(this);
        boolean showOtherFaq = tinter.getTintConfig().isTranslucentSupported();
        groups = new ArrayList<GroupItem>();
        GroupItem clean = new GroupItem();
        clean.titleResId = R.string.faq_clean_question;
        groups.add(clean);
        GroupItem notification = new GroupItem();
        notification.titleResId = R.string.faq_notification_question;
        groups.add(notification);
        GroupItem message = new GroupItem();
        message.titleResId = R.string.faq_message_question;
        groups.add(message);
        GroupItem samsung = new GroupItem();
        samsung.titleResId = R.string.faq_samsung_question;
        groups.add(samsung);
        GroupItem need_password = new GroupItem();
        need_password.titleResId = R.string.need_password;
        groups.add(need_password);
        // The music question is added in both branches, so only the hidden-notification question
        // depends on showOtherFaq.
        if (showOtherFaq) {
            GroupItem hideBlueNoti = new GroupItem();
            hideBlueNoti.titleResId = R.string.faq_hide_blue_notification_question;
            groups.add(hideBlueNoti);
            GroupItem music = new GroupItem();
            music.titleResId = R.string.faq_music_explain_question;
            groups.add(music);
        } else {
            GroupItem music = new GroupItem();
            music.titleResId = R.string.faq_music_explain_question;
            groups.add(music);
        }
        childItems = new ArrayList<List<Integer>>();
        List<Integer> cleanChild = new ArrayList<Integer>();
        cleanChild.add(R.string.faq_clean_answer);
        cleanChild.add(R.string.faq_clean_app);
        // If any of these packages is installed, a third child 0 is appended and clean has three
        // children instead of two. That entry is never looked up as a string, because getChildView
        // draws group 0 child 2 from the set-now layout.
        if (LockerUtils.hasPackage(this, "cn.com.opda.android.clearmaster") ||
                LockerUtils.hasPackage(this, "com.qihoo.security") ||
                LockerUtils.hasPackage(this, "com.cleanmaster.mguard") ||
                LockerUtils.hasPackage(this, "com.dianxinos.optimizer.duplay")) {
            cleanChild.add(0);
        }
        childItems.add(cleanChild);
        List<Integer> notificationChild = new ArrayList<Integer>();
        notificationChild.add(R.string.faq_notification_answer);
        childItems.add(notificationChild);
        List<Integer> messageChild = new ArrayList<Integer>();
        messageChild.add(R.string.faq_message_answer);
        childItems.add(messageChild);
        List<Integer> samsungChild = new ArrayList<Integer>();
        samsungChild.add(R.string.faq_samsung_answer);
        childItems.add(samsungChild);
        List<Integer> nochild = new ArrayList<Integer>();
        nochild.add(R.string.need_password_explain);
        childItems.add(nochild);
        // Mirrors the group branch above so the hidden-notification answer lands at the same index
        // as its question.
        if (showOtherFaq) {
            List<Integer> hideBlueNotiChild = new ArrayList<Integer>();
            hideBlueNotiChild.add(R.string.faq_hide_blue_notification_answer);
            childItems.add(hideBlueNotiChild);
            List<Integer> musicChild = new ArrayList<Integer>();
            musicChild.add(R.string.faq_music_explain_answer);
            childItems.add(musicChild);
        } else {
            List<Integer> musicChild = new ArrayList<Integer>();
            musicChild.add(R.string.faq_music_explain_answer);
            childItems.add(musicChild);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.faq, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.menu_youtube) {
            // The youtube item opens a video through LockerUtils. Every item, this one included,
            // is still passed to the superclass.
            LockerUtils.openYoutubeVideo(this);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds only the title string resource shown for a group.
     */
    private class GroupItem {
        public int titleResId;
    }

    /**
     * Caches the three views of a group row. It is stored as the row's tag so recycled rows skip
     * findViewById.
     */
    private class GroupViewHolder {
        TextView titleView;
        NoteImageview numberView;
        ImageView arrowView;
    }

    class FaqListAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;

        public FaqListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Indexes childItems by the same position as groups, so the two lists must stay the
            // same length.
            return childItems.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childItems.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are the positions themselves. hasStableIds can return true because initData
            // never changes the lists afterwards.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            // A row is inflated and its views cached only when no recycled view is given.
            // Otherwise the holder is taken from the tag.
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = inflater.inflate(R.layout.faq_list_item_group, parent, false);
                holder.numberView = (NoteImageview) convertView
                        .findViewById(R.id.faq_item_group_num_tv);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.faq_item_group_title_tv);
                holder.arrowView = (ImageView) convertView
                        .findViewById(R.id.faq_item_group_row);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            GroupItem item = groups.get(groupPosition);

            holder.titleView
                    .setText(resources.getString(item.titleResId));
            // Numbers are one-based, so group 0 shows "1".
            holder.numberView.setNoteNumber(String.valueOf(groupPosition + 1));
            // Colors are set on every bind, not only for group 0, so a recycled row that once held
            // group 0 does not keep its tint.
            if (groupPosition == 0) {
                holder.numberView.setmNoteColor(getResources().getColor(R.color.faq_question));
                holder.titleView
                        .setTextColor(resources.getColor(R.color.faq_question));
            } else {
                holder.numberView.setmNoteColor(getResources().getColor(R.color.faq_child_text_bg));
                holder.titleView
                        .setTextColor(resources.getColor(android.R.color.black));
            }
            // The arrow follows the expanded state on each bind: down_arrows when open, up_arrows
            // when closed.
            if (isExpanded) {
                holder.arrowView.setImageResource(R.drawable.down_arrows);
            } else {
                holder.arrowView.setImageResource(R.drawable.up_arrows);
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            View view;
            // Group 0 child 2 exists only when initData added the placeholder. It shows a set-now
            // row whose click opens the cleaner dialog unless the activity is finishing. Child
            // views are inflated fresh each time, and convertView is not reused.
            if (groupPosition == 0 && childPosition == 2) {
                view = inflater.inflate(R.layout.faq_list_item_child_set, parent, false);
                View setNow = view.findViewById(R.id.set_now);
                setNow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!isFinishing()) {
                            LockerUtils.showCleanerDialog(FAQActivity.this);
                        }
                    }
                });
            } else {
                view = inflater.inflate(R.layout.faq_list_item_child, parent, false);
                final TextView childTextView = (TextView) view
                        .findViewById(R.id.item_child_tv);
                // Every other child's entry is a string resource id, resolved here.
                childTextView.setText(resources.getString(childItems.get(groupPosition).get(childPosition)));
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Returns null and updateHeader does nothing, so these HeaderUpdateListener hooks supply no
     * header view.
     */
    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public void updateHeader(View headerView, int firstVisibleGroupPos) {
    }
}
