/*
 * Generic list adapter whose rows hold a logo, a label and an action icon, with filling each row
 * left to subclasses through bindHolder. getView creates or reuses a row, caches its child views
 * in an ItemViewHolder stored as the view's tag, calls bindHolder, and wires the action area to
 * report the row position to an OnItemActionListener. bindItemView, bindAppItem and hideLogo are
 * helpers a subclass can call from bindHolder.
 */
package com.valrator.lockscreen.locker.activity.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;

import java.util.ArrayList;

public class ListAdapter<E> extends BaseAdapter
{
    /**
     * setItems copies into this list rather than keeping the caller's list, and getItems returns
     * this same list.
     */
    private ArrayList<E> items = new ArrayList<>();
    private LayoutInflater inflater;
    private OnItemActionListener listener;

    public ListAdapter(Context context)
    {
        super();
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null argument makes addAll throw, which is why ListFragment.showData passes an empty list
     * instead. Do not pass the list from getItems: clear runs first, so nothing would be copied.
     */
    public void setItems(ArrayList<E> items)
    {
        if(this.items != null)
        {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public ArrayList<E> getItems()
    {
        return this.items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public E getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    /**
     * Called on every getView, for new and recycled rows alike; this base version leaves the row
     * as inflated or as last bound.
     */
    public void bindHolder(int position,ItemViewHolder holder)
    {

    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup)
    {
        ItemViewHolder holder;

        // Child views are looked up only when a new row is inflated, then kept in the tag for
        // reuse.
        if (view == null)
        {
            view = inflater.inflate(R.layout.app_list_item, null);

            holder = new ItemViewHolder();

            holder.logo = (ImageView) view.findViewById(R.id.app_logo);
            holder.label = (TextView) view.findViewById(R.id.app_name);
            holder.action = (ImageView) view.findViewById(R.id.app_action);
            holder.actionLayout = (LinearLayout) view.findViewById(R.id.app_action_layout);

            view.setTag(holder);
        } else
        {
            holder = (ItemViewHolder) view.getTag();
        }

        bindHolder(position,holder);

        // Set again on every bind so a recycled row reports its current position, not the one it
        // was created for.
        holder.actionLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(listener != null)
                {
                    listener.onAction(position);
                }
            }
        });

        return view;
    }

    /**
     * hideAction toggles only the action icon. An empty label or a null logo leaves the row's
     * current text or image, which on a recycled row belongs to the previous item.
     */
    public void bindItemView(ItemViewHolder holder,boolean hideAction,String label,Drawable logo)
    {
        if (hideAction)
        {
            holder.action.setVisibility(View.GONE);
        } else
        {
            holder.action.setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(label))
        {
            holder.label.setText(label);
        }

        if(logo != null)
        {
            holder.logo.setImageDrawable(logo);
        }
    }

    public void hideLogo(ItemViewHolder holder)
    {
        holder.logo.setVisibility(View.GONE);
    }

    /**
     * Unlike bindItemView, this sets the action icon to the delete drawable and leaves its
     * visibility as it was.
     */
    public void bindAppItem(ItemViewHolder holder,String label, Drawable logo)
    {
        if (!TextUtils.isEmpty(label))
        {
            holder.label.setText(label);
        }

        if (logo != null)
        {
            holder.logo.setImageDrawable(logo);
        }

        holder.action.setImageResource(R.drawable.delete_list);
    }

    public void setOnItemActionListener(OnItemActionListener listener)
    {
        this.listener = listener;
    }

    public interface OnItemActionListener
    {
        void onAction(int index);
    }

    public class ItemViewHolder
    {
        ImageView action;
        TextView label;
        ImageView logo;
        LinearLayout actionLayout;
    }
}
