package est.auth.Media;

public class PostsHolder {

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("posts")
    private PopularAuthors posts;

    public PopularAuthors getPosts() {
        return posts;
    }

}
