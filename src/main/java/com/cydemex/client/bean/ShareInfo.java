/*
 * Carries the four strings of a share (title, content, image URL and target URL) through a Parcel.
 * createFromParcel rebuilds the object with the four-argument constructor, reading in the order
 * writeToParcel wrote.
 */
package com.cydemex.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareInfo implements Parcelable{

    public String title;

    public String content;

    public String imgUrl;

    public String desUrl;

    public ShareInfo() {}

    public ShareInfo(String _title, String _content, String _imgUrl, String _desUrl) {
        title = _title;
        content = _content;
        imgUrl = _imgUrl;
        desUrl = _desUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(imgUrl);
        dest.writeString(desUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ShareInfo> CREATOR = new Parcelable.Creator<ShareInfo>(){

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }

        @Override
        public ShareInfo createFromParcel(Parcel source) {
            String _title = source.readString();
            String _content = source.readString();
            String _imgUrl = source.readString();
            String _desUrl = source.readString();
            return new ShareInfo(_title, _content, _imgUrl, _desUrl);
        }
    };
}
