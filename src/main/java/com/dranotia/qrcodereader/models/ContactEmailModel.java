/*
 * One contact email with its type label, fixed once built. It is Parcelable with a two-string
 * layout: emailType first, then email.
 */
package com.dranotia.qrcodereader.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactEmailModel implements Parcelable {
    private String emailType;
    private String email;

    public static final Parcelable.Creator<ContactEmailModel> CREATOR = new Parcelable.Creator<ContactEmailModel>() {

        @Override
        public ContactEmailModel createFromParcel(Parcel source) {
            return new ContactEmailModel(source);
        }

        @Override
        public ContactEmailModel[] newArray(int size) {
            return new ContactEmailModel[size];
        }
    };

    /**
     * The read order must match writeToParcel. Reversing it would silently swap the type and the
     * address, since both are strings.
     */
    private ContactEmailModel(Parcel in) {
        emailType = in.readString();
        email = in.readString();
    }

    public ContactEmailModel(String emailType, String email) {
        this.emailType = emailType;
        this.email = email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailType() {
        return emailType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(emailType);
        dest.writeString(email);
    }
}
