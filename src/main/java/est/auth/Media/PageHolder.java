package est.auth.Media;

public class PageHolder {

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("pg")
    private Author page;

    public Author getPage() {
        return page;
    }

}
