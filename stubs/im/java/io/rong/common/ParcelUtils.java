/* Stand-in for the RongCloud IM SDK (io.rong.common.ParcelUtils): nullable values in a Parcel. */
package io.rong.common;

import android.os.Parcel;

public class ParcelUtils {

    public static String readFromParcel(Parcel in) {
        return in.readInt() == 1 ? in.readString() : null;
    }

    public static Long readLongFromParcel(Parcel in) {
        return in.readInt() == 1 ? in.readLong() : null;
    }

    public static void writeToParcel(Parcel out, String s) {
        out.writeInt(s == null ? 0 : 1);
        if (s != null) {
            out.writeString(s);
        }
    }

    public static void writeToParcel(Parcel out, Long l) {
        out.writeInt(l == null ? 0 : 1);
        if (l != null) {
            out.writeLong(l);
        }
    }
}
