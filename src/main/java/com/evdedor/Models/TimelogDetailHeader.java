/*
 * Header row of a timelog list, holding a month label, a timelog count and a total in seconds.
 * getType returns 0, which tells this row apart from TimelogDetailItem, which returns 1.
 */
package com.evdedor.Models;

public class TimelogDetailHeader extends TimelogDetail {
    private final String month;
    private final int totalTimelog;
    private final long seconds;

    public TimelogDetailHeader(String month, int totalTimelog, long seconds) {
        this.month = month;
        this.totalTimelog = totalTimelog;
        this.seconds = seconds;
    }

    public String getMonth() { return month; }
    public int getTotalTimelog() { return totalTimelog; }
    public long getSeconds() { return seconds; }

    @Override
    public int getType() { return 0; }
}
