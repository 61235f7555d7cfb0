/*
 * Holds three Android resource ids (a short label, an optional long label and a URL) and can
 * travel through a Parcel. A long label of -1 means none, and getTitleRes then falls back to the
 * short label.
 */
package com.brareno.ui.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.brareno.ui.widget.PPLabelLinkItem;

public class EulaLinkItem implements Parcelable, PPLabelLinkItem {
    /**
     * writeToParcel writes label, long label and URL in that order, so the creator must read them
     * back in the same order.
     */
    public static final Parcelable.Creator<EulaLinkItem> CREATOR = new EulaLinkItemCreator();

    private int mLabelRes;
    private int mLongLabelRes = -1;
    private int mUrlRes;

    public EulaLinkItem(int labelRes, int longLabelRes, int urlRes) {
        mLabelRes = labelRes;
        mLongLabelRes = longLabelRes;
        mUrlRes = urlRes;
    }

    public EulaLinkItem(int labelRes, int urlRes) {
        // Leaves the long label at -1. For example, new EulaLinkItem(a, u).getTitleRes() returns
        // a.
        this(labelRes, -1, urlRes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mLabelRes);
        dest.writeInt(mLongLabelRes);
        dest.writeInt(mUrlRes);
    }

    @Override
    public int getLabelRes() {
        return mLabelRes;
    }

    public int getTitleRes()
    {
        return mLongLabelRes != -1 ? mLongLabelRes : mLabelRes;
    }

    @Override
    public int getUrlRes() {
        return mUrlRes;
    }
}
