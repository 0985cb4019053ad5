/*
 * Holds one calendar event (title, start and end times in milliseconds, location, description and
 * an all-day flag) and makes it Parcelable. Fields are set once by the public constructor and only
 * read afterwards, so any ordering of start and end is left to the caller. writeToParcel and the
 * private Parcel constructor must list the fields in the same order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CalendarEvent implements Parcelable {
    public static final Parcelable.Creator<CalendarEvent> CREATOR = new Parcelable.Creator<CalendarEvent>() {
        @Override
        public CalendarEvent createFromParcel(final Parcel parcel) {
            return new CalendarEvent(parcel);
        }

        @Override
        public CalendarEvent[] newArray(int size) {
            return new CalendarEvent[size];
        }
    };

    private String title;
    private long startMillis;
    private long endMillis;
    private String location;
    private String description;
    private boolean allDay;

    public long getEndMillis() {
        return endMillis;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAllDay() {
        return allDay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, int flags) {
        parcel.writeString(title);
        parcel.writeLong(startMillis);
        parcel.writeLong(endMillis);
        parcel.writeString(location);
        parcel.writeString(description);
        // The flag is written as the int 1 or 0. The Parcel constructor maps only 1 back to true
        // and treats any other value as false.
        parcel.writeInt(allDay ? 1 : 0);
    }

    public CalendarEvent(String title, long startMillis, long endMillis, String location,
            String description, boolean allDay) {
        this.title = title;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.location = location;
        this.description = description;
        this.allDay = allDay;
    }

    private CalendarEvent(final Parcel parcel) {
        // Reads must follow writeToParcel exactly: string, long, long, string, string, int. A
        // mismatch in one slot would shift every field after it.
        title = parcel.readString();
        startMillis = parcel.readLong();
        endMillis = parcel.readLong();
        location = parcel.readString();
        description = parcel.readString();
        allDay = parcel.readInt() == 1;
    }
}
