package com.bralevex.tcbox.data;

import com.google.common.base.Preconditions;

/**
 * An immutable closed range {@code [lower, upper]} of comparable values.
 */
public final class Range<T extends Comparable<? super T>> {
    private final T lower;
    private final T upper;

    /**
     * lower equal to upper is allowed.
     */
    public Range(T lower, T upper) {
        this.lower = Preconditions.checkNotNull(lower, "lower must not be null");
        this.upper = Preconditions.checkNotNull(upper, "upper must not be null");
        if (lower.compareTo(upper) > 0) {
            throw new IllegalArgumentException("lower must be less than or equal to upper");
        }
    }

    /**
     * Returns the lower bound of this range.
     */
    public T getLower() {
        return lower;
    }

    /**
     * Returns the upper bound of this range.
     */
    public T getUpper() {
        return upper;
    }

    /**
     * Returns true if the range is empty. A range is empty if the upper and lower bounds are equal.
     */
    public boolean isEmpty() {
        // Uses equals, not compareTo, so with BigDecimal, 1.0 and 1.00 make a range that is not
        // empty. An empty range still contains its single value.
        return lower.equals(upper);
    }

    /**
     * Returns true if this range encloses the given value.
     *
     * @param value the value to test
     */
    public boolean contains(T value) {
        // Both bounds are inclusive, so [1, 5] contains 1 and 5. A null value throws
        // NullPointerException.
        Preconditions.checkNotNull(value, "value must not be null");
        boolean lowerContained = value.compareTo(lower) >= 0;
        boolean upperContained = value.compareTo(upper) <= 0;
        return lowerContained && upperContained;
    }
}
