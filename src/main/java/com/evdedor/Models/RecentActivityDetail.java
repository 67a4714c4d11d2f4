/*
 * Immutable record of one recent activity: module, operation, name, info, three extra strings and
 * a created date. All of these are fixed at construction and read through getters. The eight
 * constructor arguments are all strings, so the compiler cannot catch two swapped positions, and
 * callers must keep to the declared order.
 */
package com.evdedor.Models;

public class RecentActivityDetail {
    private final String module, operation, name, info, extra1, extra2, extra3, createdDate;

    public RecentActivityDetail(String module, String operation, String name, String info, String extra1,
                                String extra2, String extra3, String createdDate) {
        this.module = module;
        this.operation = operation;
        this.name = name;
        this.info = info;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
        this.createdDate = createdDate;
    }

    public String getModule() { return module; }
    public String getOperation() { return operation; }
    public String getName() { return name; }
    public String getInfo() { return info; }
    public String getExtra1() { return extra1; }
    public String getExtra2() { return extra2; }
    public String getExtra3() { return extra3; }
    public String getCreatedDate() { return createdDate; }
}
