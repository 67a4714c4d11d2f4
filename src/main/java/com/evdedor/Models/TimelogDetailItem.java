/*
 * Timelog list row that wraps a single ParcelableTimelogDetail. It reports type 1, against the
 * header row's 0, so a list can tell the two kinds of row apart.
 */
package com.evdedor.Models;

import app.detail.ParcelableTimelogDetail;

public class TimelogDetailItem extends TimelogDetail {
    private final ParcelableTimelogDetail parcelableTimelogDetailArrayList;

    public TimelogDetailItem(ParcelableTimelogDetail parcelableTimelogDetailArrayList) {
        this.parcelableTimelogDetailArrayList = parcelableTimelogDetailArrayList;
    }

    public ParcelableTimelogDetail getParcelableTimelogDetailArrayList() { return parcelableTimelogDetailArrayList; }

    @Override
    public int getType() { return 1; }
}
