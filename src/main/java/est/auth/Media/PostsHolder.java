package est.auth.Media;

public class PostsHolder {

    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "posts")
    private PopularAuthors posts;

    public PopularAuthors getPosts() {
        return posts;
    }

}
