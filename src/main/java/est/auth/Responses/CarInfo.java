/*
 * Tracks a car's chosen brand, model line, model, colour, plate mask, region code and plate
 * number, plus a snapshot of them taken by saveSnapshot so that hasChanges can report edits made
 * since then. setPlateNumber strips a bracketed first number to letters and digits and keeps the
 * raw text in originalNumber, which getDisplayNumber returns while the plate is unchanged;
 * otherwise formatNumber lays the number onto the current mask through applyMask. Parceling
 * carries the current values, mask list, confirmed flag and originalNumber but not the snapshot or
 * modified, so a rebuilt object with any selection set reports changes until saveSnapshot runs
 * again.
 */
package est.auth.Responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CarInfo implements Parcelable {

    /**
     * Snapshot fields: saveSnapshot copies the current values into them and hasChanges compares
     * against them; they are never parceled.
     */
    private CarColor savedColor;
    private CarBrand savedBrand;
    private CarModel savedModel;
    private CarModelLine savedModelLine;
    private CarRegnumMask savedRegnumMask;
    private Integer savedRegionCode;
    private String savedPlateNumber;
    /**
     * Set by the caller through setModified to force hasChanges to true; saveSnapshot leaves it as
     * it is.
     */
    private boolean modified;
    private boolean confirmed;
    /**
     * Set only once, by a setPlateNumber call that gets a number containing '[' while plateNumber
     * is still null.
     */
    private String originalNumber; // рег. номер в исходном виде, может содержать [ ]
    /**
     * Kept for callers and the parcel only; nothing in this class picks regnumMask from this list.
     */
    private ArrayList<CarRegnumMask> regnumMasks;
    /**
     * With every selection and snapshot null and modified false, hasChanges returns false until
     * something is set.
     */
    public CarInfo() {
        regionCode = null;
        plateNumber = null;
        savedBrand = null;
        savedModel = null;
        savedModelLine = null;
        savedRegnumMask = null;
        savedRegionCode = null;
        savedPlateNumber = null;
        modified = false;
        confirmed = false;
        originalNumber = null;
        regnumMasks = null;
    }
    public CarBrand getBrand() {
        return brand;
    }

    public void setBrand(CarBrand brand) {
        this.brand = brand;
    }

    public CarModel getModel() {
        return model;
    }

    public void setModel(CarModel model) {
        this.model = model;
    }

    public CarModelLine getModelLine() {
        return modelLine;
    }

    public void setModelLine(CarModelLine modelLine) {
        this.modelLine = modelLine;
    }

    public CarRegnumMask getRegnumMask() {
        return regnumMask;
    }

    public void setRegnumMask(CarRegnumMask regnumMask) {
        this.regnumMask = regnumMask;
    }

    public CarColor getColor() {
        return color;
    }

    public void setColor(CarColor color) {
        this.color = color;
    }

    public boolean hasChanges() {
        // Objects are compared by reference, so setting a new CarBrand instance equal in content
        // to the saved one still counts as a change.
        boolean hasChanges = (brand != savedBrand) ||
                (modelLine != savedModelLine) ||
                (model != savedModel) ||
                (color != savedColor) ||
                (regnumMask != savedRegnumMask) ||
                modified;
        // Checked in both directions so that a null on either side against a value counts as a
        // change, while null against null does not.
        if (regionCode != null && !regionCode.equals(savedRegionCode)) {
            hasChanges = true;
        } else if (savedRegionCode != null && !savedRegionCode.equals(regionCode)) {
            hasChanges = true;
        }

        // Plates are compared after cleanNumber, so "A 123 BC" and "A123BC" are equal; null cleans
        // to "", so null against "" or "-" is not a change either.
        if ((plateNumber != null && !cleanNumber(plateNumber).equals(cleanNumber(savedPlateNumber))) ||
                savedPlateNumber != null && !cleanNumber(savedPlateNumber).equals(cleanNumber(plateNumber))) {
            hasChanges = true;
        }
        return hasChanges;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public Integer getRegionCode() { return regionCode;}

    public void setRegionCode(Integer regionCode) {
        this.regionCode = regionCode;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    /**
     * Only the first non-null bracketed value is cleaned: setPlateNumber("[A]123BC") on an empty
     * plate stores "A123BC" and keeps "[A]123BC" as originalNumber, while a later
     * setPlateNumber("[B]123BC") stores the text unchanged.
     */
    public void setPlateNumber(String plateNumber) {
        if ((this.plateNumber == null) && (plateNumber != null) && (plateNumber.contains("["))) {
            this.plateNumber = cleanNumber(plateNumber);
            // Keeps the first raw number even if plateNumber was reset to null and another
            // bracketed number arrives.
            if(this.originalNumber == null) {
                this.originalNumber = plateNumber;
            }
        } else {
            this.plateNumber = plateNumber;
        }
    }

    /**
     * Makes the current values the baseline for hasChanges; because modified is not reset,
     * hasChanges stays true while it is set.
     */
    public void saveSnapshot() {
        savedBrand = brand;
        savedModel = model;
        savedModelLine = modelLine;
        savedRegnumMask = regnumMask;
        savedColor = color;
        savedRegionCode = regionCode;
        savedPlateNumber = plateNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Current selections; these, not the saved copies, are what writeToParcel sends and what the
     * getters return.
     */
    private CarBrand brand;
    private CarModel model;
    private CarModelLine modelLine;
    private CarRegnumMask regnumMask;
    private CarColor color;

    private Integer regionCode;

    private String plateNumber;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: the five selections as nested parcelables (null allowed), then region code and
        // plate number each behind a 1/0 presence marker, the mask list, confirmed as 1/0 and
        // originalNumber; the Parcel constructor reads in exactly this order.
        dest.writeParcelable(brand, flags);
        dest.writeParcelable(model, flags);
        dest.writeParcelable(modelLine, flags);
        dest.writeParcelable(regnumMask, flags);
        dest.writeParcelable(color, flags);

        // The presence marker is needed because writeInt cannot carry a null Integer.
        if(regionCode!=null) {
            dest.writeInt(1);
            dest.writeInt(regionCode);
        } else {
            dest.writeInt(0);
        }

        if(plateNumber !=null) {
            dest.writeInt(1);
            dest.writeString(plateNumber);
        } else {
            dest.writeInt(0);
        }

        dest.writeList(regnumMasks);

        dest.writeInt(confirmed?1:0);
        dest.writeString(originalNumber);
    }

    private CarInfo(Parcel source) {
        // Resets all state like the public constructor, then reads in writeToParcel's order; any
        // mismatch shifts every later read.
        regionCode = null;
        plateNumber = null;
        savedBrand = null;
        savedModel = null;
        savedModelLine = null;
        savedRegnumMask = null;
        savedRegionCode = null;
        savedPlateNumber = null;
        modified = false;
        confirmed = false;
        originalNumber = null;
        regnumMasks = null;

        brand = source.readParcelable(CarBrand.class.getClassLoader());
        model = source.readParcelable(CarModel.class.getClassLoader());
        modelLine = source.readParcelable(CarModelLine.class.getClassLoader());
        regnumMask = source.readParcelable(CarRegnumMask.class.getClassLoader());
        color = source.readParcelable(CarColor.class.getClassLoader());

        if (source.readInt() == 1) {
            regionCode = source.readInt();
        } else {
            regionCode = null;
        }

        if(source.readInt()==1) {
            plateNumber = source.readString();
        } else {
            plateNumber = null;
        }

        regnumMasks = source.readArrayList(CarInfo.class.getClassLoader());
        confirmed = (source.readInt()==1);
        originalNumber = source.readString();
    }

    public static final Parcelable.Creator<CarInfo> CREATOR = new Parcelable.Creator() {
        public CarInfo createFromParcel(Parcel source) {
            return new CarInfo(source);
        }

        public CarInfo[] newArray(int size) {
            return new CarInfo[size];
        }
    };

    /** @return регистрационный номер ТС для отображения */
    public String getDisplayNumber() {
        // With originalNumber "[A]123BC" and plateNumber "A123BC" the raw bracketed form is
        // returned; once the plate becomes "B123BC" the current number is formatted through the
        // mask instead.
        if(originalNumber == null) {
            return formatNumber(plateNumber);
        } else {
            if(cleanNumber(originalNumber).equals(plateNumber)) {
                return originalNumber; // номер не менялся - возвращаем в исходном виде
            } else {
                // номер изменён - форматируем текущий
                return formatNumber(plateNumber);
            }
        }
    }

    public ArrayList<CarRegnumMask> getRegnumMasks() {
        return regnumMasks;
    }

    public void setRegnumMasks(ArrayList<CarRegnumMask> regnumMasks) {
        this.regnumMasks = regnumMasks;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    /**
     * Treats null as an empty string, so the comparisons in hasChanges never meet null; letters
     * and digits of any script are kept, while spaces, brackets and dashes are dropped.
     */
    private String cleanNumber(String number) {
        StringBuilder result = new StringBuilder();
        if (number != null) {
            for (int i = 0; i < number.length(); i++) {
                Character ch = number.charAt(i);
                if (!Character.isLetterOrDigit(ch)) {
                    continue;
                }
                result.append(ch);
            }
        }
        return result.toString();
    }

    /**
     * Возвращает номер, вводимый пользователем группируя его в соответствии с регистрационной маской
     *
     * @param plateNumber рег. номер
     * @return сгруппированный номер
     */
    public String formatNumber(String plateNumber) {
        // Without a mask the number is only upper-cased; with one, it is first stripped to letters
        // and digits and laid onto the mask, and the whole result, mask literals included, is then
        // upper-cased.
        if (plateNumber != null) {
            if(regnumMask != null) {
                plateNumber = applyMask(keepLettersAndDigits(plateNumber), regnumMask.getMask());
            }
            plateNumber = plateNumber.toUpperCase();
        }
        return plateNumber;
    }

    // оставляет только буквы и цифры, все остальные символы удаляет
    public static String keepLettersAndDigits(String s) {
        // Unlike cleanNumber it needs a non-null string, since s.length() is called directly.
        StringBuilder result = new StringBuilder();
        for (int i=0; i<s.length(); i++) {
            Character c = s.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                result.append(c);
            }

        }
        return result.toString();
    }

    /**
     * While number characters remain, '0' and 'L' each take the next one, spaces are skipped and
     * any other mask character is copied. Once the number runs out, unfilled '0'/'L' slots go to
     * tail as '0'/'X' and clear useTail, and brackets go to tail. Number characters beyond the
     * mask's slots are dropped.
     */
    private String applyMask(String numbers, String regnumMask) {
        StringBuilder result = new StringBuilder();
        StringBuilder tail = new StringBuilder(); // добавляется в result, если в маске не осталось незаполненных позиций
        boolean useTail = true;
        int nPosition = 0;
        for(int i = 0; i<regnumMask.length(); i++) {
            if(nPosition >= regnumMask.length()) {
                break;
            }
            char m = regnumMask.charAt(i);
            if(nPosition < numbers.length()) {
                if((m == '0') || (m =='L')) {
                    // позиция маски заполняется символом номера
                    result.append(numbers.charAt(nPosition));
                    nPosition++;
                } else {
                    if(m != ' ') { // пробелы маски пропускаются
                        // добавляем символ маски
                        result.append(m);
                    }
                }
            } else {
                // символы номера закончились
                if ((m == '0') || (m == 'L')) {
                    // осталась незаполненная позиция, хвост не приклеиваем
                    useTail = false;
                    if (m == '0') {
                        tail.append("0");
                    } else if (m == 'L') {
                        tail.append("X");
                    }
                } else {
                    // из остальных символов маски сохраняются только скобки
                    if (m == '[' || m == ']') {
                        tail.append(m);
                    }
                }
            }
        }

        // Tail is added only when no slot was left unfilled, so only trailing brackets can reach
        // the result: with mask "L000LL[00]", "A123BC77" gives "A123BC[77]" but "A123BC" gives
        // "A123BC".
        if(useTail) {
            result.append(tail);
        }
        return result.toString();
    }
}
