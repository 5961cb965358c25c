/*
 * Adapter for the city list that groups rows by first pinyin letter. getSectionForPosition maps a
 * row to the character code of its letter, and getPositionForSection scans for the first row with
 * that code. getView shows the letter header only on that first row. ExpandListSideBar uses
 * getPositionForSection to jump to a letter. The grouping is correct only if the list is sorted so
 * that each letter's rows sit together.
 */
package com.cydemex.client.activity.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cydemex.client.R;
import com.cydemex.client.bean.AreaInfo;

import java.util.List;

/**
 * 城市列表适配器。列表须已按拼音首字母排好序，每组首行显示字母标题。
 */
public class CityAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;
    private List<AreaInfo> mList;

    public CityAdapter(Context context, List<AreaInfo> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * 数据变化时刷新列表
     */
    public void updateListView(List<AreaInfo> list) {
        // Keeps the passed list itself, so a later change to that list shows up on the next
        // redraw.
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.city_item, parent, false);
            holder = new ViewHolder();
            holder.catalogLayout = convertView.findViewById(R.id.catalog_layout);
            holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            holder.name = (TextView) convertView.findViewById(R.id.contacts_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AreaInfo info = mList.get(position);
        // The section is a character code; for example, a city whose name starts with 北 gives 'B',
        // which is 66.
        int section = getSectionForPosition(position);
        // 该字母的第一行显示字母标题
        if (position == getPositionForSection(section)) {
            holder.catalogLayout.setVisibility(View.VISIBLE);
            // Casting the code back to char turns 66 into the header text "B".
            holder.catalog.setText(String.valueOf((char) section));
        } else {
            holder.catalogLayout.setVisibility(View.GONE);
        }
        holder.name.setText(info.ctname);
        return convertView;
    }

    /**
     * 某行城市的首字母（'#'或'A'-'Z'）
     */
    @Override
    public int getSectionForPosition(int position) {
        // Letters are computed again on every call and not cached, so each lookup runs the pinyin
        // conversion.
        return PinyinLetterHelper.getPinyinFirstLetter(mList.get(position).ctname).charAt(0);
    }

    /**
     * 首字母为section的第一行位置，没有时返回-1
     */
    @Override
    public int getPositionForSection(int section) {
        // A linear scan that returns the first match, which is the start of the letter's group in
        // a sorted list.
        for (int i = 0; i < getCount(); i++) {
            if (getSectionForPosition(i) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    static class ViewHolder {
        View catalogLayout;
        TextView catalog;
        TextView name;
    }
}
