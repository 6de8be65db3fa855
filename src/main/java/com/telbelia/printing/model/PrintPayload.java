/*
 * Print content kept as an ordered list of text lines in the wrapped Bundle under one key, so the
 * payload crosses a Parcel as a single Bundle. append adds lines and can be chained, getLines
 * reads them back in order, and CREATOR rebuilds a payload from a parcelled Bundle.
 */
package com.telbelia.printing.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.BundleWrapper;

import java.util.ArrayList;

/**
 * What to print: lines of text, top to bottom.
 */
public class PrintPayload extends BundleWrapper implements Parcelable {

    private static final String KEY_LINES = "LINES";

    public static final Creator<PrintPayload> CREATOR = new Creator<PrintPayload>() {
        @Override
        public PrintPayload createFromParcel(Parcel source) {
            // The class loader lets the Bundle read back the values the payload stored in it.
            return new PrintPayload(source.readBundle(PrintPayload.class.getClassLoader()));
        }

        @Override
        public PrintPayload[] newArray(int size) {
            return new PrintPayload[size];
        }
    };

    public PrintPayload() {
    }

    public PrintPayload(Bundle bundle) {
        super(bundle);
    }

    /**
     * Reads the current list, or starts one on the first call, and adds the line. Putting the list
     * back stores a newly created list. For example, new PrintPayload().append("A").append(null)
     * yields the lines "A" and "".
     */
    public PrintPayload append(String line) {
        ArrayList<String> lines = getBundle().getStringArrayList(KEY_LINES);
        if (lines == null) {
            lines = new ArrayList<>();
        }
        lines.add(line == null ? "" : line);
        getBundle().putStringArrayList(KEY_LINES, lines);
        return this;
    }

    public String[] getLines() {
        ArrayList<String> lines = getBundle().getStringArrayList(KEY_LINES);
        // Copies the lines into a new array, and returns an empty array before any append.
        return lines == null ? new String[0] : lines.toArray(new String[0]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole Bundle, which is what createFromParcel reads back.
        dest.writeBundle(getBundle());
    }
}
