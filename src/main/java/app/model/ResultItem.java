/*
 * Describes one item by its kind (header, section, data or action), a title, an optional subtitle
 * and hint, an icon resource id and an action, and makes it Parcelable. Kind, title and action are
 * fixed at construction, while the subtitle, hint and icon id can be filled in later through
 * setters. Both enums are parceled by ordinal.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultItem implements Parcelable {
    public static final Parcelable.Creator<ResultItem> CREATOR = new Parcelable.Creator<ResultItem>() {
        @Override
        public ResultItem createFromParcel(final Parcel parcel) {
            return new ResultItem(parcel);
        }

        @Override
        public ResultItem[] newArray(int size) {
            return new ResultItem[size];
        }
    };

    public enum ItemKind {
        HEADER,
        SECTION,
        DATA,
        ACTION
    }

    public enum ItemAction {
        NONE,
        OPEN_URL,
        ADD_TO_CONTACTS,
        ADD_TO_CALENDAR,
        SEARCH_IN_BROWSER,
        COPY_TO_CLIPBOARD,
        CALL,
        CALL_SMS,
        SMS,
        EMAIL,
        COPY_SSID,
        COPY_PASSWORD,
        SHOW_ON_MAP,
        SHARE
    }

    private ItemKind kind;
    private String title;
    private String subtitle;
    private String hint;
    private int iconResId;
    private ItemAction action;

    public ItemAction getAction() {
        return action;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public ItemKind getKind() {
        return kind;
    }

    public String getHint() {
        return hint;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, int flags) {
        // Ordinals tie parceled data to the current enum order, so inserting or reordering a
        // constant changes what existing parcels decode to. Kind and action must be non-null here,
        // because ordinal() is called on them.
        parcel.writeInt(kind.ordinal());
        parcel.writeString(title);
        parcel.writeString(subtitle);
        parcel.writeString(hint);
        parcel.writeInt(iconResId);
        parcel.writeInt(action.ordinal());
    }

    /**
     * Subtitle, hint and iconResId stay unset here and are filled through the setters; iconResId
     * defaults to 0.
     */
    public ResultItem(ItemKind kind, String title, ItemAction action) {
        this.kind = kind;
        this.title = title;
        this.action = action;
    }

    private ResultItem(final Parcel parcel) {
        // values()[i] turns a stored ordinal back into its constant. For example, 8 decodes as
        // ItemAction.SMS. An index outside the array throws ArrayIndexOutOfBoundsException.
        kind = ItemKind.values()[parcel.readInt()];
        title = parcel.readString();
        subtitle = parcel.readString();
        hint = parcel.readString();
        iconResId = parcel.readInt();
        action = ItemAction.values()[parcel.readInt()];
    }
}
