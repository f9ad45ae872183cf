/*
 * Loads a post for MediaFragment and binds it to the list. When the post has a pg id, onItem first
 * fetches the author through MediaPhotoCallback; otherwise it binds straight away. bindMedia then
 * builds the adapter, applies a pending scroll and requests the post's list, which
 * MediaListCallback delivers.
 */
package app.driver.frag;

import android.graphics.Typeface;

import est.auth.Media.Author;
import est.auth.Media.ItemCallback;
import est.auth.Media.Post;
import est.auth.Media.PostListAdapter;
import est.driver.ESTApp;
import est.driver.utils.FontProvider;

class MediaLoadCallback implements ItemCallback {
    final MediaFragment fragment;
    /**
     * Kept so that bindMedia can request the list for the same post after binding.
     */
    final long postId;

    MediaLoadCallback(MediaFragment fragment, long postId) {
        this.fragment = fragment;
        this.postId = postId;
    }

    @Override
    public void onItem(Post item) {
        if (item.getPgId() != null)
            ESTApp.instance.authClient.loadMedia(item.getPgId().longValue(), new MediaPhotoCallback(this, item));
        else
            bindMedia(item, null);
    }

    final void bindMedia(Post media, Author author) {

        Typeface robotoRegular = fragment.getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.RobotoRegular);
        Typeface robotoLite = fragment.getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.RobotoLite);
        Typeface robotoMedium = fragment.getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.RobotoMedium);


        // Each bind creates a new adapter, so each call replaces the list contents and the click
        // listener from scratch.
        fragment.mediaAdapter = new PostListAdapter(fragment.getContext(), fragment.listView, robotoRegular, robotoLite, robotoMedium, fragment.getChildFragmentManager(), media, author);
        fragment.mediaAdapter.setOnPostClickListener(fragment.selectionListener);
        fragment.listView.setAdapter(fragment.mediaAdapter);


        if (fragment.pendingScroll) {
            int top = fragment.getViewIndex();
            fragment.listView.setSelectionFromTop(top, 0);
            // Cleared so that a later bind on the same fragment does not jump back to the start
            // position.
            fragment.pendingScroll = false;
        }

        // Started only after mediaAdapter is assigned, which MediaListCallback depends on.
        ESTApp.instance.authClient.loadMediaList(postId, new MediaListCallback(this));

    }

    @Override
    public void onCleared() {
        System.out.println("fsdfsdfsd");
    }
}
