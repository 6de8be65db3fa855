package com.telbelia.printing;

import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.printing.model.PaperKind;

/**
 * <p/>
 *
 * This represent the details of the printer that the terminal supports.
 * You can make a call to retrieve the default settings of the printer that is in use.
 *
 * Be sure to make use of these settings when making a call to print your {@link com.telbelia.printing.model.PrintPayload}.
 */
@SuppressWarnings({"WeakerAccess","unused"})
public class PrinterSettings implements Parcelable {

    private String printerName;
    private int paperWidth;
    private int printerResolution;
    private PaperKind paperKind;

    // Recreates settings received across process boundaries. Fields are read back in the order
    // writeToParcel wrote them.
    public static final Creator<PrinterSettings> CREATOR = new Creator<PrinterSettings>() {
        @Override
        public PrinterSettings createFromParcel(Parcel in) {
            return new PrinterSettings(in);
        }

        @Override
        public PrinterSettings[] newArray(int size) {
            return new PrinterSettings[size];
        }
    };

    // Name and paper kind are required because writeToParcel and getPaperKind rely on them. Width
    // and resolution are stored unchecked.
    public PrinterSettings(String printerName, int paperWidth, int printerResolution, PaperKind paperKind) {
        if (printerName == null) {
            throw new IllegalArgumentException("printerName must not be null");
        }
        if (paperKind == null) {
            throw new IllegalArgumentException("paperKind must not be null");
        }

        this.printerName = printerName;
        this.paperWidth = paperWidth;
        this.printerResolution = printerResolution;
        this.paperKind = paperKind;
    }

    // Parcel constructor used only by CREATOR. It bypasses the null checks of the public
    // constructor.
    private PrinterSettings(Parcel in) {
        if (in == null) {
            throw new IllegalArgumentException("parcel must not be null");
        }

        readFromParcel(in);
    }

    /**
     * Creates bitmap factory options with a fixed density and width.
     *
     * @return bitmap Factory Options for printing.
     */
    public BitmapFactory.Options asBitmapFactoryOptions() {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // These options are fixed and ignore this instance's paperWidth and printerResolution
        // fields.
        bitmapOptions.inDensity = 203;
        bitmapOptions.outWidth = 384;
        return bitmapOptions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get the full paper details of the associated printer.
     *
     * @return Kind of the paper.
     * @see PaperKind
     */
    public PaperKind getPaperKind() {
        return paperKind;
    }

    /**
     * Get the full paper width in pixels as defined by printer.
     *
     * @return Number of pixels that can be used.
     */
    public int getPaperWidth() {
        return paperWidth;
    }

    /**
     * Get a common name of the associated printer.
     *
     * @return Name of the printer.
     */
    public String getPrinterName() {
        return printerName;
    }

    /**
     * Get determined resolution of the printer.
     *
     * @return The resolution size in ppi.
     */
    public int getPrinterResolution() {
        return printerResolution;
    }

    // Read order must match writeToParcel exactly: name, width, resolution, paper-kind ordinal.
    void readFromParcel(Parcel parcel) {
        printerName = parcel.readString();
        paperWidth = parcel.readInt();
        printerResolution = parcel.readInt();
        // The paper kind travels as its enum ordinal, so both sides need the same PaperKind
        // constant order. An unknown ordinal throws ArrayIndexOutOfBoundsException.
        paperKind = PaperKind.values()[parcel.readInt()];
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(printerName);
        parcel.writeInt(paperWidth);
        parcel.writeInt(printerResolution);
        parcel.writeInt(paperKind.ordinal());
    }
}
