/*
 * Pairs a fixed name with a length that can be changed later through setLength.
 */
package com.evdedor.Models;

public class GenericClass {
    private final String name;
    private int length;

    public GenericClass(String name, int length) {
        this.name = name;
        this.length = length;
    }

    public String getName() { return name; }
    public int getLength() { return length; }
    public void setLength(int length) { this.length = length; }
}
