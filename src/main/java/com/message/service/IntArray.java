/*
 * Carries a Vector of integers through an Android Parcel as a count followed by that many ints.
 * The Parcel constructor reads back in the order writeToParcel writes. A null vector is written as
 * count 0 and comes back as an empty vector, not as null.
 */
package com.message.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Vector;

public class IntArray implements Parcelable {
    public static final Creator<IntArray> CREATOR
    = new Creator<IntArray>() {
        public IntArray createFromParcel(Parcel in) {
            return new IntArray(in);
        }

        public IntArray[] newArray(int size) {
            return new IntArray[size];
        }
    };
    private Vector<Integer> values;

    public Vector<Integer> getIntArray() {
        return values;
    }

    /**
     * A null vector, left by the int[] constructor when given null, counts as size 0.
     */
    public int getArraySize() {
        return values == null ? 0 : values.size();
    }

    private IntArray(Parcel in) {
        this.values = new Vector<Integer>();
        int count = in.readInt();

        for (int i = 0; i < count; i++) {
            int objValue = in.readInt();
            this.values.add(objValue);
        }
    }

    /**
     * A null array leaves values null, which getIntArray then returns as is.
     */
    public IntArray(int[] tmp) {
        if (tmp != null) {
            this.values = new Vector<Integer>();
            for (int i = 0; i < tmp.length; i++) {
                this.values.add(tmp[i]);
            }
        }
    }

    /**
     * Keeps the given Vector itself, so later changes to it show up here.
     */
    public IntArray(Vector<Integer> map) {
        this.values = map;
    }


    public void writeToParcel(Parcel dest, int flags) {
        if (this.values != null) {
            int count = this.values.size();
            dest.writeInt(count);

            // Each Integer is unboxed by writeInt, so a null element in the vector would throw
            // here.
            Integer k = 0;
            for (int i = 0; i < count; i++) {
                k = values.get(i);
                dest.writeInt(k);
            }
        } else {
            dest.writeInt(0);
        }
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {

        return super.toString();
    }
}
