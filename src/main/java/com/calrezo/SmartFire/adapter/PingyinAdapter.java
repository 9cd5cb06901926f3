/*
 * The constructor passes every item's name through firstLetter, files the item under that key in a
 * KeyMapList, sorts the keys, then attaches itself to the list view. Every group and child lookup
 * goes through KeyMapList, mapping a group index to its key and the key to its items. Rows keep
 * their ViewHolder in the view tag, so a recycled row only gets a new item and another show call.
 */
package com.calrezo.SmartFire.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups a list under the first letter of each item's name (the pinyin initial for a Chinese
 * character), A to Z and then "#" for any other start, and shows it in an ExpandableListView:
 * a letter header per group and one itemLayoutRes row per item, filled by the ViewHolder that
 * getViewHolder gives. The adapter sets itself on the list; a tap on a row goes to onItemClick.
 */
public abstract class PingyinAdapter<T> extends BaseExpandableListAdapter {

    private final ExpandableListView listView;
    private final int itemLayoutRes;
    private final KeyMapList<T> keyMapList = new KeyMapList<>();

    public PingyinAdapter(ExpandableListView listView, List<T> data, int itemLayoutRes) {
        this.listView = listView;
        this.itemLayoutRes = itemLayoutRes;
        // getItemName is called from the superclass constructor, so a subclass implementation
        // cannot rely on its own fields being set yet.
        for (T t : data) {
            keyMapList.add(firstLetter(getItemName(t)), t);
        }
        // Sorting reorders only the keys, giving A to Z then "#"; items inside a group keep their
        // input order.
        keyMapList.sort();
        listView.setAdapter(this);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the tap, so tapping a header never collapses or expands
                // its group; groups open through expandGroup.
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The position passed on is the index within the group: the second item under "B"
                // arrives as 1, not as a flat list index.
                onItemClick(getChild(groupPosition, childPosition), v, childPosition);
                return true;
            }
        });
    }

    public abstract String getItemName(T t);

    public abstract ViewHolder getViewHolder(T t);

    public abstract void onItemClick(T t, View view, int position);

    /** Opens every group. */
    public void expandGroup() {
        for (int i = 0; i < getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    public KeyMapList<T> getKeyMapList() {
        return keyMapList;
    }

    /**
     * For 张 the first pinyin reading starts with 'z', giving "Z"; "apple" has no pinyin reading,
     * so 'a' becomes "A". "3D" starts with a digit and gets "#", and null or blank gets "#" at
     * once. A character with several readings uses only the first.
     */
    static String firstLetter(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "#";
        }
        char c = name.trim().charAt(0);
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyin != null && pinyin.length > 0 && !pinyin[0].isEmpty()) {
            c = pinyin[0].charAt(0);
        }
        // Upper-casing comes before the range test, so lowercase Latin letters qualify, while
        // accented or other non-ASCII letters fall outside A to Z and go to "#".
        c = Character.toUpperCase(c);
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    @Override
    public int getGroupCount() {
        return keyMapList.types.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return keyMapList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return keyMapList.types.get(groupPosition);
    }

    @Override
    public T getChild(int groupPosition, int childPosition) {
        return keyMapList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        // 8 dp in pixels: at density 2 this is 16, giving left 32, top and bottom 8, right 16.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, parent.getResources().getDisplayMetrics());
        header.setPadding(padding * 2, padding / 2, padding, padding / 2);
        header.setBackgroundColor(Color.parseColor("#E1E4E8"));
        header.setTextColor(Color.parseColor("#1B1B1B"));
        header.setText(String.valueOf(getGroup(groupPosition)));
        return header;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        T item = getChild(groupPosition, childPosition);
        ViewHolder holder;
        // A recycled row carries its holder in the tag; only item is swapped, so getHolder's view
        // lookups run once per inflated row.
        if (convertView != null && convertView.getTag() instanceof PingyinAdapter.ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
            holder.item = item;
        } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
            // getViewHolder builds a holder for this item and getHolder binds it to the new views;
            // the holder getHolder returns is what gets stored.
            holder = getViewHolder(item).getHolder(convertView);
            convertView.setTag(holder);
        }
        holder.show();
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for taps to reach the child click listener set in the
        // constructor.
        return true;
    }

    /** Holds one row's views and the item it shows. */
    public abstract class ViewHolder {
        /**
         * Replaced when a row is recycled, so show must read item on every call rather than keep
         * the constructor's value.
         */
        public T item;

        public ViewHolder(T item) {
            this.item = item;
        }

        /** Looks up the row's views; returns this holder. */
        public abstract ViewHolder getHolder(View view);

        /** Shows item in the row. */
        public abstract void show();
    }

    /** The group keys in order (types) and the items under each. */
    public static class KeyMapList<T> {
        private final List<Object> types = new ArrayList<>();
        private final Map<Object, List<T>> map = new HashMap<>();

        public List<Object> getTypes() {
            return types;
        }

        void add(String key, T t) {
            // The first item for a key creates its list and appends the key to types, so add
            // records each key in types once.
            List<T> list = map.get(key);
            if (list == null) {
                list = new ArrayList<>();
                map.put(key, list);
                types.add(key);
            }
            list.add(t);
        }

        List<T> get(int group) {
            return map.get(types.get(group));
        }

        /** A to Z, then "#". */
        void sort() {
            // "#" sorts after every letter and letters compare as strings: keys [Z, #, B] become
            // [B, Z, #].
            Collections.sort(types, (a, b) -> {
                boolean aOther = "#".equals(a);
                boolean bOther = "#".equals(b);
                if (aOther != bOther) {
                    return aOther ? 1 : -1;
                }
                return ((String) a).compareTo((String) b);
            });
        }
    }
}
