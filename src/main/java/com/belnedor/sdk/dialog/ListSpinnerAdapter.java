/*
 * Turns a list of strings into dropdown rows, each with a label and a delete icon. The last item
 * is styled as a centered footer row without a delete icon. Label and delete clicks go to two
 * separately set ItemListener callbacks with the row position. Rows are recycled through a view
 * holder kept in each row's tag.
 */
package com.belnedor.sdk.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnedor.sdk.center.ResourceUtil;

import java.util.List;

public class ListSpinnerAdapter extends BaseAdapter {


    private Context context;
    /**
     * The adapter keeps the caller's list reference, so changes to that list appear after
     * notifyDataSetChanged.
     */
    private List<String> items;
    /**
     * Both listeners are called directly from the row click handlers, so each must be set before a
     * row can be clicked.
     */
    private ItemListener itemListener, deleteListener;

    public ListSpinnerAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder holder;

        View view;
        // A new row is inflated against parent without attaching, and its holder is stored in the
        // tag. Recycled rows take their holder back from that tag.
        if (convertView == null) {
            holder = new ItemHolder();
            view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(
                    context, "game_sdk_item_spinner_list"), parent, false);
            holder.label = (TextView) view.findViewById(ResourceUtil.getId(
                    context, "tv_name"));
            holder.deleteIcon = (ImageView) view.findViewById(ResourceUtil.getId(
                    context, "iv_delete"));

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemHolder) convertView.getTag();
        }
        // The last position gets centered 16 sp text and no delete icon. With 3 items, position 2
        // is the footer. Both branches set every style because a recycled view may still carry the
        // other style.
        if (position == items.size() - 1) {
            holder.label.setGravity(Gravity.CENTER);
            holder.label.setTextSize(16);
            holder.deleteIcon.setVisibility(View.GONE);
        } else {
            holder.label.setGravity(Gravity.CENTER_VERTICAL);
            holder.label.setTextSize(18);
            holder.deleteIcon.setVisibility(View.VISIBLE);

        }
        holder.label.setText(items.get(position));

        // Listeners are set again on every bind so that the captured position matches the row's
        // current item, not the one it was first created for.
        holder.label.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                itemListener.onItemClick(v, position);
            }
        });
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                deleteListener.onItemClick(v, position);
            }
        });
        return view;
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    private class ItemHolder {
        TextView label;
        ImageView deleteIcon;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setDeleteListener(ItemListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * One callback type serves both label and delete clicks, receiving the clicked child view and
     * the row position.
     */
    public interface ItemListener {
        public void onItemClick(View view, int position);
    }
}
