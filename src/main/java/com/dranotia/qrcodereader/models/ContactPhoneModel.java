/*
 * One contact phone number with its type label. It cannot change after construction and is
 * Parcelable so it can travel inside Bundles.
 */
package com.dranotia.qrcodereader.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactPhoneModel implements Parcelable {
    private String phoneType;
    private String phoneNumber;

    public static final Parcelable.Creator<ContactPhoneModel> CREATOR = new Parcelable.Creator<ContactPhoneModel>() {

        @Override
        public ContactPhoneModel createFromParcel(Parcel source) {
            return new ContactPhoneModel(source);
        }

        @Override
        public ContactPhoneModel[] newArray(int size) {
            return new ContactPhoneModel[size];
        }
    };

    /**
     * Reads phoneType, then phoneNumber, matching writeToParcel. Both are strings, so a mismatched
     * order would swap the values silently instead of failing.
     */
    private ContactPhoneModel(Parcel in) {
        phoneType = in.readString();
        phoneNumber = in.readString();
    }

    public ContactPhoneModel(String phoneType, String phoneNumber) {
        this.phoneType = phoneType;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneType() {
        return phoneType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phoneType);
        dest.writeString(phoneNumber);
    }
}
