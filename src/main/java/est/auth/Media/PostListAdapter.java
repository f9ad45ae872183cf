/*
 * Turns one post into the rows of a ListView. parseBody cuts the post's HTML body into a title,
 * text, image and video items. An author header is then inserted in front, and rows for related
 * publications are appended. The ListView drives getCount, getItemViewType and getView, and each
 * AdapterItem inflates or reuses its own layout through a holder kept in the view's tag. Shared
 * state includes imageHeights, which keeps recycled image rows at their measured size.
 * onPostClickListener is fired from both in-text post links and related-post rows, together with
 * the list's first visible position.
 */
package est.auth.Media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import est.auth.AppResources;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Every row is an AdapterItem in items; getView only delegates to the item at that position, so
 * all per-row logic lives in the inner item classes.
 */
public class PostListAdapter extends BaseAdapter {
    /**
     * Used for inflating, Glide requests, the link toast and the header's circular drawable; the
     * load methods skip work when it is null.
     */
    private final Context context;
    /**
     * The article being shown; parseBody reads its name and text, and HeaderItem reads its
     * timestamp.
     */
    private Post post;
    private Author author;
    private androidx.fragment.app.FragmentManager fragmentManager = null;
    /**
     * Null until setOnPostClickListener is called; both click paths check for null and then do
     * nothing.
     */
    private OnPostClickListener onPostClickListener = null;
    private Typeface nameTypeface;
    private Typeface bodyTypeface;
    private Typeface titleTypeface;

    public interface OnPostClickListener {
        public void onPostClick(long post_id, int first_visible_position);
    }

    /**
     * Starts empty, so the constructor's first buildItems adds no related-post rows.
     */
    private List<Publication> publications = new ArrayList<>();

    private LayoutInflater inflater;
    /**
     * Rebuilt as a whole by buildItems; the order is header (if any), title, body parts, then
     * related posts.
     */
    private List<AdapterItem> items;
    private ListView listView = null;

    private HashMap<String, View> views = new HashMap<>();
    /**
     * Measured image heights keyed by image URL. Rows recycled for an already measured URL get the
     * height at once, so the row does not jump while the bitmap loads.
     */
    private HashMap<String, Integer> imageHeights = new HashMap<>();

    /**
     * Returns the AdapterItem itself rather than a data object.
     */
    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * @param listView для того, чтоб сохранить позицию при вызове поста
     */
    public PostListAdapter(Context context, ListView listView, Typeface nameTypeface, Typeface bodyTypeface, Typeface titleTypeface,
                           androidx.fragment.app.FragmentManager fragmentManager, Post post, Author author) {
        // listView may be null; firstVisiblePosition then reports 0. Items are built here so the
        // adapter can be used as soon as it is constructed.
        this.context = context;
        this.listView = listView;
        this.post = post;
        this.fragmentManager = fragmentManager;
        this.nameTypeface = nameTypeface;
        this.bodyTypeface = bodyTypeface;
        this.titleTypeface = titleTypeface;
        this.author = author;
        inflater = LayoutInflater.from(context);

        buildItems();
    }

    /**
     * Order matters. parseBody returns a fresh list starting with the title. The header is then
     * inserted at index 0, giving [header, title, body…], and related posts go last.
     */
    private void buildItems() {
        items = parseBody(post);

        if(author != null)
            addAuthorHeader(author);

        for(Publication p : publications)
            items.add(new PostItem(p));
    }

    public void setOnPostClickListener(OnPostClickListener on_post_click_listener) {
        this.onPostClickListener = on_post_click_listener;
    }

    /**
     * Replaces the related-post list and re-parses the whole body, then asks the ListView to
     * redraw.
     */
    public void setPublications(List<Publication> publications) {
        this.publications = publications;

        buildItems();

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public AdapterItem getItemAt(int position) {
        return items.get(position);
    }

    /**
     * The position is used as the id, so ids do not follow an item when setPublications rebuilds
     * the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must be greater than every value returned by an item's getViewType; types 0 to 5 are in use.
     * The ListView only hands a row a recycled view of the same type.
     */
    @Override
    public int getViewTypeCount() {
        return 7;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * The ListView uses this type to pick which recycled view it passes as convertView to the
     * matching item's bindView.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    /**
     * Запиливает статью по кускам, вот так:
     * [Заголовок статьи]
     * [Текст]
     * [Текст]
     * [Видео]
     * [Текст]
     * [Видео]
     * [Текст]
     * [Текст]
     * [Текст]
     * [Картинка]
     * [Текст]
     * [Видео]
     * [Текст]
     */
    private List<AdapterItem> parseBody(Post post) {
        // The post's text must be non-null. Each loop pass cuts off the earliest complete piece,
        // so the loop ends once rest is empty.
        ArrayList<AdapterItem> elements = new ArrayList<AdapterItem>();

        String rest = post.getText();

        // The title row always comes first, ahead of any body part.
        elements.add(new TitleItem(post.getName()));

        while(rest.length() > 0) {
            // Each value is the index just past the closing tag, or -1 when the tag is absent.
            // Example: "</p>" found at index 5 gives end_p = 5 + 4 = 9, which covers the tag
            // itself. The image and video tags add their lengths, 19 and 21.
            int end_p = rest.indexOf("</p>") + (rest.indexOf("</p>") > 0 ? 4 : 0);
            int end_image = rest.indexOf("</esp-editor-image>") + (rest.indexOf("</esp-editor-image>") > 0 ? 19 : 0);
            int end_video = rest.indexOf("</esp-editor-ytvideo>") + (rest.indexOf("</esp-editor-ytvideo>") > 0 ? 21 : 0);

            // A missing tag becomes a very large value so it never wins the "smallest end"
            // comparisons below.
            if(end_p == -1) end_p = 10000000;
            if(end_image == -1) end_image = 10000000;
            if(end_video == -1) end_video = 10000000;

            // Whichever closing tag ends first decides the kind of the next piece, and the piece
            // runs from the start of rest up to and including that tag.
            if(end_p < end_image && end_p < end_video && end_p > 0) {
                String element = rest.substring(0, end_p);
                rest = rest.substring(end_p);

                elements.add(new TextItem(element));
            } else if (end_image < end_p && end_image < end_video && end_image > 0) {
                // The image piece is parsed with Jsoup, and its src attribute comes from the first
                // element with the esp-editor-image class.
                String element = rest.substring(0, end_image);
                rest = rest.substring(end_image);

                String src = org.jsoup.Jsoup.parse(element).getElementsByClass("esp-editor-image").first().attr("src");

                // A site-relative upload path gets the portal address prepended; other sources are
                // kept as they are.
                if(src.startsWith("/upload"))
                    src = "https://portal.example" + src;

                elements.add(new ImageItem(src));
            } else if (end_video < end_p && end_video < end_image && end_video > 0) {
                String element = rest.substring(0, end_video);
                rest = rest.substring(end_video);

                // The first character of the video-id attribute is dropped before the id is stored
                // in the VideoItem.
                String vid = org.jsoup.Jsoup.parse(element).getElementsByClass("esp-editor-ytvideo").first().attr("video-id");

                elements.add(new VideoItem(vid.substring(1)));
            } else {
                // When no closing tag remains, the rest of the body becomes a single final text
                // row.
                elements.add(new TextItem(rest));
                rest = "";
            }
        }

        return elements;
    }

    /**
     * Inserted at index 0 so the header sits above the title.
     */
    private void addAuthorHeader(Author author) {
        HeaderItem header = new HeaderItem(author);
        items.add(0, header);
    }

    /**
     * Показывает HTML-текст, заменяя ссылки на свои кликабельные.
     */
    protected void setHtmlText(TextView tv, String text) {
        // The esp-editor-image tag name is renamed to "image" before Html.fromHtml parses the
        // fragment.
        CharSequence sequence = Html.fromHtml(text.replace("esp-editor-image", "image"));
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);

        // Every URLSpan found in the whole text is swapped for a ClickableSpan by linkSpan.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

        for (URLSpan span : urls) {
            linkSpan(strBuilder, span);
        }

        tv.setText(strBuilder);
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpans.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Places a ClickableSpan over exactly the range and flags of the original URLSpan, then
     * removes the original, so a tap only runs the custom handler.
     */
    protected void linkSpan(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);

        ClickableSpan clickable;

        clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                String url = span.getURL();
                // Only links to portal posts open in the app; any other link only shows a toast.
                if(url.startsWith("https://portal.example/post/")) {
                    // The query is cut off first. For example, ".../post/42?x=1" becomes
                    // ".../post/42", and the last segment then yields 42.
                    if(url.contains("?"))
                        url = url.substring(0, url.indexOf("?"));

                    // Takes the last path segment, ignoring a trailing slash. For ".../post/123/"
                    // this yields "123".
                    if(url.endsWith("/"))
                        url = url.substring(0, url.length() - 1);
                    String s_id = url.substring(url.lastIndexOf("/") + 1);

                    // The current first visible position is passed along so the caller can restore
                    // the scroll position later.
                    if(onPostClickListener != null)
                        onPostClickListener.onPostClick(Long.parseLong(s_id), firstVisiblePosition());

                    System.out.println("openPost");
                } else {
                    Toast.makeText(context, "Я тебе не браузер. Тыкни на пост.", Toast.LENGTH_LONG).show();
                }
            }
        };

        // The span and its flags have to be read before removeSpan, because the original span's
        // range is no longer available afterwards.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Returns 0 when no ListView was given.
     */
    private int firstVisiblePosition() {
        if (listView != null)
            return listView.getFirstVisiblePosition();
        else
            return 0;
    }

    /**
     * convertView is either null or a recycled view of this item's view type; the item fills it or
     * inflates a new one.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).bindView(convertView);
    }

    /**
     * The timestamp is in seconds and is multiplied by 1000 for Date. For example, 86400 gives the
     * day after the epoch, formatted like "02 Jan 1970" in the default time zone and locale.
     */
    private String formatDate(long timestamp) {
        Date date = new Date(timestamp* 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        String dateText = sdf.format(date);

        // A zero timestamp shows "XXX" in place of the 1970 date.
        return timestamp == 0 ? "XXX" : dateText;
    }

    /**
     * Грузит картинку; если высота уже известна, сразу выставляет её.
     */
    private void loadImage(final String url, final ImageHolderBase holder) {
        // Records whether a stored height was applied, so the callback leaves that height alone.
        boolean cached;

        // Applies the height measured for this URL earlier, before the bitmap arrives.
        if (imageHeights.containsKey(url)) {
            holder.image.getLayoutParams().height = imageHeights.get(url);
            holder.image.requestLayout();
            cached = true;
        } else {
            cached = false;
        }

        // Skips a new request when this holder already shows this URL.
        if (this.context != null && holder.image != null &&
                !url.equals(holder.loadedUrl)) {
            Glide.with(this.context)
                    .load(url)
                    .asBitmap()
                    .format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
                    .fitCenter()
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                            // A recycled holder may have been rebound to another URL while the
                            // load ran. The bitmap is only used if holder.url still matches, so a
                            // late result cannot land in the wrong row.
                            if (holder.image != null && url.equals(holder.url)) {
                                // With no stored height, the view is switched to WRAP_CONTENT so
                                // it takes the bitmap's own height.
                                if (!cached) {
                                    holder.image.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                }

                                holder.image.setImageBitmap(resource);
                                // Marks the URL as shown; ImageItem and loadImage compare against
                                // this value to avoid clearing or reloading the same image.
                                holder.loadedUrl = url;

                                if (!cached)
                                    holder.image.requestLayout();
                            }
                        }
                    });
        }
    }

    /**
     * Просто грузит картинку, не пытаясь определить размер.
     */
    private void loadImageInstant(final String url, final ImageHolderBase holder) {
        // Used for related-post covers. It center-crops into the view's fixed size and never
        // touches the height, and it reloads even when loadedUrl already matches.
        if (this.context != null && holder.image != null) {
            Glide.with(this.context)
                    .load(url)
                    .asBitmap()
                    .format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
                    .centerCrop()
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                            // Drops the result when the holder has been rebound to another URL
                            // while the load ran.
                            if (holder.image != null && url.equals(holder.url)) {
                                holder.image.setImageBitmap(resource);
                                holder.loadedUrl = url;
                            }
                        }
                    });
        }
    }

    /**
     * Loads the author avatar, center-cropped.
     */
    private void loadHeaderImage(final String url, final ImageView view) {
        if(this.context != null) {
            Glide.with(this.context)
                    .load(url)
                    .asBitmap()
                    .centerCrop()
                    .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(view) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // setResource is overridden so the bitmap is drawn as a circle rather
                            // than set directly.
                            androidx.core.graphics.drawable.RoundedBitmapDrawable circularBitmapDrawable =
                                    androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            view.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
    }

    /**
     * One row of the list. getViewType must be stable for an item, and bindView must accept a view
     * previously made by an item of the same type.
     */
    private interface AdapterItem {
        public int getViewType();
        public View bindView(View view);
    }

    /**
     * A body fragment of HTML shown with the body typeface. Type 0.
     */
    private class TextItem implements AdapterItem {
        private String text = "";

        public TextItem(String text) {
            this.text = text;
        }

        @Override
        public int getViewType() {
            return 0;
        }

        @Override
        public View bindView(View view) {
            TextViewHolder holder = null;

            // On first use, the layout is inflated and its TextView cached in the tag; recycled
            // views reuse that cached holder.
            if (view == null) {
                view = inflater.inflate(AppResources.LayoutIds.media_html_text, null);
                holder = new TextViewHolder();
                holder.text = (TextView) view.findViewById(AppResources.ViewIds.tvText);
                holder.text.setTypeface(bodyTypeface);
                view.setTag(holder);
            } else {
                holder = (TextViewHolder) view.getTag();
            }

            setHtmlText(holder.text, text);

            return view;
        }
    }

    /**
     * The post name as plain text in the title typeface. Type 5.
     */
    private class TitleItem implements AdapterItem {
        private String title = "";

        public TitleItem(String title) {
            this.title = title;
        }

        @Override
        public int getViewType() {
            return 5;
        }

        @Override
        public View bindView(View view) {
            TextViewHolder holder = null;

            if (view == null) {
                view = inflater.inflate(AppResources.LayoutIds.media_html_title, null);
                holder = new TextViewHolder();
                holder.text = (TextView) view.findViewById(AppResources.ViewIds.tvText);
                holder.text.setTypeface(titleTypeface);
                view.setTag(holder);
            } else {
                holder = (TextViewHolder) view.getTag();
            }

            if (holder.text != null)
                holder.text.setText(title);

            return view;
        }
    }

    /**
     * A body image row. Type 1.
     */
    private class ImageItem implements AdapterItem {
        private String url = "";

        ImageItem(String url) {
            this.url = url;
        }

        @Override
        public int getViewType() {
            return 1;
        }

        @Override
        public View bindView(View view) {
            ImageViewHolder holder = null;

            if (view == null) {
                view = inflater.inflate(AppResources.LayoutIds.media_html_image, null);
                holder = new ImageViewHolder();
                holder.url = url;
                holder.image = (ImageView) view.findViewById(AppResources.ViewIds.ivImage);
                holder.frame = (LinearLayout) view.findViewById(AppResources.ViewIds.llFrame);
                view.setTag(holder);
            } else {
                holder = (ImageViewHolder) view.getTag();
                // Runs before holder.url is reassigned, so the height measured for the image this
                // view showed last is stored under that old URL. Only a non-zero height is saved,
                // and only the first one for a URL.
                if (holder.image.getHeight() != 0 && !imageHeights.containsKey(holder.url)) {
                    imageHeights.put(holder.url, holder.image.getHeight());
                }

                // Clears the old picture unless this holder already displays the same URL, so a
                // recycled row does not show the previous image while loading.
                if (!url.equals(holder.loadedUrl))
                    holder.image.setImageResource(android.R.color.transparent);
            }

            // Must be set before loadImage, because the load callback compares its URL with
            // holder.url.
            holder.url = url;

            loadImage(holder.url, holder);

            return view;
        }
    }

    /**
     * An embedded video row hosted in a YoutubeFragment. Type 2.
     */
    private class VideoItem implements AdapterItem {
        private String videoId = "";

        VideoItem(String videoId) {
            this.videoId = videoId;
        }

        @Override
        public int getViewType() {
            return 2;
        }

        @Override
        public View bindView(View view) {
            VideoViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(AppResources.LayoutIds.media_html_video, null);
                // Each inflated row gets a freshly generated id for its container. The fragment
                // transaction places the fragment by id, so rows sharing one id would collide.
                View container = view.findViewById(AppResources.ViewIds.youtube_fragment);
                container.setId(androidx.core.view.ViewCompat.generateViewId());
                holder = new VideoViewHolder();
                holder.youtubeFragment = YoutubeFragment.newInstance(videoId);
                fragmentManager.beginTransaction().replace(container.getId(), holder.youtubeFragment).commit();
                view.setTag(holder);
            } else {
                // A recycled row keeps its fragment and only has its video switched.
                holder = (VideoViewHolder) view.getTag();
                holder.youtubeFragment.setVideoUrl(videoId);
            }
            // Called on every bind, for both new and recycled rows.
            holder.youtubeFragment.releasePlayer();

            return view;
        }
    }

    /**
     * A related-publication row with cover, owner, date, name and short text. Type 4.
     */
    private class PostItem implements AdapterItem {
        private String text = "";
        private Publication publication = null;

        PostItem(Publication publication) {
            this.publication = publication;
        }

        public int getViewType() {
            return 4;
        }

        public View bindView(View view) {
            PostViewHolder holder = null;

            if (view == null) {
                view = inflater.inflate(AppResources.LayoutIds.media_html_relative_post, null);
                holder = new PostViewHolder();
                holder.postFrame = (LinearLayout) view.findViewById(AppResources.ViewIds.postFrame);
                holder.image = (ImageView) view.findViewById(AppResources.ViewIds.ivImage);
                holder.authorName = (TextView) view.findViewById(AppResources.ViewIds.tvAuthorName);
                holder.date = (TextView) view.findViewById(AppResources.ViewIds.tvDate);
                holder.postName = (TextView) view.findViewById(AppResources.ViewIds.tvPostName);
                holder.postText = (TextView) view.findViewById(AppResources.ViewIds.tvPostText);

                holder.authorName.setTypeface(bodyTypeface);
                holder.date.setTypeface(bodyTypeface);
                holder.postName.setTypeface(nameTypeface);
                holder.postText.setTypeface(bodyTypeface);

                view.setTag(holder);
            } else {
                holder = (PostViewHolder) view.getTag();
                // The old cover is cleared on reuse, because a publication without a cover starts
                // no load to replace it.
                holder.image.setImageResource(android.R.color.transparent);
            }

            // The cover is loaded only when both the cover and its src are present; the path is
            // prefixed with the portal address.
            if(publication.getCover() != null && publication.getCover().getSrc() != null) {
                holder.url = "https://portal.example" + publication.getCover().getSrc();
                loadImageInstant(holder.url, holder);
            }

            // Each text field gets an empty string when its value is null, so a recycled row never
            // keeps the previous publication's text.
            if(holder.authorName != null) {
                if(publication.getOwner() != null)
                    holder.authorName.setText(publication.getOwner().getFullName());
                else
                    holder.authorName.setText("");
            }

            if(holder.date != null) {
                if(publication.getTimestamp() != null)
                    holder.date.setText(formatDate(publication.getTimestamp()));
                else
                    holder.date.setText("");
            }

            if(holder.postName != null) {
                if(publication.getName() != null)
                    holder.postName.setText(publication.getName());
                else
                    holder.postName.setText("");
            }

            if(holder.postText != null) {
                if(publication.getTextLimited() != null)
                    holder.postText.setText(publication.getTextLimited());
                else
                    holder.postText.setText("");
            }

            // A new listener is set on each bind so the click opens this row's publication, not
            // the one the view was first made for.
            if(holder.postFrame != null)
                holder.postFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onPostClickListener != null)
                            onPostClickListener.onPostClick(publication.getId(), firstVisiblePosition());
                    }
                });

            return view;
        }
    }

    /**
     * The author header with a circular avatar, the author's name and the post date. Type 3.
     */
    private class HeaderItem implements AdapterItem {
        private Author author;

        HeaderItem(Author author) {
            this.author = author;
        }

        @Override
        public int getViewType() {
            return 3;
        }

        @Override
        public View bindView(View view) {
            HeaderViewHolder holder = null;

            if (view == null) {
                view = inflater.inflate(AppResources.LayoutIds.media_html_post_group_header, null);
                holder = new HeaderViewHolder();
                holder.image = (ImageView) view.findViewById(AppResources.ViewIds.ivImage);
                holder.name = (TextView) view.findViewById(AppResources.ViewIds.tvPostGroupName);
                holder.date = (TextView) view.findViewById(AppResources.ViewIds.tvPostDate);

                holder.name.setTypeface(nameTypeface);
                holder.date.setTypeface(bodyTypeface);

                view.setTag(holder);
            } else {
                holder = (HeaderViewHolder) view.getTag();
            }

            // Skipped if the author has no icon. The avatar path is built from the user id and the
            // icon file name.
            if (author.getIcon() != null) {
                String url = "https://portal.example/uploads/" + author.getUserId() + "/" + author.getIcon().getName();
                loadHeaderImage(url, holder.image);
            }

            holder.name.setText(author.getName());
            // The date shown is the post's timestamp, not anything taken from the author.
            holder.date.setText(formatDate(post.getTimestamp()));

            return view;
        }
    }

    /**
     * Shared state for rows with a loaded image. url is the image the row currently wants;
     * loadedUrl is the one actually shown, null until the first load finishes.
     */
    class ImageHolderBase {
        ImageView image;
        String url;
        String loadedUrl = null;
    }

    class TextViewHolder {
        TextView text;
    }

    class ImageViewHolder extends ImageHolderBase {
        LinearLayout frame;
    }

    class PostViewHolder extends ImageHolderBase {
        TextView authorName;
        TextView date;
        TextView postName;
        TextView postText;
        LinearLayout postFrame;
    }

    class VideoViewHolder {
        YoutubeFragment youtubeFragment;
    }

    class HeaderViewHolder {
        ImageView image;
        TextView name;
        TextView date;
    }
}
