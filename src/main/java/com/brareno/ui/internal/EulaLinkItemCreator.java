/*
 * Rebuilds an EulaLinkItem from a Parcel as three int resource ids, and makes typed arrays for
 * arrays of the item.
 */
package com.brareno.ui.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads an EulaLinkItem back in the order writeToParcel wrote it.
 */
class EulaLinkItemCreator implements Parcelable.Creator<EulaLinkItem> {

    @Override
    public EulaLinkItem createFromParcel(Parcel source) {
        // Read order must stay label, long label, url to match the writer.
        int labelRes = source.readInt();
        int longLabelRes = source.readInt();
        int urlRes = source.readInt();
        return new EulaLinkItem(labelRes, longLabelRes, urlRes);
    }

    @Override
    public EulaLinkItem[] newArray(int size) {
        return new EulaLinkItem[size];
    }
}
