/*
 * Holds one scan outcome: the barcode format it came from, the kind of content detected, the text,
 * a display form and the raw value, the scan time, and a history id. Unlike the other model
 * classes, it is not Parcelable and has no setters, so all values are fixed by the constructor.
 */
package app.model;

import java.util.Date;

public class ScanResult {
    public enum Category {
        CATEGORY_QR_CODE,
        CATEGORY_EAN_13,
        CATEGORY_EAN_8,
        CATEGORY_UPC_A,
        CATEGORY_CODE_39,
        CATEGORY_CODE_128,
    }

    public enum ContentType {
        CONTENT_URL,
        CONTENT_VCARD,
        CONTENT_MECARD,
        CONTENT_SMS,
        CONTENT_CALL,
        CONTENT_LOCATION,
        CONTENT_VEVENT,
        CONTENT_EMAIL,
        CONTENT_WIFI,
        CONTENT_TEXT
    }

    /**
     * The history row id; -1 for a result not yet saved.
     */
    private int id;
    private ContentType contentType;
    private Category category;
    private String text;
    private String displayValue;
    /**
     * The Date is stored and returned by reference, so a caller that mutates it also changes this
     * result's scan time.
     */
    private Date scanTime;
    private String rawValue;

    public ScanResult(int id, ContentType contentType, Category category, String text,
            String displayValue, Date scanTime, String rawValue) {
        this.id = id;
        this.contentType = contentType;
        this.category = category;
        this.text = text;
        this.displayValue = displayValue;
        this.scanTime = scanTime;
        this.rawValue = rawValue;
    }

    public Category getCategory() {
        return category;
    }

    public String getRawValue() {
        return rawValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public Date getScanTime() {
        return scanTime;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public ContentType getContentType() {
        return contentType;
    }
}
