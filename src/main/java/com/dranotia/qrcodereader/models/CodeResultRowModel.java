/*
 * One row of a decoded code's result screen. It holds a RowType for the row's layout role, up to
 * three texts, an icon resource and the ActionType a tap triggers. Only rowType, mainText and
 * actionType are set by the public constructor; the other fields stay null or 0 until their
 * setters run. Rows are Parcelable, and writeToParcel and the private Parcel constructor must
 * handle the same six fields in the same order.
 */
package com.dranotia.qrcodereader.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CodeResultRowModel implements Parcelable {
    private RowType rowType;
    private String mainText;
    private String descriptionText;
    private String secondaryText;
    private int iconResId;
    private ActionType actionType;

    public static final Parcelable.Creator<CodeResultRowModel> CREATOR = new Parcelable.Creator<CodeResultRowModel>() {

        @Override
        public CodeResultRowModel createFromParcel(Parcel source) {
            return new CodeResultRowModel(source);
        }

        @Override
        public CodeResultRowModel[] newArray(int size) {
            return new CodeResultRowModel[size];
        }
    };

    private CodeResultRowModel(Parcel in) {
        // Enums travel as ordinals, so reordering or inserting constants in RowType or ActionType
        // changes how a parcel decodes. An out-of-range ordinal throws
        // ArrayIndexOutOfBoundsException.
        rowType = RowType.values()[in.readInt()];
        mainText = in.readString();
        descriptionText = in.readString();
        secondaryText = in.readString();
        iconResId = in.readInt();
        actionType = ActionType.values()[in.readInt()];
    }

    public CodeResultRowModel(RowType rowType, String mainText, ActionType actionType) {
        this.rowType = rowType;
        this.mainText = mainText;
        this.actionType = actionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getMainText() {
        return mainText;
    }

    public RowType getRowType() {
        return rowType;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // rowType and actionType must be non-null when writing, because ordinal() is called on
        // them.
        dest.writeInt(rowType.ordinal());
        dest.writeString(mainText);
        dest.writeString(descriptionText);
        dest.writeString(secondaryText);
        dest.writeInt(iconResId);
        dest.writeInt(actionType.ordinal());
    }

    public enum RowType {
        HEADER, SECTION, DATA, ACTION
    }

    public enum ActionType {
        /**
         * Declaration order is part of the parcel format, so new actions belong at the end.
         */
        NONE, OPEN_URL, ADD_TO_CONTACTS, ADD_TO_CALENDAR, SEARCH_IN_BROWSER,
        COPY_TO_CLIPBOARD, CALL, CALL_SMS, SMS, EMAIL, COPY_SSID, COPY_PASSWORD,
        SHOW_ON_MAP, SHARE
    }
}
