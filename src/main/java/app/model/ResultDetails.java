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

    private String title;
    private String subtitle;
    private String footer;
    private List<ContactAddressModel> actions;
    private long timestamp;
    private List<KeyValue> pairs;
    private String summary;
    private List<Attribute> items;
    private String url;
    private String phone;
    private String note;

    public List<ContactAddressModel> getActions() {
        return actions;
    }

    public String getTitle() {
        return title;
    }

    public List<KeyValue> getPairs() {
        return pairs;
    }

    public String getNote() {
        return note;
    }

    public String getSummary() {
        return summary;
    }

    public List<Attribute> getItems() {
        return items;
    }

    public String getUrl() {
        return url;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, int flags) {
        parcel.writeString(title);
        parcel.writeString(subtitle);
        parcel.writeString(footer);
        parcel.writeTypedList(actions);
        parcel.writeLong(timestamp);
        parcel.writeTypedList(pairs);
        parcel.writeString(summary);
        parcel.writeTypedList(items);
        parcel.writeString(url);
        parcel.writeString(phone);
        parcel.writeString(note);
    }

    /**
     * The parameter names differ from the fields: items fills pairs and details fills items, so
     * argument order decides which list holds KeyValue and which holds Attribute.
     */
    public ResultDetails(String title, String subtitle, String footer, List<ContactAddressModel> actions,
            long timestamp, List<KeyValue> items, String summary, List<Attribute> details, String url,
            String phone, String note) {
        this.title = title;
        this.subtitle = subtitle;
        this.footer = footer;
        this.actions = actions;
        this.timestamp = timestamp;
        this.pairs = items;
        this.summary = summary;
        this.items = details;
        this.url = url;
        this.phone = phone;
        this.note = note;
    }

    private ResultDetails(final Parcel parcel) {
        title = parcel.readString();
        subtitle = parcel.readString();
        footer = parcel.readString();
        // Each list is created fresh before readTypedList fills it, so after unparcelling the
        // three lists are non-null ArrayLists even when the sender wrote null.
        actions = new ArrayList<>();
        parcel.readTypedList(actions, ContactAddressModel.CREATOR);
        timestamp = parcel.readLong();
        pairs = new ArrayList<>();
        parcel.readTypedList(pairs, KeyValue.CREATOR);
        summary = parcel.readString();
        items = new ArrayList<>();
        parcel.readTypedList(items, Attribute.CREATOR);
        url = parcel.readString();
        phone = parcel.readString();
        note = parcel.readString();
    }
}
