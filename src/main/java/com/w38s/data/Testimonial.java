/*
 * Holds one review as a plain mutable bean with a setter for every field. Unlike Transaction it
 * does not implement Serializable, so it cannot travel as a Serializable extra the way an order
 * does.
 */
package com.w38s.data;

// the user's review of a transaction
public class Testimonial {
    private int id;
    private String name;
    private String phone;
    private boolean published;
    private String message;
    /**
     * The numeric timestamp and the date text are set separately, and nothing here derives one
     * from the other.
     */
    private int timestamp;
    private String date;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
