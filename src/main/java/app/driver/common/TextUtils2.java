/*
 * Static helpers for text. They download a URL's body in a background task, round money amounts,
 * show toasts, and read and close streams. They also build strings with spans that halve the size
 * of units: the currency symbol, the decimal digits, the hour and minute labels and the kilometre
 * label. The money formatters read the currency of ESTApp.instance.user, so a user must be set.
 * They put the symbol before or after the number according to symbolAfterAmount.
 */
package app.driver.common;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.widget.Toast;

import est.driver.ESTApp;
import est.driver.plus.R;
import est.driver.user.Currency;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.net.URLConnection;

public class TextUtils2 {

    /**
     * Returns at once; the callback runs later on the task's background thread and gets null on
     * any error.
     */
    public static void fetchText(String url, StringCallback callback) {
        DownloadTask task = new DownloadTask();
        task.url = url;
        task.callback = callback;
        task.execute();
    }

    // Rounds sum up to the next multiple of step (0.01 when step is zero)
    public static double roundTo(double sum, double step){
        try {
            if (step == 0) step = 0.01;
            // Going through String.valueOf keeps the short decimal form, so 2.3 becomes exactly
            // 2.3 rather than its binary expansion.
            BigDecimal amount = new BigDecimal(String.valueOf(sum));
            BigDecimal stepValue = new BigDecimal(String.valueOf(step));
            // Example: sum 10.23 with step 0.5 gives quotient 20 and remainder 0.23, so 20 times
            // 0.5 is 10.0, plus one step makes 10.5. An exact multiple keeps its value.
            BigDecimal[] parts = amount.divideAndRemainder(stepValue);
            BigDecimal rounded = parts[0].multiply(stepValue);
            if ((parts[1]).compareTo(BigDecimal.ZERO) > 0) {
                rounded = rounded.add(stepValue);
            }
            return rounded.doubleValue();
        } catch (Exception e){}
        return sum;
    }

    public interface StringCallback {
        void onResult(String text);
    }

    /**
     * fetchText sets url and callback before execute. The callback is called straight from
     * doInBackground, so it runs off the UI thread.
     */
    public static class DownloadTask extends AsyncTask<Void, String, Void> {
        String url;
        StringCallback callback;
        @Override
        protected Void doInBackground(Void... args) {
            StringBuilder input = new StringBuilder();
            try {
                URL uurl = new URL(url);

                URLConnection connection = uurl.openConnection();

                // Decodes with the platform default charset.
                InputStreamReader in = new InputStreamReader(connection.getInputStream());
                final char[] buf = new char[40000];
                int chars = 0;
                // Reads chunks of up to 40000 chars until read returns -1; a read of 0 just loops
                // again.
                while (chars >= 0) {
                    chars = in.read(buf, 0, buf.length);
                    if (chars > 0) {
                        input.append(buf, 0, chars);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any error, such as a bad URL or a failed connection, the callback gets null
                // and any partial text is dropped.
                callback.onResult(null);
                return null;
            }
            callback.onResult(input.toString());
            return null;
        }
    }

    public static void showToast(final Activity activity, final String message) {
        // Can be called from any thread, because the toast is posted to the activity's UI thread;
        // errors while showing it are ignored.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try { Toast.makeText(activity, message, Toast.LENGTH_LONG).show(); } catch (Exception e) {}
            }
        });
    }

    public static String readStream(InputStream input) {
        try {

            BufferedReader in = new BufferedReader(new InputStreamReader(input), 8192);

            String s = "";
            StringBuilder str = new StringBuilder();
            while ((s = in.readLine()) != null) {
                // readLine drops line endings, so each line gets "\n" back. A non-empty result
                // always ends in "\n", and an empty stream gives "".
                str.append(s + "\n");
            }

            return str.toString();
        } catch (IOException e) {
            // An IOException gives null, and the stream is closed in either case.
            return null;
        } finally {
            try {
                input.close();
            } catch (IOException e) {
            }
        }
    }

    public static void closeInput(InputStream in) {
        // Null streams are skipped, and close failures are caught rather than thrown.
        if (in != null) {
            try { in.close(); } catch (Exception e) { com.flurry.android.e.a(ESTApp.instance, e); }
        }
    }

    public static void closeOutput(OutputStream out) {
        if (out != null) {
            try { out.close(); } catch (Exception e) { com.flurry.android.e.a(ESTApp.instance, e); }
        }
    }

    public static String codePointToString(int codePoint){
        // Returns only the first UTF-16 char of the code point, which is the whole character for
        // code points up to U+FFFF.
        return "" + Character.toChars(codePoint)[0];
    }

    public static Spannable formatMoneySpan(double amount) {
        long wholeAmount = (long) amount;
        // Whole amounts such as 12.0 get decim 0; fractional ones such as 12.5 get 1, which
        // formatAmount treats as two places.
        boolean noDecimals = wholeAmount == amount;
        String amountString = formatAmount(amount, noDecimals ? 0 : 1);
        return shrinkSuffix(amountString);
    }

    public static String formatAmount(double sum, int decim) {
        Currency currency = ESTApp.instance.user.getCurrency();
        double v;
        // decim only chooses between integer truncation and two-place truncation toward zero, and
        // any non-zero value means two places. Example: 12.349 gives 12.34, and 12.9 with decim 0
        // gives 12.
        if (decim == 0) {
            v = (int) sum;
        } else {
            v = new BigDecimal(String.valueOf(sum)).setScale(2, RoundingMode.DOWN).doubleValue();
        }
        if (currency.symbolAfterAmount == 0) {
            return currency.getSymbol() + " " + Values.formatShortDouble(v);
        }
        return Values.formatShortDouble(v) + " " + currency.getSymbol();
    }

    // Shrinks the span covering the non-numeric characters (the currency symbol)
    private static Spannable shrinkSuffix(String string) {
        Spannable spn = new SpannableString(string);
        int start = -1;
        int end = -1;
        for (int i = 0; i < string.length(); i++) {
            // A character counts as part of the symbol unless it is a digit, a minus, a comma, a
            // space, or a dot other than the last character. start marks the first such index and
            // end is one past the last; for "$ 12.5" the span is 0..1. If no character qualifies,
            // both stay -1.
            if (!Character.isDigit(string.charAt(i)) && string.charAt(i) != '-' && string.charAt(i) != ',' && (string.charAt(i) != '.' || i == string.length() - 1) && !Character.isSpaceChar(string.charAt(i))) {
                if (i > start && start == -1) {
                    start = i;
                }
                end = i + 1;
            }
        }
        RelativeSizeSpan span = new RelativeSizeSpan(.5f);
        spn.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spn;
    }

    public static Spannable formatCurrencySpan(double sum) {
        Currency currency = ESTApp.instance.user.getCurrency();
        double v = new BigDecimal(String.valueOf(sum)).setScale(2, RoundingMode.DOWN).doubleValue();
        String pr = Values.formatDouble(v);
        // dot is the index of the point in the number alone; offset moves it past the symbol and
        // space when they come first.
        int dot = pr.indexOf(".");
        String str;
        int start, end;
        int offset = 0;
        if (currency.symbolAfterAmount == 0) {
            // Example: symbol "$" and pr "12.50" give "$ 12.50". The symbol span is 0..1, and
            // offset 2 puts the decimals span at 2+2+1 = 5..7, covering "50".
            offset = currency.getSymbol().length() + 1;
            str = currency.getSymbol() + " " + pr;
            start = 0;
            end = start + currency.getSymbol().length();
        } else {
            // With the symbol after, as in "12.50 $", the span starts one past the number to skip
            // the space, giving 6..7.
            start = pr.length() + 1;
            end = start + currency.getSymbol().length();
            str = pr + " " + currency.getSymbol();
        }
        Spannable spn = new SpannableString(str);
        RelativeSizeSpan span = new RelativeSizeSpan(.5f);
        spn.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (dot >= 0) {
            span = new RelativeSizeSpan(.5f);
            // Shrinks the two characters after the point, so the number needs at least two
            // characters there when a point is present.
            spn.setSpan(span, offset + dot + 1, offset + dot + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spn;
    }

    public static Spannable formatDuration(Context context, int duration) {
        String h = null, m = null;
        int offset = 0;
        // duration is in seconds: dt becomes whole hours and ds the minutes left over, and the
        // seconds are dropped. Example: 3725 gives 1 hour and 2 minutes.
        int dt = duration / 60;
        dt = dt / 60;
        int ds = (duration / 60) % 60;
        int hLength = -1;
        int hSuffixLength = -1;
        if (dt > 0) {
            h = Integer.toString(dt);
            hLength = h.length();
            String suffix = " " + context.getString(R.string.time_hour)+" ";
            hSuffixLength = suffix.length();
            h += suffix;
            // Minutes are padded to two digits only when hours are shown, so 2 becomes "02".
            m = Integer.toString(ds / 10) + Integer.toString(ds % 10);
        } else {
            // Under an hour only the minutes appear, unpadded, and no hour span is added.
            h = Integer.toString(ds);
            m = "";
        }
        // If the labels are "h" and "min", 3725 gives "1 h 02 min". The hour span covers " h " at
        // 1..4, and the minute span starts at 6.
        offset = h.length() + m.length();
        String mSuffix = " " + context.getString(R.string.min);
        int mstart = offset;
        int mSuffixLength = mSuffix.length();
        m = h + m + mSuffix;
        Spannable spn = new SpannableString(m);
        if (hLength >= 0){
            RelativeSizeSpan span = new RelativeSizeSpan(.5f);
            spn.setSpan(span, hLength, hLength + hSuffixLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        RelativeSizeSpan span = new RelativeSizeSpan(.5f);
        spn.setSpan(span, mstart, mstart + mSuffixLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spn;
    }

    public static Spannable formatDistance(Context context, double sum) {
        String strVal = Values.formatShortDouble(sum);
        String suffix = " " + context.getString(R.string.km);
        Spannable spn = new SpannableString(strVal + suffix);
        RelativeSizeSpan span = new RelativeSizeSpan(.5f);
        // Only the space and the unit label shrink; the number stays full size.
        spn.setSpan(span, strVal.length(), strVal.length() + suffix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spn;
    }

    public static String stripNonAlphanumeric(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            Character ch = str.charAt(i);
            // Keeps letters and digits of any script, so "AB-12 c" gives "AB12c".
            if (Character.isLetterOrDigit(ch)) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

}
