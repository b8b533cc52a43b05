/*
 * Holds one notification as a mutable bean: title, message, an optional link, read, feedback and
 * admin flags, and a date.
 */
package com.w38s.models;

// a notification sent to the user
public class NotificationItem {
    private int id;
    private String title;
    private String message;
    /**
     * The link is kept as text and is never parsed here, so an empty or null value simply means
     * nothing to open.
     */
    private String link;
    /**
     * setAlreadyRead changes only this object; any stored or server-side read state has to be
     * updated separately.
     */
    private boolean alreadyRead;
    private boolean feedback;
    private boolean forAdmin;
    private String date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isAlreadyRead() {
        return alreadyRead;
    }

    public void setAlreadyRead(boolean alreadyRead) {
        this.alreadyRead = alreadyRead;
    }

    public void setFeedback(boolean feedback) {
        this.feedback = feedback;
    }

    public void setForAdmin(boolean forAdmin) {
        this.forAdmin = forAdmin;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
