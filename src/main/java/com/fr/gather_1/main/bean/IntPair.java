/*
 * Holds two ints that have no setters. The no-arg constructor leaves both at 0.
 */
package com.fr.gather_1.main.bean;

public class IntPair {

    private int first;
    private int second;

    public IntPair() {
    }

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

}
