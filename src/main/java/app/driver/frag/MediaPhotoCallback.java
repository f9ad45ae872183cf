/*
 * Completes a post's load after its author request: a result binds the post with that author, and
 * onFinished binds it without one.
 */
package app.driver.frag;

import est.auth.Media.Author;
import est.auth.Media.LoadCallback;
import est.auth.Media.Post;

class MediaPhotoCallback implements LoadCallback {
    final MediaLoadCallback loadCallback;
    final Post post;

    MediaPhotoCallback(MediaLoadCallback loadCallback, Post post) {
        this.loadCallback = loadCallback;
        this.post = post;
    }

    @Override
    public void onResult(Author photo) {
        loadCallback.bindMedia(post, photo);
    }

    @Override
    public void onFinished() {
        loadCallback.bindMedia(post, null);
    }
}
