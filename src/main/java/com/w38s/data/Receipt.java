/*
 * Holds one transaction receipt: a date, a title, a subtitle, a body of label and value rows, sn
 * with its own label, and a footer. It is Serializable, so it can be passed as extra data.
 */
package com.w38s.data;

import java.io.Serializable;
import java.util.ArrayList;

// a transaction's receipt, printed or shared
public class Receipt implements Serializable {
    private String date;
    private String title;
    private String subtitle;
    /**
     * Rows have the shape ReceiptItemAdapter takes, with element 0 as the label and element 1 as
     * the value. ArrayList and String[] are both serializable, so the body travels with the
     * receipt.
     */
    private ArrayList<String[]> body;
    private String snLabel;
    private String sn;
    private String footer;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public ArrayList<String[]> getBody() {
        return body;
    }

    public void setBody(ArrayList<String[]> body) {
        this.body = body;
    }

    public String getSnLabel() {
        return snLabel;
    }

    public void setSnLabel(String snLabel) {
        this.snLabel = snLabel;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }
}
