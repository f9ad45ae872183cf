/*
 * Loads images into Android views through Glide and keeps three in-memory LRU bitmap caches
 * alongside Glide's own caches. Plain URL loads use a density-suffixed key and a byte-sized cache.
 * Photo loads described by a PhotoResponse go to an on-disk file if the scheduler has one. Failing
 * that, they try the memory caches and Glide's cache, and last a server request for a fresh URL.
 * Each route first checks the kilobyte-sized memory cache that matches the view: carCache for a
 * RoundImageButton, avatarCache for anything else. These caches are created lazily or by
 * initCaches and dropped by clearCaches. Most work needs a non-null Context, and the photo routes
 * read and write photo data through ESTApp.instance's auth client.
 */
package est.driver.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import est.auth.Inner.model.APIError;
import est.auth.Inner.location.ImageSizeResolver;
import est.auth.PhotoType;
import est.auth.Responses.PhotoResponse;
import est.auth.callbacks.PairCallback;
import est.driver.ESTApp;
import app.driver.common.Toggle;
import est.driver.json.DriverCar;
import est.gui.controls.RoundImageButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {
    /**
     * Supplies Glide requests, resources and display density; the loading methods that check it do
     * nothing while it is null.
     */
    private Context context;
    /**
     * Consulted only by getTypeCode.
     */
    private ImageSizeResolver urlResolver;
    /**
     * Answers findCachedFile lookups for the photo routes and receives the store, has, clear and
     * trim calls, which this class only forwards.
     */
    private   ImageUploadScheduler diskCache;
    /**
     * Capacity shared by carCache and avatarCache, counted in kilobytes because their sizeOf
     * divides byte counts by 1024, so it equals a quarter of the maximum heap. With a 256 MB heap,
     * 268435456 / 4096 = 65536 KB, so each cache holds up to 64 MB of bitmaps.
     */
    int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 4096);
    /**
     * Memory cache for RoundImageButton targets, keyed by photo URL, an underscore and a file
     * name; null until initCaches, loadAvatarCached or putBitmap creates it, and set back to null
     * by clearCaches.
     */
    private  androidx.collection.LruCache<String, Bitmap> carCache = null;
    /**
     * Same lifecycle and key form as carCache, but serves every view that is not a
     * RoundImageButton.
     */
    private  androidx.collection.LruCache<String, Bitmap> avatarCache = null;
    /**
     * Keyed by the full request URL, density suffix included for loadImage and loadBitmap; only
     * loadIntoView and loadBitmap use it, never the photo routes.
     */
    private  androidx.collection.LruCache<String, Bitmap> bitmapCache = null;
    /**
     * Set by initCaches and cleared by clearCaches; only the RoundImageButton branch of
     * loadFromFile reads it, to decide whether a decoded bitmap goes into carCache.
     */
    private  boolean cacheEnabled = false;
    public ImageLoader(Context context){
        this.context = context;
        diskCache = new ImageUploadScheduler(context);
        urlResolver = new ImageSizeResolver(context);
        // This cache measures entries by bitmap bytes, so it holds up to 10485760 bytes of bitmaps.
        bitmapCache = new androidx.collection.LruCache<String, android.graphics.Bitmap>(10 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counts raw bytes to match the 10 MB limit; a 100 x 100 ARGB_8888 bitmap weighs
                // 100 * 100 * 4 = 40000.
                return value.getByteCount();
            }
        };
    }


    /**
     * Forwards to the size resolver; the value is whatever getSize returns for that photo type.
     */
    public int getTypeCode(PhotoType photoType){
         return urlResolver.getSize( photoType );
    }

    public void loadImage(
            String url, final ImageView imageView){
        final String postFix = densitySuffix();
        final String key = url + postFix;
        Log.d("im","loadImageIntoView: "+key);
        loadIntoView( key,  imageView);
    }

    /**
     * Same as loadImage without the density suffix: the url itself is both the cache key and the
     * address loaded.
     */
    public void loadImageRaw(
            String url, final ImageView imageView){
        final String key = url;
        Log.d("im","loadImageIntoView: "+key);
        loadIntoView( key,  imageView);
    }

    /**
     * Shows a bitmapCache hit at once; on a miss Glide decodes the key as a URL in ARGB_8888 with
     * center crop, and the target caches and shows the result. Both branches set CENTER_CROP so a
     * cached bitmap looks the same as a fresh one. Nothing happens without a context, and a failed
     * load changes nothing because the SimpleTarget only overrides success.
     */
    private void loadIntoView(final String key,final ImageView imageView){

        if (this.context != null) {

            Bitmap bitmap = bitmapCache.get(key);
            if (bitmap == null)
               Glide.with(context).load(key)
                        .asBitmap()
                        .format( com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
                            .centerCrop()
                        .into(

                                new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

                                    @Override
                                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                        // Caching before display means the next call with the same
                                        // key skips Glide entirely.
                                        bitmapCache.put(key,bitmap);
                                        imageView.setImageBitmap(bitmap);
                                        imageView.setScaleType ( ImageView.ScaleType.CENTER_CROP);
                                    }
                                }
                        );
            else {
                 imageView.setImageBitmap(bitmap);
                imageView.setScaleType ( ImageView.ScaleType.CENTER_CROP);
            }
        }
    }


    /**
     * Delivers the bitmap to the caller's target instead of a view, through the same
     * density-suffixed key and bitmapCache as loadImage. The caller's onResourceReady always gets
     * null for the animation argument, and on a cache hit it runs synchronously on the calling
     * thread.
     */
    public void loadBitmap(
            String url, final com.bumptech.glide.request.target.SimpleTarget<Bitmap> bitmapGlideBuilder){
        final String postFix = densitySuffix();
        final String key = url + postFix;

        if (this.context != null) {
            Bitmap bitmap = bitmapCache.get(key);
            if (bitmap == null)
                Glide.with(context).load(key)
                        .asBitmap()
                        .format( com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
                        .centerCrop()
                        .into(

                                new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

                                    @Override
                                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                        bitmapCache.put(key,bitmap);
                                        bitmapGlideBuilder.onResourceReady(bitmap,null);

                                    }
                                }


                        );
            else
                bitmapGlideBuilder.onResourceReady(bitmap,null);

        }
    }

    /**
     * Forwards to the scheduler's cancelAllUploads; none of this class's memory caches are
     * touched.
     */
    public void clearDiskCache(){
        diskCache.cancelAllUploads();
    }

    /**
     * Loads the density-suffixed url with center crop and shows it as a RoundedBitmapDrawable with
     * the given corner radius in pixels. bitmapCache is neither read nor filled. Because a
     * ViewTarget is used, the request is tied to targetView, so a newer Glide request on that view
     * replaces this one.
     */
    public void loadRounded(String url, final ImageView targetView,final int radius){
        if (this.context != null) {
            final String postFix = densitySuffix();
            final String key = url + postFix;
            Glide.with(context).load(key)
                    .asBitmap()
                    .format( com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
                    .centerCrop()
                    .into( new com.bumptech.glide.request.target.ViewTarget<ImageView, Bitmap>(targetView) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                            androidx.core.graphics.drawable.RoundedBitmapDrawable rounded =
                                    androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                            rounded.setCornerRadius(radius);
                            rounded.setAntiAlias(true);
                            targetView.setImageDrawable(rounded);
                        }
                    } );
        }
    }


    /**
     * Shows the current user's photo: the auth client's saved result payload supplies the
     * PhotoResponse and the current image tag is the wanted file name, so a tag that differs from
     * the payload's name also sends a server request. Goes through loadWithCache, so a disk file
     * is drawn with the top-anchored transformation rather than center crop.
     */
    public void loadUserImage(final View iv, Integer defaultImage,final LoadCallback callback){
        ImageLoader.this.loadWithCache(iv,  ESTApp.instance.getAuthClient().getResultPayload(),
                ESTApp.instance.getAuthClient().getCurrentPersonImageTag(),defaultImage,true,
                callback
        );

    }

    /**
     * A model loader whose every fetch throws IOException, so a Glide request built with it can
     * only finish from Glide's memory or disk cache and otherwise fails through its listener.
     * getId returns the model string, so together with any signature the cache identity is the URL
     * string itself.
     */
    class FailingModelLoader implements com.bumptech.glide.load.model.stream.StreamModelLoader<String> {
        @Override
        public com.bumptech.glide.load.data.DataFetcher<InputStream> getResourceFetcher(
                        final String model, int widthPixels, int heightPixels) {
            return new com.bumptech.glide.load.data.DataFetcher<InputStream>() {

                // Throws on each attempt, and loadData only forwards here, so no data is ever read
                // from the network.
                public InputStream fetchStream(Priority priority) throws Exception {

                        throw new IOException("Forced Glide network failure");

                }

                // Nothing is opened, so cleanup and cancel have nothing to release or stop.
                @Override
                public void cleanup() {
                }

                @Override public void cancel() {}

                @Override public String getId() {
                    return model;
                }


                @Override
                public InputStream loadData(Priority priority) throws Exception {
                    return fetchStream(priority);
                }
            };


        }
    }


    /**
     * A GlideUrl that downloads from one address but is cached under a separate string, so images
     * fetched from differing addresses can share one cache entry that a later cache-only request
     * for that string can hit.
     */
    public class CacheKey extends com.bumptech.glide.load.model.GlideUrl{

         /**
          * Returned as the cache key in place of the URL; its value decides which disk and memory
          * entries the request reads and writes.
          */
         private String key;

        public CacheKey(String url, String key){
            super(url);
            this.key = key;
        }

        @Override
        public String getCacheKey() {

            return key;
        }

        @Override
        public String toString() {
            // the plain url, not the overridden cache key
            return super.getCacheKey();
        }

    }



    /**
     * Loads the owner's avatar but asks for fileName rather than the name stored in the
     * PhotoResponse. A non-null fileName that differs from the stored one also triggers a server
     * fetch after a cache hit.
     */
    public void loadAvatarWithPath(
            final View iv,
            long estateId,
            Integer defaultImage,
            String fileName,
            final LoadCallback callback){

           ImageLoader.this.loadWithCache(iv, ESTApp.instance.getAuthClient().loadPhoto( PhotoType.Avatar, estateId ),
                   fileName
           ,defaultImage,true,
                        callback
                );
    }

    /**
     * Passes the stored file name itself, so overrideCache is false downstream: a cache hit ends
     * the load, and the server is asked only after a cache miss. With no stored name and no disk
     * file, failure is reported at once.
     */
    public void loadAvatar(
            final View iv,
            long estateId,
            Integer defaultImage,
            final LoadCallback callback){
        final  PhotoResponse res = ESTApp.instance.getAuthClient().loadPhoto(PhotoType.Avatar, estateId);
        final String fileName = res.getFileName();

        ImageLoader.this.loadWithCache(iv, res,
                fileName
                ,defaultImage,true,
                callback
        );

    }

    /**
     * Routes a PhotoResponse to a disk file from the scheduler, else to a cache-only Glide load
     * with a server fallback, else to a direct server fetch. canCache allows the cache-only step,
     * and forceMemCache makes the cache-only and file steps fill the memory cache instead of
     * drawing. The routing is identical to loadWithCallbacks except that a disk file is
     * center-cropped here, because carImage is true.
     */
    private void loadResponseImage(
            final View iv,
            final PhotoResponse res,
            final String fileName,
            final Integer defaultImage,

            boolean canCache,
            boolean forceMemCache,
            final LoadCallback callbk){

        // Lets at most one outcome through: after the first onSuccess or onFailure, later calls
        // from the cached load and the server load are dropped. For example, a cache hit reports
        // success; the server load that follows for a new file name can still update the view, but
        // its result is not reported.
        final LoadCallback callback = new LoadCallback() {
            boolean finished = false;
            @Override
            public void onSuccess() {
                if (callbk!=null && ! finished) {
                    finished = true;
                    callbk.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                if (callbk!=null && ! finished) {
                    finished = true;
                    callbk.onFailure();
                }
            }
        };

        // Looked up by photo type, owner id and the wanted file name, so a newer fileName finds
        // only a file cached under that name.
        final File file = diskCache.findCachedFile( res.getType(), res.getOwnerId(), fileName );
        // True only when a name was asked for and it differs from the one on record: stored a.jpg
        // with fileName b.jpg gives true, while fileName null or a.jpg gives false.
        final boolean overrideCache =  fileName != null && !fileName.equals( res.getFileName() );
        // The disk route receives the caller's callback directly, not the once-only wrapper.
        if (file != null  ){
            //init file loading
            loadFromFile(  iv,   file, fileName,   res,
                           defaultImage,  forceMemCache, true,
                           callbk);
        }
        else {
            // The cache-only step needs a stored file name, because that name forms the memory key
            // suffix and the Glide signature.
            final boolean cachedFirst = canCache && res.getFileName()!=null;
            if (cachedFirst)
            {

                // The memory cache and Glide's cache are tried first; a miss falls through to the
                // server in onFailure.
                loadIntoTarget(iv,   res,    defaultImage, forceMemCache, new LoadCallback() {
                    boolean finished = false;
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                        finished = true;
                        // fetch only if we have custom filename
                        if (overrideCache){
                            // The image under the stored name is already shown and reported; this
                            // fetch then brings the newer file name into the same view.
                            fetchFromServer();
                        }

                    }

                    @Override
                    public void onFailure() {
                         // Any cache failure goes to the server, even when overrideCache is false,
                         // and asks for fileName, which loadCarImage can leave null.
                         fetchFromServer();
                    }

                    void fetchFromServer(){
                        ESTApp.instance.getAuthClient().requestPhotoUrl( res.getType(), res.getOwnerId(), fileName,
                                new PairCallback() {
                                    @Override
                                    public void onSuccess(String url, String pickedName) {
                                        // cachedFirst is always true inside this branch, so no
                                        // placeholder is passed to loadFromUrl.
                                        Integer addDefaultImage = cachedFirst ? null : defaultImage;
                                        loadFromUrl(  iv,   url, pickedName, res,
                                                addDefaultImage,
                                                callback);
                                    }

                                    @Override
                                    public void onError(APIError error) {
                                        // A failed URL request ends the load as failure; after an
                                        // earlier success, the guard drops it.
                                        callback.onFailure();
                                    }
                                } );
                    }
                } );

            }else
            {
                // Without a stored name there is nothing to try from cache, so only an explicit,
                // different file name leads to a server request; otherwise failure is reported at
                // once.
                if (overrideCache){
                    // fetch only if we have custom filename
                    ESTApp.instance.getAuthClient().requestPhotoUrl( res.getType(), res.getOwnerId(), fileName,
                            new PairCallback() {
                                @Override
                                public void onSuccess(String url, String pickedName) {
                                    Integer addDefaultImage = cachedFirst ? null : defaultImage;
                                    // The server returns its own pickedName; if that equals the
                                    // stored name there is nothing newer to show, and the load is
                                    // reported as failure.
                                    if (!pickedName.equals(res.getFileName()))
                                        loadFromUrl(  iv,   url, pickedName, res,
                                            addDefaultImage,
                                            callback);
                                    else
                                        callback.onFailure();
                                }

                                @Override
                                public void onError(APIError error) {
                                    callback.onFailure();
                                }
                            } );
                }else{
                        callback.onFailure();
                }
            }
        }
    }

    /**
     * Each of the four seat and side photo types takes its tag as the file name and, when the
     * DriverCar already holds that bitmap, shows it directly. Otherwise the car must carry a
     * "car-id" entry, and the photo is loaded through loadResponseImage with the cache step
     * allowed and the view drawn, not just cached. A car with no such entry reports failure.
     */
    public void loadCarImage (
            final View iv,
            PhotoType photoType,
            Integer defaultImage,
            DriverCar car,
            final LoadCallback callback){

        // Stays null for photo types outside the switch, which makes overrideCache false
        // downstream.
        String filename = null;
        switch ( photoType ){
            case CarBackSeat:
                filename = car.getBackSeatPhotoTag();
                if (car.getBackSeatPhoto()!=null){
                    // setViewBitmap reports success to the callback before this returns.
                    setViewBitmap( iv,car.getBackSeatPhoto(),callback );

                    return;
                }
                break;
            case CarFrontSeat:
                filename = car.getFrontSeatPhotoTag();
                if (car.getFrontSeatPhoto()!=null){
                    setViewBitmap( iv,car.getFrontSeatPhoto(),callback );
                    return;
                }
                break;
            case CarBackRight:
                filename = car.getBackRightPhotoTag();
                if (car.getBackRightPhoto()!=null){
                    setViewBitmap( iv,car.getBackRightPhoto(),callback );
                    return;
                }
                break;
            case CarFrontLeft:
                filename = car.getFrontLeftPhotoTag();
                if (car.getFrontLeftPhoto()!=null){
                    setViewBitmap( iv,car.getFrontLeftPhoto(),callback );
                    return;
                }
                break;

        }
        // The load needs a "car-id" entry; the photo itself is looked up by car.getId().
        if (car!=null &&car.getLong("car-id")!=null){
            final boolean canCache = true;

            final  PhotoResponse res = ESTApp.instance.getAuthClient().loadPhoto( photoType, car.getId() );
            loadResponseImage(  iv,   res,  filename,    defaultImage, canCache, false,
            callback );

        }
        else {
            if (callback!=null)
                callback.onFailure();
        }

    }


    /**
     * For image views the bitmap is re-encoded as JPEG at quality 100 so Glide can load it from
     * bytes; the callback is then told of success.
     */
    private void setViewBitmap(View view,Bitmap bitmap,LoadCallback callback){
        if (view instanceof ImageView){
            byte[] imageAsBytes = toJpegBytes(bitmap);
            Glide.with(context)
                    .load(imageAsBytes)
                    .asBitmap()
                    .centerCrop()
                    .into((ImageView) view);
        }
        else
        if (view instanceof RoundImageButton) {
            // A RoundImageButton gets the bitmap directly as a drawable with no re-encoding, and
            // any other view type is left untouched.
            Drawable drawable = new BitmapDrawable( context.getResources(), bitmap);
            ((RoundImageButton) view).setBackgroundImage(drawable);
        }
        // Success is reported as soon as the request is issued, before Glide has decoded the bytes
        // for an ImageView.
        if (callback != null)
            callback.onSuccess();
    }


    /**
     * Quality 100 keeps compression loss low, but JPEG has no alpha channel, so transparency does
     * not survive the round trip; the whole encoded image is held in memory.
     */
    private byte[] toJpegBytes(Bitmap bitmap){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Posting defers the request to the view's message queue, so it runs later on the UI thread;
     * the drawable is center-cropped into the view without any of this class's memory caches.
     */
    public void loadResourceImage(final int drawableId, final ImageView view){
        view.post( new Runnable() {
            @Override
            public void run() {
                Glide.with(context)
                        .load( drawableId )
                        .asBitmap()
                        .centerCrop()
                        .into(view);
            }
        }  );
    }



    /**
     * Outcome of the photo loaders; the wrappers in loadResponseImage and loadWithCallbacks
     * deliver at most one of the two calls, and every caller-supplied callback here may be null.
     */
    public interface LoadCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * Creates whichever of carCache and avatarCache is missing, each capped at cacheSize
     * kilobytes, and turns on cacheEnabled; calling it again keeps existing entries.
     */
    public  void initCaches(){
        if (carCache == null)
        carCache = new androidx.collection.LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap( key, value );
            }
            // Integer division truncates, so a 40000-byte bitmap counts as 39 KB and one under
            // 1024 bytes counts as 0.
            protected int sizeOfBitmap(String key,android.graphics.Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };


        if (avatarCache == null)
        avatarCache = new androidx.collection.LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap( key, value );
            }
            protected int sizeOfBitmap(String key,android.graphics.Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

        cacheEnabled = true;
    }

    /**
     * Makes sure both memory caches exist without setting cacheEnabled, then loads the avatar with
     * forceMemCache on. A memory hit draws at once. On a miss, a cache-only Glide hit goes into
     * the memory cache without drawing or reporting success, and a disk file is likewise only
     * cached, though its listener reports success. With no hit at all, the server route still
     * draws into the view.
     */
    public void loadAvatarCached(
            View iv,
            long estateId,
            Integer defaultImage,
            LoadCallback callback){

        if (carCache == null)
        carCache = new androidx.collection.LruCache<String, Bitmap>(cacheSize) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        return sizeOfBitmap( key, value );
                    }
            protected int sizeOfBitmap(String key,android.graphics.Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };


        if (avatarCache == null)
        avatarCache = new androidx.collection.LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap( key, value );
            }
            protected int sizeOfBitmap(String key,android.graphics.Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };


            final  PhotoResponse res = ESTApp.instance.getAuthClient().loadPhoto(PhotoType.Avatar, estateId);
            final String fileName = res.getFileName();
            ImageLoader.this.loadWithCallbacks(iv,  res,
                    fileName,defaultImage,true,true,
                    callback
            );

    }



    /**
     * Empties and drops both kilobyte caches and turns off cacheEnabled; restoreFromMemory misses
     * until putBitmap or loadAvatarCached recreates them. bitmapCache is left as is.
     */
    public void clearCaches(){
        if ( carCache!=null ){
            // An IllegalStateException from evictAll is printed and swallowed, so the reference
            // below is still cleared.
            try {
                carCache.evictAll();
            }
            catch (IllegalStateException e){
                System.out.println("clearLruCache IllegalStateException 1");
            }
            carCache = null;
        }
        if ( avatarCache!=null ){
            try {
                avatarCache.evictAll();
            }
            catch (IllegalStateException e){
                System.out.println("clearLruCache IllegalStateException 2");
            }
            avatarCache = null;
        }
        cacheEnabled = false;
    }

    /**
     * Forwards the file and listener to the scheduler's cacheAvatar; this class keeps no reference
     * to either.
     */
    public void storeFile(File file,PermissionListener listener){

        diskCache.cacheAvatar(file,listener);
    }

    public void storeCar(DriverCar car){
        diskCache.cacheCarImages(car);
    }

    /**
     * The answer comes entirely from the scheduler's hasCarImage.
     */
    public boolean hasCar(PhotoType photoType,DriverCar car){
        return diskCache.hasCarImage( photoType,  car);
    }

    /**
     * The drawing variant of loadWithCallbacks: forceMemCache is false, so bitmaps found in cache
     * or on disk go into the view.
     */
    private void loadWithCache(
            final View iv,
            final PhotoResponse res,
            final String fileName,
            final Integer defaultImage,
            final boolean canCache,
            final LoadCallback callbk){
            loadWithCallbacks( iv,    res,  fileName,    defaultImage,    canCache,    false,    callbk);
    }

    /**
     * Forwards to the scheduler's uploadCachedImages; this class removes nothing itself.
     */
    public void trimDiskCache(){
        diskCache.uploadCachedImages();
    }

    /**
     * Follows the same routing as loadResponseImage step for step, except that a disk file is
     * passed with carImage false and so gets the top-anchored transformation. Every avatar and
     * user-image entry point comes through here.
     */
    private void loadWithCallbacks(
            final View iv,
            final PhotoResponse res,
            final String fileName,
            final Integer defaultImage,
            final boolean canCache,
            boolean forceMemCache,
            final LoadCallback callbk){

        final LoadCallback callback = new LoadCallback() {
            boolean finished = false;
            @Override
            public void onSuccess() {
                if (callbk!=null && ! finished) {
                    finished = true;
                    callbk.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                if (callbk!=null && ! finished) {
                    finished = true;
                    callbk.onFailure();
                }
            }
        };

        final File file = diskCache.findCachedFile( res.getType(), res.getOwnerId(), fileName );
        final boolean overrideCache =  fileName != null && !fileName.equals( res.getFileName() );
        if (file != null  ){
            //init file loading
            loadFromFile(  iv,   file, fileName,   res,
                    defaultImage,  forceMemCache, false,
                    callbk);
        }
        else {
            // Example: with stored name a.jpg, fileName b.jpg and canCache true, the cache is
            // tried under a.jpg, shown and reported. The server is then asked for b.jpg, and its
            // result is drawn over it without a second report.
            final boolean cachedFirst = canCache && res.getFileName()!=null;
            if (cachedFirst)
            {

                loadIntoTarget(iv,   res,    defaultImage, forceMemCache, new LoadCallback() {
                    boolean finished = false;
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                        finished = true;
                        // fetch only if we have custom filename
                        if (overrideCache){
                            fetchFromServer();
                        }

                    }

                    @Override
                    public void onFailure() {
                        fetchFromServer();
                    }

                    void fetchFromServer(){
                        ESTApp.instance.getAuthClient().requestPhotoUrl( res.getType(), res.getOwnerId(), fileName,
                                new PairCallback() {
                                    @Override
                                    public void onSuccess(String url, String pickedName) {
                                        Integer addDefaultImage = cachedFirst ? null : defaultImage;
                                        loadFromUrl(  iv,   url, pickedName, res,
                                                addDefaultImage,
                                                callback);
                                    }

                                    @Override
                                    public void onError(APIError error) {
                                        callback.onFailure();
                                    }
                                } );
                    }
                } );

            }else
            {
                // Example: with stored name null and fileName b.jpg, the server is asked at once,
                // and the placeholder is passed on because cachedFirst is false.
                if (overrideCache){
                    // fetch only if we have custom filename
                    ESTApp.instance.getAuthClient().requestPhotoUrl( res.getType(), res.getOwnerId(), fileName,
                            new PairCallback() {
                                @Override
                                public void onSuccess(String url, String pickedName) {
                                    Integer addDefaultImage = cachedFirst ? null : defaultImage;
                                    if (!pickedName.equals(res.getFileName()))
                                        loadFromUrl(  iv,   url, pickedName, res,
                                                addDefaultImage,
                                                callback);
                                    else
                                        callback.onFailure();
                                }

                                @Override
                                public void onError(APIError error) {
                                    callback.onFailure();
                                }
                            } );
                }else{
                    callback.onFailure();
                }
            }
        }

    }


    /**
     * Tries the memory cache, then Glide's own cache through FailingModelLoader, and never the
     * network. The Glide request is keyed by the photo URL with the stored file name as signature,
     * so a changed name misses the old entry. Only ImageView and RoundImageButton targets are
     * handled; for any other view, or with no context, the callback is never called.
     */
    private void loadIntoTarget(
            final View iv,
            final PhotoResponse res,
            final Integer defaultImage,
            final boolean noClearCache,
            final LoadCallback callback){
        if (this.context != null) {
            if (iv instanceof RoundImageButton || iv instanceof ImageView) {

                // The memory key is URL, underscore, stored file name: URL u with a.jpg gives
                // u_a.jpg, the same form that putBitmap and loadFromFile use.
                boolean restored = restoreFromMemory(iv,res.getUrl()+"_"+res.getFileName());
                if (restored) {
                    callback.onSuccess();
                    return;
                }

                com.bumptech.glide.BitmapRequestBuilder<String, Bitmap>
                        bmpRequest = Glide.with (context)
                        .using( new FailingModelLoader())
                        .load( res.getUrl() )
                        .asBitmap()
                        .priority( Priority.HIGH )
                        .signature( new com.bumptech.glide.signature.StringSignature(  res.getFileName()  ) )
                        .format( com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888 )
                        .listener( new com.bumptech.glide.request.RequestListener<String, Bitmap>(){
                            @Override
                            public boolean onException(
                                    Exception e ,
                                    String model,
                                             com.bumptech.glide.request.target.Target<Bitmap> target,
                                             boolean isFirstResource){
                                // Reports failure, which the callers turn into a server request;
                                // returning false still lets Glide pass the failure on to the
                                // target.
                                if (callback!=null)
                                    callback.onFailure();
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(  Bitmap bitmap,
                                               String model,
                                               com.bumptech.glide.request.target.Target<Bitmap> target,
                                               boolean isFromMemoryCache,
                                               boolean isFirstResource){
                                // Success is reported by the targets below, not here, and the
                                // noClearCache target reports none.
                                return false;
                            }
                        } )
                        .diskCacheStrategy( com.bumptech.glide.load.engine.DiskCacheStrategy.ALL );


                // Only avatars take CenterTopTransformation; every other type is center-cropped,
                // matching what loadFromUrl does for the same type.
                if (res.getType() == PhotoType.Avatar)
                    bmpRequest.transform( new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{   new CenterTopTransformation(context,0.5f,0.0f) } );
                else
                    bmpRequest.centerCrop()    ;


                // dontAnimate keeps the placeholder from animating into the cached bitmap.
                if (defaultImage != null)
                    bmpRequest
                            .placeholder( defaultImage.intValue() )
                            .dontAnimate()
                    ;
                // With noClearCache, the bitmap only fills the memory cache chosen by view type;
                // the view is left unchanged and success is never reported.
                if (noClearCache) {
                    bmpRequest
                            .into(
                                    new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> a) {
                                            putBitmap(res.getUrl()+"_"+res.getFileName(), bitmap, usesDefaultCache(iv));
                                        }
                                    }
                            );
                } else if (iv instanceof RoundImageButton) {
                    bmpRequest
                            .into(
                                    new com.bumptech.glide.request.target.ViewTarget<RoundImageButton, Bitmap>(
                                            (RoundImageButton) iv
                                    ) {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation ignore) {
                                            final RoundImageButton rbtn = (RoundImageButton) iv;
                                            final Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);

                                            // The background is set on a later pass of the view's
                                            // queue while success is reported right away, so the
                                            // callback can run before the image appears.
                                            rbtn.post( new Runnable() {
                                                @Override
                                                public void run() {
                                                    rbtn.setBackgroundImage(drawable);
                                                }
                                            }  );
                                            if (callback != null)
                                                callback.onSuccess();

                                        };
                                    }
                            )
                    ;
                } else {
                    bmpRequest
                            .into(
                                    new com.bumptech.glide.request.target.BitmapImageViewTarget((ImageView) iv) {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> a) {
                                            ((ImageView) iv).setImageBitmap(bitmap);
                                            if (callback != null)
                                                callback.onSuccess();
                                        }
                                    }
                            );
                }

            }
        }
    }

    /**
     * Stores into avatarCache when usesAvatarCache is true, otherwise into carCache, creating that
     * cache on first use with the cacheSize kilobyte limit; an existing entry under the same key
     * is replaced.
     */
    private void putBitmap(String url, Bitmap bitmap, boolean usesAvatarCache) {
        if (usesAvatarCache) {
            if (avatarCache == null)
            avatarCache = new androidx.collection.LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return sizeOfBitmap( key, value );
                }
                protected int sizeOfBitmap(String key,android.graphics.Bitmap bitmap) {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                    return bitmap.getByteCount() / 1024;
                }
            };
            avatarCache.put( url, bitmap  );
        } else{
            if (carCache == null)
            carCache = new androidx.collection.LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return sizeOfBitmap( key, value );
                }
                protected int sizeOfBitmap(String key,android.graphics.Bitmap bitmap) {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                    return bitmap.getByteCount() / 1024;
                }
            };
            carCache.put( url, bitmap  );
        }
    }

    /**
     * Decodes a file the scheduler already holds. Glide's disk and memory caches are bypassed, so
     * the file is decoded again on each call, and reuse comes only from this class's memory
     * caches, checked first. carImage chooses center crop over the top-anchored transformation,
     * and noClearCache means cache without drawing.
     */
    private void loadFromFile(
            final View iv,
            final File file,
            final String fileName,
            final PhotoResponse res,
            final Integer defaultImage,
            final boolean noClearCache,
            final boolean carImage,
            final LoadCallback callback){

        // Keyed by the requested file name rather than the stored one, so each file version has
        // its own memory entry.
        boolean restored = restoreFromMemory(iv,res.getUrl()+"_"+fileName);
        if (restored) {
            if (callback != null)
                callback.onSuccess();
            return;
        }


        System.out.println("TYYG 1");

        // A null context or file, or a view of another type, ends here with no callback at all.
        if (this.context != null && file!=null) {
            if (iv instanceof RoundImageButton || iv instanceof ImageView) {

                    final com.bumptech.glide.BitmapRequestBuilder<File, Bitmap>
                            bmpRequest =
                            Glide.with(context)
                                    .load(file)
                                    .asBitmap()
                                    .format( com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888 );


                    if (carImage)
                        bmpRequest.centerCrop()  ;
                    else
                        bmpRequest.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CenterTopTransformation(context,0.5f,0.0f)});

                    bmpRequest
                            .diskCacheStrategy( com.bumptech.glide.load.engine.DiskCacheStrategy.NONE )
                            .skipMemoryCache( true )
                            .listener( new com.bumptech.glide.request.RequestListener<File, Bitmap>() {
                                @Override
                                public boolean onException(Exception e, File model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                                    if (callback != null)
                                        callback.onFailure();
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap bitmap, File model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    // cache if is not small button && regular cache
                                    if (!noClearCache && usesDefaultCache(iv) && avatarCache != null)
                                         putBitmap(res.getUrl()+"_"+fileName, bitmap, usesDefaultCache(iv));

                                    // Returning false lets the chosen target still receive the
                                    // bitmap after success is reported.
                                    if (callback != null)
                                        callback.onSuccess();
                                    return false;

                                }
                            } );

                    if (fileName != null)
                        bmpRequest
                                .signature(new  com.bumptech.glide.signature.StringSignature( fileName ) );

                    if (defaultImage != null)
                        bmpRequest
                                .placeholder( defaultImage.intValue() )
                                .dontAnimate()
                        ;

                    if (noClearCache) {
                        bmpRequest
                                .into(
                                        new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> a) {

                                                putBitmap(res.getUrl()+"_"+fileName, bitmap, usesDefaultCache(iv));
                                            }
                                        }
                                );
                    } else
                    if (iv instanceof RoundImageButton){
                        bmpRequest
                                .into(
                                        new com.bumptech.glide.request.target.ViewTarget<RoundImageButton, Bitmap>(
                                                (RoundImageButton) iv
                                        ) {
                                            @Override
                                            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation ignore) {
                                                // This branch caches only while cacheEnabled is on
                                                // and carCache already exists, so putBitmap never
                                                // creates carCache here.
                                                if (cacheEnabled &&
                                                        ((usesDefaultCache(iv) && avatarCache != null) ||
                                                                (!usesDefaultCache(iv) && carCache != null))) {
                                                    putBitmap(res.getUrl()+"_"+fileName, bitmap, usesDefaultCache(iv));
                                                }

                                                final RoundImageButton rbtn = (RoundImageButton) iv;
                                                final Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                                                rbtn.post( new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        rbtn.setBackgroundImage(drawable);
                                                    }
                                                }  );
                                                System.out.println("TYYG 2");
                                            }

                                            ;
                                        }
                                )
                        ;
                    }
                    else {
                        // Glide draws ImageView targets itself; the listener above handles caching
                        // and the callback.
                        bmpRequest.into( (ImageView) iv );
                    }

            }
        }

    }


    /**
     * A true result means avatarCache; only RoundImageButton views use carCache.
     */
    private boolean usesDefaultCache(View view){
        return !( view instanceof RoundImageButton );
   }

    /**
     * Returns true after a bitmap from the matching memory cache has been found and applied; a
     * missing cache or a null key counts as a miss. A hit on a view that is neither an ImageView
     * nor a RoundImageButton still returns true without drawing.
     */
    private boolean restoreFromMemory(View view,String url){

        Bitmap bitmap = null;

        if (usesDefaultCache(view)) {

            if (avatarCache!=null && url !=null)
            bitmap = avatarCache.get( url);

            else
            return false;

        }
        else{
            if (carCache!=null && url !=null)
                bitmap = carCache.get( url );
            else
                return false;

        }



        if (bitmap!=null){
            if (view instanceof RoundImageButton) {
                Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                ((RoundImageButton) view).setBackgroundImage(drawable);
            } else if (view instanceof ImageView){
                ((ImageView) view).setImageBitmap(bitmap);
            }
            return true;
        }
        else
            return false;

    }



    /**
     * Runs two Glide requests into the same view. A cache-only request for the stored file name
     * can show the old image at once. A network request for url under the newly picked fileName
     * decides the outcome. loadedToggle records that the old image arrived and doneToggle that the
     * new one did, and only the second request reports to the callback.
     */
    private void loadFromUrl(
                        final View iv,
                        String url,
                        final String fileName,
                        final PhotoResponse res,
                        final Integer defaultImage,
                        final LoadCallback callback){


        if (this.context != null) {
            if (iv instanceof RoundImageButton || iv instanceof ImageView){

                // Toggle objects serve as mutable flags shared by the anonymous listeners, because
                // locals captured by them must be final.
                final Toggle loadedToggle = new Toggle( false );
                final Toggle doneToggle = new Toggle( false );
                com.bumptech.glide.BitmapRequestBuilder<String, Bitmap>
                        bmpRequest =
                        Glide.with (context)
                                .using( new FailingModelLoader())
                                .load( res.getUrl() )
                                .asBitmap()
                                .format( com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888 )
                                .fitCenter()
                                .diskCacheStrategy( com.bumptech.glide.load.engine.DiskCacheStrategy.ALL )
                                .listener( new com.bumptech.glide.request.RequestListener<String, Bitmap>() {
                                    @Override
                                    public boolean onException(Exception e, String model,  com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                                        System.out.println("fsdfsdf");
                                        // Returning true marks the failure as handled, so Glide
                                        // does not pass it on to the target; a miss here is
                                        // normal, and the second request still decides the
                                        // outcome.
                                        return true;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, String model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        loadedToggle.setEnabled(true);
                                        // once the full image is done, the cached one is not shown
                                        return doneToggle.getEnabled();
                                    }
                                } );
                ;

                // Uses the same signature as loadIntoTarget, so this request hits the entry that
                // load would.
                if (res.getFileName() != null)
                    bmpRequest
                            .signature( new com.bumptech.glide.signature.StringSignature( res.getFileName() ) );

                if (res.getType() == PhotoType.Avatar)
                    bmpRequest.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CenterTopTransformation(context,0.5f,0.0f)});
                else
                bmpRequest .centerCrop();

                // Plain SimpleTargets draw here, so this request is not bound to the view and is
                // not replaced when the second request starts on the same view.
                if (iv instanceof RoundImageButton) {

                    bmpRequest
                            .into(
                                    new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                            ((RoundImageButton) iv).setBackgroundImage(
                                                    new BitmapDrawable( context.getResources(), bitmap)
                                            );
                                        }

                                        ;
                                    }
                            )
                    ;
                }
                else {
                    bmpRequest
                            .into(
                                    new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                            ((ImageView) iv).setImageBitmap(bitmap);
                                        }
                                    }
                            );
                }

                // The model carries the server URL for fetching, but its cache key is the resolved
                // URL, as requestPhotoUrl just kept it for this photo, so both requests share one
                // cache identity.
                final com.bumptech.glide.BitmapRequestBuilder<CacheKey, Bitmap>
                        bmpRequest2 =
                        Glide.with(context)
                                .load(  new CacheKey( url, ESTApp.instance.getAuthClient().loadPhoto(res.getType(), res.getOwnerId()).getUrl() )   )
                                .asBitmap()
                                .format( com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888 )

                                .diskCacheStrategy( com.bumptech.glide.load.engine.DiskCacheStrategy.ALL )
                                .listener( new com.bumptech.glide.request.RequestListener<CacheKey, Bitmap>() {
                                    @Override
                                    public boolean onException(Exception e, CacheKey model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                                        // A network failure after the old image was shown counts
                                        // as success, since the view still holds a picture; with
                                        // nothing shown, it is a failure.
                                        if (loadedToggle.getEnabled()) {
                                            if (callback!=null)
                                                callback.onSuccess();
                                        }
                                        else {
                                            if (callback!=null)
                                                callback.onFailure();
                                        }


                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, CacheKey model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        // doneToggle is set first, so a cache-only result that
                                        // arrives later is dropped by its listener returning true.
                                        doneToggle.setEnabled(true);
                                        // Only a name that differs from the stored one is saved;
                                        // the same name is not saved again.
                                        if (fileName != null && !fileName.equals(res.getFileName())    ) {
                                            ESTApp.instance.getAuthClient().saveResultPayload(res,fileName);
                                        }
                                        if (callback!=null)
                                            callback.onSuccess();
                                        return false;
                                    }
                                } )
                ;
                // Using the new file name as signature keeps this entry apart from the cache-only
                // request's entry, which uses the stored name.
                if (fileName != null)
                    bmpRequest2
                            .signature( new com.bumptech.glide.signature.StringSignature( fileName ) );

                // Only this network request shows the placeholder, and the cache-first route
                // passes none.
                if (defaultImage != null)
                    bmpRequest2
                            .placeholder( defaultImage.intValue() )
                            .dontAnimate()
                    ;
                if (res.getType() == PhotoType.Avatar)
                    bmpRequest2.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CenterTopTransformation(context,0.5f,0.0f)});
                else
                    bmpRequest2 .centerCrop()  ;

                if (iv instanceof RoundImageButton)
                bmpRequest2
                        .into(
                                    new com.bumptech.glide.request.target.ViewTarget<RoundImageButton, Bitmap>(
                                            (RoundImageButton) iv
                                    ) {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                                            ((RoundImageButton) iv).setBackgroundImage(
                                                    new BitmapDrawable( context.getResources(), bitmap)
                                            );
                                        }
                                    }
                            )
                        ;
                else {
                    bmpRequest2
                            .into( (ImageView)iv )
                    ;
                }


            }
        }

    }

    private String densitySuffix(){
        String result = "@3x.png";
        final float density = context.getResources().getDisplayMetrics().density;
        if (density == 0.75f || density >= 1.0f && density < 1.5f)
            result = "@1x.png";
        else if (density == 1.5f || density > 1.5f && density <= 2.0f)
            result = "@2x.png";
        else if (density > 2.0f )
            result = "@3x.png";
        return result;
    }


}
