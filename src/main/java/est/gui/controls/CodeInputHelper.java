/*
 * Holds the typed digits as a plain string. The field only mirrors that string through show, which
 * rewrites the whole text and moves the cursor to the end after every change. The add, delete and
 * set aliases all lead into appendDigit, deleteDigit and setText, so the mask's capacity limit is
 * applied in one place. Setting a country fetches its mask from PhoneFormatter; a null mask means
 * digits are taken freely.
 */
package est.gui.controls;

import android.widget.EditText;

import est.auth.Inner.location.PhoneFormatter;

/**
 * Keeps the digits typed on a screen's own keypad and shows them in a field, laid out by the phone
 * mask of the country set (each '0' of the mask takes a digit); with a mask, no more digits are
 * taken than it holds.
 */
public class CodeInputHelper {

    private final EditText field;
    /**
     * Holds digits only, never the mask's separators; getText, getNumber and getPhone all return
     * it.
     */
    private String digits = "";
    private String mask;
    /**
     * Kept for formatPhone, which is given the country id rather than the mask.
     */
    private long countryId;

    public CodeInputHelper(EditText field) {
        this.field = field;
    }

    public void setCountry(Integer countryId) {
        this.countryId = countryId;
        mask = PhoneFormatter.getPhoneMask(countryId);
        show();
    }

    public void setCountryId(Integer countryId) {
        setCountry(countryId);
    }

    public boolean hasMask() {
        return mask != null;
    }

    private int capacity() {
        // Counts the mask's '0' slots by deleting every other character; a mask such as "(000)
        // 000-00-00" gives 10.
        return mask.replaceAll("[^0]", "").length();
    }

    public boolean isComplete() {
        // Never true without a mask, so isValid falls back to the length rule then.
        return mask != null && digits.length() == capacity();
    }

    /**
     * Without a mask, 8 to 16 digits make a valid number.
     */
    public boolean isValid() {
        return mask != null ? isComplete() : digits.length() >= 8 && digits.length() <= 16;
    }

    public void appendDigit(int digit) {
        // Once the mask is full, an extra digit is dropped without a redraw; the capacity is
        // recomputed on every call.
        if (mask != null && digits.length() >= capacity()) return;
        digits += digit;
        show();
    }

    public void addDigit(int digit) {
        appendDigit(digit);
    }

    public void pressKey(int digit) {
        appendDigit(digit);
    }

    public void deleteDigit() {
        // Deleting from an empty entry does nothing and leaves the field untouched.
        if (digits.length() == 0) return;
        digits = digits.substring(0, digits.length() - 1);
        show();
    }

    public void deleteLast() {
        deleteDigit();
    }

    public String getText() {
        return digits;
    }

    public String getNumber() {
        return digits;
    }

    public String getPhone() {
        return digits;
    }

    public void setText(String text) {
        // Rebuilds from scratch through appendDigit, so separators and other non-digits are
        // skipped and digits past the capacity are dropped; "(912) 345" becomes "912345".
        digits = "";
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c)) appendDigit(c - '0');
        }
        // Needed for text with no digits, such as clear, where appendDigit never runs show.
        show();
    }

    public void setNumber(String number) {
        setText(number);
    }

    public void setPhone(String phone) {
        setText(phone);
    }

    public void clear() {
        setText("");
    }

    private void show() {
        // Masked numbers are formatted by country id; unmasked ones show the raw digits.
        field.setText(mask == null ? digits : PhoneFormatter.formatPhone(digits, countryId));
        // Moves the cursor after the last character, since setText would otherwise leave it at the
        // start.
        field.setSelection(field.getText().length());
    }
}
