/*
 * Static helpers that find an order by service id, format numbers with trailing zero decimals
 * trimmed, write big-endian values into byte arrays, and turn null boxed values into zero or an
 * empty string. The formatters replace a comma with a dot, so the output uses a dot whatever the
 * default locale's decimal separator.
 */
package app.driver.common;

import est.driver.json.OrderRequest;

import java.util.ArrayList;
import java.util.Iterator;

public class Values {
    public static int indexOfId(ArrayList<OrderRequest> list, String str) {
        // The list is locked while it is scanned; the result is the index of the first order whose
        // service id equals str, or -1.
        synchronized (list) {
            Iterator it = list.iterator();
            int i = 0;
            while (it.hasNext()) {
                if (((OrderRequest) it.next()).getServiceId().equals(str)) {
                    return i;
                }
                i++;
            }
            return -1;
        }
    }

    public static String formatFloat(Float f) {
        int i = 0;
        if (f == null) {
            // Null gives "0" here, but "0.0" in formatDouble.
            return "0";
        }
        String format = String.format("%.1f", new Object[]{f}).replace(",", ".");
        if (format.length() < 3) {
            return format;
        }
        if (format.endsWith(".0")) {
            // For example, 2.0 formats as "2.0" and is cut to "2", while 2.5 stays "2.5".
            i = format.length() - 2;
        }
        return i != 0 ? format.substring(0, i) : format;
    }

    public static String formatDouble(Double d) {
        int length = 0;
        if (d == null) {
            return "0.0";
        }
        String format = String.format("%.2f", new Object[]{d}).replace(",", ".");
        if (format.length() < 3) {
            return format;
        }
        // "%.2f" output always has two decimals, so in practice only ".00" is trimmed: 3.0 gives
        // "3", 3.5 stays "3.50".
        if (format.endsWith(".0")) {
            length = format.length() - 2;
        } else if (format.endsWith(".00")) {
            length = format.length() - 3;
        }
        return length != 0 ? format.substring(0, length) : format;
    }

    public static String formatShortDouble(Double d) {
        int i = 0;
        if (d == null) {
            return "0";
        }
        // Same rounding and trimming as formatFloat, but for a Double.
        String format = String.format("%.1f", new Object[]{d}).replace(",", ".");
        if (format.length() < 3) {
            return format;
        }
        if (format.endsWith(".0")) {
            i = format.length() - 2;
        }
        return i != 0 ? format.substring(0, i) : format;
    }

    public static void writeByte(byte[] bArr, int i, byte b) {
        bArr[i] = b;
    }

    public static void writeShort(byte[] bArr, int i, short s) {
        // Most significant byte first; 0x1234 at index 0 sets [0]=0x12 and [1]=0x34. The array
        // needs room for 2, 4 or 8 bytes from i.
        bArr[i] = (byte) ((s >> 8) & 255);
        bArr[i + 1] = (byte) ((s >> 0) & 255);
    }

    public static void writeInt(byte[] bArr, int i, int i2) {
        bArr[i + 0] = (byte) ((i2 >> 24) & 255);
        bArr[i + 1] = (byte) ((i2 >> 16) & 255);
        bArr[i + 2] = (byte) ((i2 >> 8) & 255);
        bArr[i + 3] = (byte) ((i2 >> 0) & 255);
    }

    public static void writeLong(byte[] bArr, int i, long j) {
        bArr[i + 0] = (byte) ((int) ((j >> 56) & 255));
        bArr[i + 1] = (byte) ((int) ((j >> 48) & 255));
        bArr[i + 2] = (byte) ((int) ((j >> 40) & 255));
        bArr[i + 3] = (byte) ((int) ((j >> 32) & 255));
        bArr[i + 4] = (byte) ((int) ((j >> 24) & 255));
        bArr[i + 5] = (byte) ((int) ((j >> 16) & 255));
        bArr[i + 6] = (byte) ((int) ((j >> 8) & 255));
        bArr[i + 7] = (byte) ((int) ((j >> 0) & 255));
    }

    public static void writeFloat(byte[] bArr, int i, float f) {
        // Writes the IEEE 754 bit pattern, so 1.0f becomes 3F 80 00 00.
        writeInt(bArr, i, Float.floatToRawIntBits(f));
    }

    public static long unboxLong(Long l) {
        // Null becomes 0; the other unbox helpers do the same for their types.
        return l != null ? l.longValue() : 0;
    }

    public static int unboxInt(Integer num) {
        return num != null ? num.intValue() : 0;
    }

    public static double unboxDouble(Double d) {
        return d != null ? d.doubleValue() : 0.0d;
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }
}
