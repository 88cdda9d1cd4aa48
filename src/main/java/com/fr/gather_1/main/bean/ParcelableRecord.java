package com.fr.gather_1.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The fields are written to and read from the parcel in one fixed order: int, String, int.
 */
public class ParcelableRecord implements Parcelable {

    private int code;
    private String text;
    private int count;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(text);
        dest.writeInt(count);
    }

    public static final Creator<ParcelableRecord> CREATOR = new Creator<ParcelableRecord>() {

        @Override
        public ParcelableRecord[] newArray(int size) {
            return new ParcelableRecord[size];
        }

        @Override
        public ParcelableRecord createFromParcel(Parcel source) {
            // The reads must follow writeToParcel's order exactly. Reordering either side shifts
            // every later field.
            ParcelableRecord record = new ParcelableRecord();
            record.setCode(source.readInt());
            record.setText(source.readString());
            record.setCount(source.readInt());
            return record;
        }

    };

}
