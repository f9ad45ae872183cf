/*
 * Pairs a photo's type and owner, fixed at construction, with its stored file name and address,
 * and builds from the first two the prefix shared by that photo's cache file names.
 */
package est.auth.Responses;

import est.auth.PhotoType;


/**
 * A photo the session knows of: its type, owner, stored file name and address.
 */
public class PhotoResponse {

    private final PhotoType type;
    private final long ownerId;
    private String fileName;
    private String url;

    public PhotoResponse(PhotoType type, long ownerId, String fileName, String url) {
        this.type = type;
        this.ownerId = ownerId;
        this.fileName = fileName;
        this.url = url;
    }

    public PhotoType getType() {
        return type;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The start of the names of this photo's files in the cache: the first two of the four
     * parts (type, owner, tag, "unloaded" or the uploaded tag) that ImageUploadScheduler reads.
     */
    public String getCachePrefix() {
        // Joins the type's string form and the owner id with an underscore, so owner 42 gives
        // "<type>_42"; a null type gives "null_42" by Java string concatenation.
        return type + "_" + ownerId;
    }
}
