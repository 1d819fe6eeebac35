/*
 * Carries an Integer-to-Integer Hashtable through an Android Parcel as a count followed by that
 * many key and value int pairs. The Parcel constructor reads those pairs into a new table. A null
 * table is written as count 0 and comes back as an empty table rather than null.
 */
package com.message.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Enumeration;
import java.util.Hashtable;

public class IntHash implements Parcelable {
    public static final Creator<IntHash> CREATOR
    = new Creator<IntHash>() {
        public IntHash createFromParcel(Parcel in) {
            return new IntHash(in);
        }

        public IntHash[] newArray(int size) {
            return new IntHash[size];
        }
    };
    private Hashtable<Integer, Integer> table;

    public Hashtable<Integer, Integer> getHashtable() {
        return table;
    }

    /**
     * Each key is read immediately before its value, matching the pair order in writeToParcel.
     * Repeated keys would collapse into a single entry.
     */
    private IntHash(Parcel in) {
        this.table = new Hashtable<Integer, Integer>();
        int count = in.readInt();

        for (int i = 0; i < count; i++) {
            int keyValue = in.readInt();
            int objValue = in.readInt();
            this.table.put(keyValue, objValue);
        }
    }

    /**
     * Keeps the given Hashtable itself rather than copying it.
     */
    public IntHash(Hashtable<Integer, Integer> map) {
        this.table = map;
    }


    public void writeToParcel(Parcel dest, int flags) {
        if (this.table != null) {
            int count = this.table.size();
            dest.writeInt(count);

            Integer k;
            Integer v;
            // Hashtable enumeration order is unspecified, so the pairs may be written in any
            // order. This is harmless because reading puts them back into a table.
            final Enumeration<Integer> key = table.keys();
            while (key.hasMoreElements()) {
                k = key.nextElement();
                v = table.get(k);
                dest.writeInt(k);
                dest.writeInt(v);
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
