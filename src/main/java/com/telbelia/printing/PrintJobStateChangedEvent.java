/*
 * Carries a print job's task id and its new PrintJobState between processes, either as a Parcel,
 * which IPrintCallbackListener uses, or as a Bundle. The two encodings differ: the Parcel form
 * stores the state's ordinal, while the Bundle form stores its name under keys taken from Option.
 * Each form must be read back by its matching method.
 */
package com.telbelia.printing;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.printing.model.PrintJobState;

public class PrintJobStateChangedEvent implements Parcelable {

    /**
     * The constant names serve as Bundle keys, for example "TASK_ID", so renaming one changes the
     * key.
     */
    private static enum Option {
        TASK_ID, JOB_STATUS
    }

    public static final Creator<PrintJobStateChangedEvent> CREATOR = new Creator<PrintJobStateChangedEvent>() {

        @Override
        public PrintJobStateChangedEvent createFromParcel(Parcel source) {
            return new PrintJobStateChangedEvent(source);
        }

        @Override
        public PrintJobStateChangedEvent[] newArray(int size) {
            return new PrintJobStateChangedEvent[size];
        }
    };

    private int taskId;

    private PrintJobState status;

    /**
     * Leaves taskId at 0 and status null until the setters or fromBundle fill them.
     */
    protected PrintJobStateChangedEvent() {

    }

    protected PrintJobStateChangedEvent(Parcel in) {
        readFromParcel(in);
    }

    public static PrintJobStateChangedEvent fromBundle(Bundle bundle) {
        PrintJobStateChangedEvent evt = new PrintJobStateChangedEvent();
        evt.taskId = bundle.getInt(Option.TASK_ID.toString());
        // A missing JOB_STATUS key gives null, and valueOf then throws NullPointerException; an
        // unknown name throws IllegalArgumentException. A missing TASK_ID key gives 0.
        evt.status = PrintJobState.valueOf(bundle.getString(Option.JOB_STATUS.toString()));
        return evt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PrintJobState getStatus() {
        return status;
    }

    public int getTaskId() {
        return taskId;
    }

    void readFromParcel(Parcel in) {
        taskId = in.readInt();
        // Reads the fields in the order writeToParcel wrote them. An ordinal outside the enum's
        // range throws ArrayIndexOutOfBoundsException.
        status = PrintJobState.values()[in.readInt()];
    }

    protected void setStatus(PrintJobState status) {
        this.status = status;
    }

    protected void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(Option.TASK_ID.toString(), taskId);
        // status must be set before this call, because toString is called on it.
        bundle.putString(Option.JOB_STATUS.toString(), status.toString());
        return bundle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(taskId);
        // The state is written as its ordinal, which readFromParcel uses as an index into
        // PrintJobState.values(), so both sides need the same constant order.
        dest.writeInt(status.ordinal());
    }
}
