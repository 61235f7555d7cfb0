// Part of the cafe SDK replacement (see Glink): where the cafe opens, a tab and optionally a menu
// or an article (-1 when not set).
package com.naver.glink.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.glink.android.sdk.ui.TabsFragment;

public class StartTo implements Parcelable {
    public final TabsFragment.Tab.Type tabType;
    public final int menuId;
    public final int articleId;

    public StartTo(TabsFragment.Tab.Type tabType, int menuId, int articleId) {
        this.tabType = tabType;
        this.menuId = menuId;
        this.articleId = articleId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tabType.name());
        dest.writeInt(menuId);
        dest.writeInt(articleId);
    }

    public static final Creator<StartTo> CREATOR = new Creator<StartTo>() {
        @Override
        public StartTo createFromParcel(Parcel in) {
            return new StartTo(TabsFragment.Tab.Type.valueOf(in.readString()), in.readInt(), in.readInt());
        }

        @Override
        public StartTo[] newArray(int size) {
            return new StartTo[size];
        }
    };
}
