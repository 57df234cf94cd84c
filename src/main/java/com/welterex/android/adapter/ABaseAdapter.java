package com.welterex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose rows all use one layout. A new row view gets its holder from getViewHolder and
 * keeps it in its tag; every bind then calls the holder's buildData.
 */
public abstract class ABaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    private int layoutId;
    protected List<T> list = new ArrayList<T>();

    public ABaseAdapter(Context context, int layoutId) {
        this.mContext = context;
        this.layoutId = layoutId;
    }

    /**
     * Replaces all items with a copy of the given list. A null list leaves the adapter empty.
     */
    public void addList(List<T> _list) {
        list = new ArrayList<T>();
        if (_list != null) {
            list.addAll(_list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        IViewHolder<T> holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            // createView scales the new view and lets the holder find its children.
            holder = getViewHolder(position);
            // Kept under the layout id, so a row whose root is tagged by the holder keeps its own tag.
            holder.createView(convertView);
            convertView.setTag(layoutId, holder);
        } else {
            holder = (IViewHolder<T>) convertView.getTag(layoutId);
        }
        holder.buildData(position, getItem(position));
        return convertView;
    }

    /**
     * Called once per new row view, with the position of the row it is first created for.
     */
    protected abstract IViewHolder<T> getViewHolder(int position);
}
