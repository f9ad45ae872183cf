package est.auth.Media;

public class PageHolder {

    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "pg")
    private Author page;

    public Author getPage() {
        return page;
    }

}
