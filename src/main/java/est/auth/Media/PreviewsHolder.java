package est.auth.Media;

import java.util.ArrayList;

public class PreviewsHolder {

    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "previews")
    private ArrayList<Publication> previews;

    public ArrayList<Publication> getPreviews() {
        return previews;
    }

}
