package est.auth.Media;

public class PostHolder {

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("post")
    private Post post;

    public Post getPost() {
        return post;
    }

}
