/*
 * Base type for timelog list rows; each subclass reports which kind of row it is through getType.
 */
package com.evdedor.Models;

public abstract class TimelogDetail {
    public abstract int getType();
}
