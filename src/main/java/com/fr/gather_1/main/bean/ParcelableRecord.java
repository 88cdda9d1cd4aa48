/*
 * Carries a list position, a customer type and a sort number through a Parcel, for example in an
 * Intent or a Bundle. CREATOR rebuilds a record by reading the fields in the same order
 * writeToParcel writes them.
 */
package com.fr.gather_1.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableRecord implements Parcelable {

    private int position;
    private String customerType;
    private int sortNo;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (int, String, int) must match the read order in createFromParcel, or the
        // fields come back shifted. writeString also carries a null customerType.
        dest.writeInt(position);
        dest.writeString(customerType);
        dest.writeInt(sortNo);
    }

    public static final Creator<ParcelableRecord> CREATOR = new Creator<ParcelableRecord>() {

        @Override
        public ParcelableRecord[] newArray(int size) {
            return new ParcelableRecord[size];
        }

        @Override
        public ParcelableRecord createFromParcel(Parcel source) {
            ParcelableRecord record = new ParcelableRecord();
            record.setPosition(source.readInt());
            record.setCustomerType(source.readString());
            record.setSortNo(source.readInt());
            return record;
        }

    };

}
