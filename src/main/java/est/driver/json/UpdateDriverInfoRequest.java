/*
 * Request for the "update-driver-info" command that copies all 29 DriverInfo2 fields into the
 * request. Each key is the same as that field's @SerializedName in DriverInfo2, so data read
 * through DriverInfoResponse goes back under identical keys.
 */
package est.driver.json;

public class UpdateDriverInfoRequest extends BlankRequest {

    /**
     * info must be non-null, because the first getter call dereferences it. hasRequiredFields is
     * not called here, so incomplete data is put as given. The null values of boxed and string
     * fields are handed to put unchanged.
     */
    public UpdateDriverInfoRequest(DriverInfo2 info) {
        put("city-id", info.getCityId());
        put("last-name", info.getLastName());
        put("first-name", info.getFirstName());
        put("middle-name", info.getMiddleName());
        put("birth-date", info.getBirthDate());
        put("gender", info.getGender());
        put("doc-ser", info.getDocSer());
        put("doc-num", info.getDocNum());
        put("doc-date", info.getDocDate());
        put("doc-place-code", info.getDocPlaceCode());
        put("doc-place", info.getDocPlace());
        put("license-ser", info.getLicenseSer());
        put("license-num", info.getLicenseNum());
        put("license-begin", info.getLicenseBegin());
        put("license-end", info.getLicenseEnd());
        put("license-place", info.getLicensePlace());
        put("license-category", info.getLicenseCategory());
        // The registered-address group and the actual-address group that follows use the same
        // six-key layout, differing only in the addrreg/addrfact prefix.
        put("addrreg-city", info.getAddrregCity());
        put("addrreg-street", info.getAddrregStreet());
        put("addrreg-house", info.getAddrregHouse());
        put("addrreg-building", info.getAddrregBuilding());
        put("addrreg-building-title-type", info.getAddrregBuildingTitleType());
        put("addrreg-flat", info.getAddrregFlat());
        put("addrfact-city", info.getAddrfactCity());
        put("addrfact-street", info.getAddrfactStreet());
        put("addrfact-house", info.getAddrfactHouse());
        put("addrfact-building", info.getAddrfactBuilding());
        put("addrfact-building-title-type", info.getAddrfactBuildingTitleType());
        put("addrfact-flat", info.getAddrfactFlat());
    }

    @Override
    public String getEmptyCommand() {
        return "update-driver-info";
    }
}
