package est.auth.Media;

import java.util.ArrayList;

public class PreviewsHolder {

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("previews")
    private ArrayList<Publication> previews;

    public ArrayList<Publication> getPreviews() {
        return previews;
    }

}
