/*
 * A key and value string pair that can be carried inside an Android Parcel, for example in an
 * Intent or Bundle. writeToParcel and the private Parcel constructor form a matched pair, and
 * CREATOR is what readTypedList and similar readers call to rebuild each instance.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Attribute implements Parcelable {
    public static final Parcelable.Creator<Attribute> CREATOR = new Parcelable.Creator<Attribute>() {
        @Override
        public Attribute createFromParcel(final Parcel parcel) {
            return new Attribute(parcel);
        }

        @Override
        public Attribute[] newArray(int size) {
            return new Attribute[size];
        }
    };

    private String key;
    private String value;

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, int flags) {
        // Key goes before value, and the Parcel constructor reads them back in this same order, so
        // the two sides must change together.
        parcel.writeString(key);
        parcel.writeString(value);
    }

    public Attribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    private Attribute(final Parcel parcel) {
        key = parcel.readString();
        value = parcel.readString();
    }
}
