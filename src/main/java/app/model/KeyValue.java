/*
 * A second Parcelable key and value string pair, built the same way as Attribute. The public
 * constructor stores both strings as given. writeToParcel emits key then value, and CREATOR hands
 * the Parcel to the private constructor, which reads them back in that order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyValue implements Parcelable {
    public static final Parcelable.Creator<KeyValue> CREATOR = new Parcelable.Creator<KeyValue>() {
        @Override
        public KeyValue createFromParcel(final Parcel parcel) {
            return new KeyValue(parcel);
        }

        @Override
        public KeyValue[] newArray(int size) {
            return new KeyValue[size];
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
        // Keep this order matched with the Parcel constructor, or the key and value swap on the
        // way back.
        parcel.writeString(key);
        parcel.writeString(value);
    }

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    private KeyValue(final Parcel parcel) {
        key = parcel.readString();
        value = parcel.readString();
    }
}
