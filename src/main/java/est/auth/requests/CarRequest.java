/*
 * Plain holder of a car's reference ids, year and plate string, read and written through getters
 * and setters that perform no checks.
 */
package est.auth.requests;

/**
 * The ids of a car's brand, model line, model, colour and plate mask, its year and plate number:
 * what AuthSession.loadCarInfo turns into the reference objects of a CarInfo.
 */
public class CarRequest {
    /**
     * Every field is boxed, so each one is null until it is set, and a caller that unboxes one
     * without a null check gets a NullPointerException.
     */
    private Long brandId;
    private Long modelId;
    private Long modelLineId;
    private Long colorId;
    private Long regnumMask;
    /**
     * Any Integer is stored as given, including zero or negative years; nothing here checks the
     * range.
     */
    private Integer manufactureYear;
    /**
     * The plate number is kept as free text, with no comparison against the mask id.
     */
    private String regnum;

    public Long getBrandId() {
        return brandId;
    }

    public void setBrandId(Long brandId) {
        this.brandId = brandId;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getModelLineId() {
        return modelLineId;
    }

    public void setModelLineId(Long modelLineId) {
        this.modelLineId = modelLineId;
    }

    public Long getColorId() {
        return colorId;
    }

    public void setColorId(Long colorId) {
        this.colorId = colorId;
    }

    public Long getRegnumMask() {
        return regnumMask;
    }

    public void setRegnumMask(Long regnumMask) {
        this.regnumMask = regnumMask;
    }

    public Integer getManufactureYear() {
        return manufactureYear;
    }

    public void setManufactureYear(Integer manufactureYear) {
        this.manufactureYear = manufactureYear;
    }

    public String getRegnum() {
        return regnum;
    }

    public void setRegnum(String regnum) {
        this.regnum = regnum;
    }
}
