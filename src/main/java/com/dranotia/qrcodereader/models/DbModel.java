/*
 * A history row as loaded from the database. It holds a ContentType for the kind of payload and a
 * ContentCategory for the barcode format. It also holds a title, a description, a timestamp and
 * the raw content. It cannot change after construction and is not Parcelable. HistoryFragment's
 * search lowercases getContent, so content is expected to be non-null.
 */
package com.dranotia.qrcodereader.models;

import java.util.Date;

public class DbModel {
    public enum ContentType {
        CONTENT_URL, CONTENT_VCARD, CONTENT_MECARD, CONTENT_SMS, CONTENT_CALL,
        CONTENT_LOCATION, CONTENT_VEVENT, CONTENT_EMAIL, CONTENT_WIFI, CONTENT_TEXT
    }

    public enum ContentCategory {
        CATEGORY_QR_CODE, CATEGORY_EAN_13, CATEGORY_EAN_8, CATEGORY_UPC_A, CATEGORY_CODE_39,
        CATEGORY_CODE_128
    }

    private int rowId;
    private ContentType type;
    private ContentCategory category;
    private String title;
    private String contentDescription;
    /**
     * getDate returns this same Date reference, so a caller that changes it changes the model too.
     */
    private Date date;
    private String content;

    public DbModel(int rowId, ContentType type, ContentCategory category, String title, String contentDescription,
                   Date date, String content) {
        this.rowId = rowId;
        this.type = type;
        this.category = category;
        this.title = title;
        this.contentDescription = contentDescription;
        this.date = date;
        this.content = content;
    }

    public ContentCategory getCategory() {
        return category;
    }

    public String getContent() {
        return content;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public Date getDate() {
        return date;
    }

    public int getRowId() {
        return rowId;
    }

    public String getTitle() {
        return title;
    }

    public ContentType getType() {
        return type;
    }
}
