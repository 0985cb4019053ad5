/*
 * Carries contact fields as one Parcelable bundle: names, addresses, birthday, emails,
 * organization, phones, job title, URL and note. The public constructor stores whatever it is
 * given, including the list references themselves. writeToParcel flattens the fields in
 * declaration order, and the three lists are written as typed lists whose elements parcel
 * themselves through their own CREATOR. The Parcel constructor rebuilds the fields in exactly that
 * order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dranotia.qrcodereader.models.ContactAddressModel;

import java.util.ArrayList;
import java.util.List;

public class ResultDetails implements Parcelable {
    public static final Parcelable.Creator<ResultDetails> CREATOR = new Parcelable.Creator<ResultDetails>() {
        @Override
        public ResultDetails createFromParcel(final Parcel parcel) {
            return new ResultDetails(parcel);
        }

        @Override
        public ResultDetails[] newArray(int size) {
            return new ResultDetails[size];
        }
    };

    private String displayName;
    private String firstName;
    private String lastName;
    private List<ContactAddressModel> addresses;
    private long birthday;
    private List<KeyValue> emails;
    private String organization;
    private List<Attribute> phones;
    private String jobTitle;
    private String url;
    private String note;

    /**
     * Returns the stored list itself rather than a copy, so changes made through it show up in
     * this object and in any later parceling.
     */
    public List<ContactAddressModel> getAddresses() {
        return addresses;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<KeyValue> getEmails() {
        return emails;
    }

    public String getNote() {
        return note;
    }

    public String getOrganization() {
        return organization;
    }

    public List<Attribute> getPhones() {
        return phones;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, int flags) {
        parcel.writeString(displayName);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        // writeTypedList writes a count and then each element. A null list is written as a count
        // of -1.
        parcel.writeTypedList(addresses);
        // The birthday long sits between the addresses and emails in the stream, and the read side
        // must keep that same slot.
        parcel.writeLong(birthday);
        parcel.writeTypedList(emails);
        parcel.writeString(organization);
        parcel.writeTypedList(phones);
        parcel.writeString(jobTitle);
        parcel.writeString(url);
        parcel.writeString(note);
    }

    public ResultDetails(String displayName, String firstName, String lastName, List<ContactAddressModel> addresses,
            long birthday, List<KeyValue> emails, String organization, List<Attribute> phones, String jobTitle,
            String url, String note) {
        this.displayName = displayName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.addresses = addresses;
        this.birthday = birthday;
        this.emails = emails;
        this.organization = organization;
        this.phones = phones;
        this.jobTitle = jobTitle;
        this.url = url;
        this.note = note;
    }

    private ResultDetails(final Parcel parcel) {
        displayName = parcel.readString();
        firstName = parcel.readString();
        lastName = parcel.readString();
        // A fresh list is needed because readTypedList fills a list supplied by the caller. With a
        // count of -1 it adds nothing, so a list that was null when written comes back empty
        // rather than null.
        addresses = new ArrayList<>();
        parcel.readTypedList(addresses, ContactAddressModel.CREATOR);
        birthday = parcel.readLong();
        emails = new ArrayList<>();
        parcel.readTypedList(emails, KeyValue.CREATOR);
        organization = parcel.readString();
        phones = new ArrayList<>();
        parcel.readTypedList(phones, Attribute.CREATOR);
        jobTitle = parcel.readString();
        url = parcel.readString();
        note = parcel.readString();
    }
}
