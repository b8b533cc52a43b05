/*
 * An immutable pair of date strings fixed in the constructor; since there are no setters, a new
 * range is built to change either end.
 */
package com.w38s.models;

// a period of the balance history; "" leaves an end open
public class DateRange {
    private final String dateFrom;
    private final String dateTo;

    public DateRange(String dateFrom, String dateTo) {
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }
}
