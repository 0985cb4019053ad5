/*
 * Holds one postal address of a contact as strings: full address, type, street, locality, region,
 * postal code and country. It is Parcelable, so it can travel in Intents or Bundles. writeToParcel
 * writes the fields in exactly the order the private Parcel constructor reads them, so a field
 * added to one must go at the same position in the other. It has only getters, so it cannot change
 * after construction.
 */
package com.dranotia.qrcodereader.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactAddressModel implements Parcelable {
    private String formattedAddress;
    private String addressType;
    private String addressStreet;
    private String addressLocality;
    private String addressRegion;
    private String addressPostalCode;
    private String addressCountry;

    public static final Parcelable.Creator<ContactAddressModel> CREATOR = new Parcelable.Creator<ContactAddressModel>() {

        @Override
        public ContactAddressModel createFromParcel(Parcel source) {
            return new ContactAddressModel(source);
        }

        @Override
        public ContactAddressModel[] newArray(int size) {
            return new ContactAddressModel[size];
        }
    };

    /**
     * Reads the strings in the order they were written. Null fields survive the round trip, since
     * writeString and readString carry null.
     */
    private ContactAddressModel(Parcel in) {
        formattedAddress = in.readString();
        addressType = in.readString();
        addressStreet = in.readString();
        addressLocality = in.readString();
        addressRegion = in.readString();
        addressPostalCode = in.readString();
        addressCountry = in.readString();
    }

    /**
     * All arguments are positional strings in the same order as the parcel layout. Two swapped
     * arguments still compile, so callers must follow this order.
     */
    public ContactAddressModel(String formattedAddress, String addressType,
                               String addressStreet, String addressLocality, String addressRegion,
                               String addressPostalCode, String addressCountry) {
        this.formattedAddress = formattedAddress;
        this.addressType = addressType;
        this.addressStreet = addressStreet;
        this.addressLocality = addressLocality;
        this.addressRegion = addressRegion;
        this.addressPostalCode = addressPostalCode;
        this.addressCountry = addressCountry;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddressCountry() {
        return addressCountry;
    }

    public String getAddressLocality() {
        return addressLocality;
    }

    public String getAddressPostalCode() {
        return addressPostalCode;
    }

    public String getAddressRegion() {
        return addressRegion;
    }

    public String getAddressStreet() {
        return addressStreet;
    }

    public String getAddressType() {
        return addressType;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(formattedAddress);
        dest.writeString(addressType);
        dest.writeString(addressStreet);
        dest.writeString(addressLocality);
        dest.writeString(addressRegion);
        dest.writeString(addressPostalCode);
        dest.writeString(addressCountry);
    }
}
