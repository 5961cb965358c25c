/*
 * Supplies one page of the emoji grid. The constructor takes the full ordered emoji list from
 * WCApplication.getFaceMap() and keeps the slice for its page. getCount always reports NUM + 1
 * cells, so every page has the same layout: face cells, blank cells once the faces run out, and
 * the delete key in the last cell.
 */
package com.cydemex.client.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cydemex.client.R;
import com.cydemex.client.WCApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板一页的适配器：WCApplication.NUM个表情格，最后一格（位置NUM）为删除键。
 * 超出表情总数的格子留空。
 */
public class FaceAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Holds at most NUM resource ids; it is shorter only on the last page.
     */
    private List<Integer> mFaceIds = new ArrayList<Integer>();

    public FaceAdapter(Context context, int page) {
        this.mContext = context;
        // getFaceMap() keeps the faces in order, so page p holds faces p*NUM .. p*NUM+NUM-1.
        List<Integer> all = new ArrayList<Integer>(WCApplication.getInst().getFaceMap().values());
        // Example: page 5 starts at 5 × 20 = 100 and, with 107 faces, holds faces 100 to 106 (7
        // ids), so cells 7 to 19 stay blank.
        int start = page * WCApplication.NUM;
        for (int i = start; i < start + WCApplication.NUM && i < all.size(); i++) {
            mFaceIds.add(all.get(i));
        }
    }

    @Override
    public int getCount() {
        // The extra cell at index NUM is the delete key, so a page has 21 cells whether or not it
        // is full.
        return WCApplication.NUM + 1;
    }

    @Override
    public Object getItem(int position) {
        // Blank cells and the delete cell return null, so click handlers must check for null
        // before using the result as a resource id.
        return position < mFaceIds.size() ? mFaceIds.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.face, parent, false);
        }
        ImageView faceIv = (ImageView) convertView.findViewById(R.id.face_iv);
        // The delete-key check comes first because position NUM is never below mFaceIds.size().
        if (position == WCApplication.NUM) {
            faceIv.setImageResource(R.drawable.emotion_del_selector);
        } else if (position < mFaceIds.size()) {
            faceIv.setImageResource(mFaceIds.get(position));
        } else {
            // Clears the image so that a recycled convertView does not keep showing a face from an
            // earlier cell.
            faceIv.setImageDrawable(null);
        }
        return convertView;
    }
}
