/*
 * Receives the publications of a post and puts them into the fragment's adapter, which bindMedia
 * creates before starting this load.
 */
package app.driver.frag;

import est.auth.Media.ListCallback;
import est.auth.Media.Publication;

import java.util.ArrayList;

class MediaListCallback implements ListCallback {
    final MediaLoadCallback loadCallback;

    MediaListCallback(MediaLoadCallback owner) {
        loadCallback = owner;
    }

    @Override
    public void onList(ArrayList<Publication> items) {
        loadCallback.fragment.mediaAdapter.setPublications(items);
    }

    @Override
    public void onDone() {
        System.out.println("fsdfsdf");
    }
}
