/*
 * Backs a list menu in which each Item becomes a row with an icon and a label, coloured by whether
 * the item is selected. Sizes are derived once from the base width and height and applied when a
 * row is first inflated. Each tap reports the row's position through the IntCallback.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvirix.gadhadataluka.R;

import callbacks.IntCallback;

import models.Item;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
    private ArrayList<Item> menuItems = new ArrayList<>();

    private IntCallback itemClickListener;
    private Context context;

    private Resources resources;

    private int baseWidth;
    private int baseHeight;

    private int iconSize;
    private int verticalPadding;
    private int iconSpacing;
    private int textStartPadding;

    public MenuAdapter(ArrayList<Item> menuItems, Context context, int baseWidth, int baseHeight, IntCallback itemClickListener) {
        this.menuItems = menuItems;
        this.context = context;
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        this.itemClickListener = itemClickListener;
        resources = context.getResources();
        computeDimensions();
    }

    // Paddings and sizes as percentages of the given width and height
    private void computeDimensions() {
        // With a 1080 by 1920 base: verticalPadding 60, iconSpacing 16 (from 16.88), iconSize 67
        // (from 67.5) and textStartPadding 135.
        verticalPadding = (int) (baseHeight * 3.125 / 100);
        iconSpacing = (int) (baseWidth * 1.563 / 100);
        iconSize = (int) (baseWidth * 6.25 / 100);
        textStartPadding = (int) (baseWidth * 12.5 / 100);
    }

    private void initViews(View rowView, MenuViewHolder viewHolder) {
        viewHolder.layout = (FrameLayout) rowView.findViewById(R.id.layout_main);

        viewHolder.icon = rowView.findViewById(R.id.img_icon);
        // The icon box is twice iconSize wide and iconSpacing shorter than iconSize. With the
        // numbers above it is 134 by 51, with 83 pixels of start padding that narrow the space the
        // drawable is drawn in.
        viewHolder.icon.getLayoutParams().width = iconSize + iconSize;
        viewHolder.icon.getLayoutParams().height = iconSize - iconSpacing;
        viewHolder.icon.setPadding(iconSize + iconSpacing, 0, 0, 0);

        viewHolder.label = rowView.findViewById(R.id.txt_item);
        // The label's start padding of 135 + 67 = 202 in the same example places its text past the
        // icon area.
        viewHolder.label.setPadding(textStartPadding + iconSize, verticalPadding, iconSize, verticalPadding);
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int i) {
        return menuItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        MenuViewHolder viewHolder = new MenuViewHolder();
        // Sizes and padding are set only on freshly inflated rows. A reused convertView keeps
        // them, and its holder comes back from the view tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_menu, null);
            initViews(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MenuViewHolder) convertView.getTag();
        }

        Item item = menuItems.get(position);
        viewHolder.label.setText(item.getLabel());
        // getIcon() is passed to setImageResource, so it must be a drawable resource id.
        viewHolder.icon.setImageResource(item.getIcon());

        // Both branches set background, text colour and icon tint, so a recycled row never keeps
        // the look of an item that was selected earlier. SRC_ATOP tints only the drawn pixels of
        // the icon.
        if (item.isSelected()) {
            viewHolder.layout.setBackground(resources.getDrawable(R.drawable.menu_item_background));
            viewHolder.label.setTextColor(resources.getColor(R.color.colorMenuSelectedText));
            viewHolder.icon.setColorFilter(resources.getColor(R.color.colorMenuSelectedText), android.graphics.PorterDuff.Mode.SRC_ATOP);
        } else {
            viewHolder.layout.setBackgroundColor(resources.getColor(R.color.colorMenuBg));
            viewHolder.label.setTextColor(resources.getColor(R.color.colorMenuText));
            viewHolder.icon.setColorFilter(resources.getColor(R.color.colorMenuText), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }

        // The listener is set on every call and captures this position, so the callback receives
        // the index the row was last bound to.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onValue(position);
            }
        });
        return convertView;
    }

    private class MenuViewHolder {
        FrameLayout layout;
        private ImageView icon;
        private TextView label;
    }
}
