package com.bralevex.tcbox.data;

import java.util.List;

/**
 * A run of elements whose first item sits at index start of a longer sequence. end is the last
 * index the window covers.
 */
public final class Window<E> {

    public final int start;
    public final int end;
    public final List<E> data;

    public Window(int start, int end, List data) {
        this.start = start;
        this.end = end;
        this.data = data;
    }


    /**
     * Check whether the supplied window contains the whole specified range.
     * @param startIndex zero based, inclusive
     * @param endIndex zero based, inclusive
     * @return true if it contains the whole specified range
     */
    public boolean contains(int startIndex, int endIndex) {

        // The whole queried range must lie inside [start, end], e.g. window 10..19 with query
        // 5..12 returns false.
        if (start > startIndex || end < endIndex)
            return false;

        // With start 10 and five items, startIndex 16 is rejected but 15 still passes.
        if (start + data.size() < startIndex)
            return false;

        return true;
    }

    /**
     * Compares bounds only and does not override Object.equals.
     */
    public boolean equals(int startIndex, int endIndex) {
        return this.start == startIndex && this.end == endIndex;
    }
}
