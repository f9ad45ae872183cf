package est.auth.Media;

public class PostHolder {

    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "post")
    private Post post;

    public Post getPost() {
        return post;
    }

}
