/*
 * Callback handed a single Post, or told that the current item was cleared.
 */
package est.auth.Media;

public interface ItemCallback {
    void onCleared();
    void onItem(Post post);
}
