/*
 * Shows a camera preview for taking an avatar photo, or lets the user pick an image from the
 * gallery, and passes the resulting bitmap to the activity's camera edit screen. The front camera
 * shoots after a three-second countdown that a Timer drives; the back camera shoots at once and
 * can use the flash. The camera is opened in onResume and released in onPause. It is also reopened
 * when the user switches cameras, and each open path first checks the camera permission through
 * PermissionRequester. Every picture, from the camera or from the gallery, goes through
 * rescaleBitmap, which rotates camera shots to portrait and caps the longest side at maxImageSize.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.driver.utils.PermissionRequester;

public class AvatarCameraFragment extends BaseFragment {

    /**
     * Which camera Camera.open uses; it starts on the front camera and setPhotoMode is the only
     * place that changes it.
     */
    int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;

    final boolean enabled = true;

    SurfaceView preview;
    CameraSurfaceCallback surfaceCallback;
    Camera camera;
    FrameLayout photoButton;
    FrameLayout galleryButton;
    FrameLayout changeCameraButton;
    FrameLayout flashButton;

    TextView photoButtonText;
    ImageView flashInactiveIcon;
    ImageView flashActiveIcon;
    ImageView timerIcon1;
    ImageView timerIcon2;
    ImageView timerIcon3;
    /**
     * Tracks the flash toggle; setPhotoMode turns it off when switching to the front camera.
     */
    boolean flashOn = false;
    /**
     * Read once from PackageManager in onCreateView; when false the flash button stays hidden in
     * both modes.
     */
    boolean hasFlash = false;

    SurfaceHolder holder;

    protected Timer timer;
    protected CountdownTask countdownTask;

    File avatarFile;

    private PermissionRequester permissionHelper = null;
    /**
     * Set true only at the end of a successful openCamera and cleared by releaseCamera; the photo
     * and flash buttons check it before touching the camera.
     */
    private boolean cameraReady = false;
    /**
     * Upper bound in pixels for the longer side of any bitmap that rescaleBitmap returns.
     */
    private final int maxImageSize = 2048;

    /**
     * Runs on the Timer's background thread once a second, counting 3, 2, 1, 0, and takes the
     * picture on the fourth run.
     */
    private class CountdownTask extends TimerTask {

        private int secondsLeft = 3;

        @Override
        public void run() {

            // Runs before the zero check, so the last run hides all three timer icons at the
            // moment the picture is taken.
            setTimerIcons(secondsLeft);

            // Cancelling the Timer from inside its own task makes this run the last one, so the
            // count never goes below zero on screen.
            if (secondsLeft == 0) {
                takePicture();
                stopCountdown();
            }

            // Decrementing after the check means the first run, which starts at once, shows 3, and
            // the picture comes about three seconds later.
            secondsLeft--;
        }
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_camera_avatar, container, false);

        photoButton = (FrameLayout) view.findViewById(R.id.flButtonPhoto);
        galleryButton = (FrameLayout) view.findViewById(R.id.flButtonGallery);
        changeCameraButton = (FrameLayout) view.findViewById(R.id.flButtonChangeCamera);
        flashButton = (FrameLayout) view.findViewById(R.id.flButtonFlash);
        flashInactiveIcon = (ImageView)view.findViewById(R.id.ivFlashInactive);
        flashActiveIcon = (ImageView)view.findViewById(R.id.ivFlashActive);

        photoButtonText = (TextView) view.findViewById(R.id.tvButtonPhotoText);
        timerIcon1 = (ImageView)view.findViewById(R.id.ivTimer1);
        timerIcon2 = (ImageView)view.findViewById(R.id.ivTimer2);
        timerIcon3 = (ImageView)view.findViewById(R.id.ivTimer3);

        preview = (SurfaceView) view.findViewById(R.id.surfaceView);
        holder = preview.getHolder();

        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceCallback = new CameraSurfaceCallback();

        // openCamera registers another callback each time it succeeds, so this one covers only a
        // surface that is created before the camera first opens.
        holder.addCallback(surfaceCallback);

        // The request code 123 passed here is the one that onActivityResult checks before retrying
        // the camera.
        permissionHelper = new PermissionRequester(getContext(), preview, this, android.Manifest.permission.CAMERA, 123);

        Typeface typefaceLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);
        photoButtonText.setTypeface(typefaceLight);

        File publicImagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        avatarFile = new File(publicImagesDir, "est_avatar.jpg");

        PackageManager pm = getContext().getPackageManager();
        hasFlash = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // Darkens the button while it is pressed and clears the tint on release, cancel or outside
        // touch.
        photoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        v.getBackground().setColorFilter(0x4D000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires.
                return false;
            }
        });
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // If permission is missing nothing is captured here; once the permission arrives,
                // onRequestPermissionsResult opens the camera.
                if (permissionHelper.checkPermission()) {
                    if (cameraReady) {
                        capture(v);
                    } else {
                        Toast.makeText(getContext(), "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0438\u043d\u0438\u0446\u0438\u0430\u043b\u0438\u0437\u0438\u0440\u043e\u0432\u0430\u043d\u0442\u044c \u043a\u0430\u043c\u0435\u0440\u0443", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                openGallery();
            }
        });
        if (!hasFlash) {
            flashButton.setVisibility(View.GONE);
        }
        // Toggles the facing: when the front camera is active this passes false and switches to
        // the back camera, and the other way round.
        changeCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setPhotoMode(cameraFacing != Camera.CameraInfo.CAMERA_FACING_FRONT);
                // The old camera must be released before the newly chosen facing is opened,
                // because openCamera replaces the camera field without releasing it.
                releaseCamera();
                tryOpenCamera();
            }
        });
        // Flips the flash between on and off, swaps the two icons and applies the new mode to the
        // open camera.
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (cameraReady) {
                    Camera.Parameters params = camera.getParameters();
                    if (flashOn) {
                        flashOn = false;
                        flashInactiveIcon.setVisibility(View.VISIBLE);
                        flashActiveIcon.setVisibility(View.INVISIBLE);
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    } else {
                        flashOn = true;
                        flashInactiveIcon.setVisibility(View.INVISIBLE);
                        flashActiveIcon.setVisibility(View.VISIBLE);
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    }
                    // The preview is restarted after the parameters change; any RuntimeException
                    // from the camera is only printed.
                    try {
                        camera.setParameters(params);
                        camera.startPreview();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0438\u043d\u0438\u0446\u0438\u0430\u043b\u0438\u0437\u0438\u0440\u043e\u0432\u0430\u043d\u0442\u044c \u043a\u0430\u043c\u0435\u0440\u0443", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Initialises the buttons and countdown widgets for the starting facing, which is front.
        setPhotoMode(cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT);

        return view;
    }

    // true: front camera with countdown, false: back camera with flash
    private void setPhotoMode(boolean state) {
            // Front mode resets the flash to off and hides its button; back mode shows the flash
            // button only when the device has one.
            if (state) {
                cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                photoButtonText.setVisibility(View.VISIBLE);
                if (hasFlash) {
                    flashOn = false;
                    flashInactiveIcon.setVisibility(View.VISIBLE);
                    flashActiveIcon.setVisibility(View.INVISIBLE);
                    flashButton.setVisibility(View.GONE);
                }
            } else {
                cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                photoButtonText.setVisibility(View.INVISIBLE);
                if (hasFlash) {
                    flashButton.setVisibility(View.VISIBLE);
                }
                // Stops any countdown and clears its icons so that a pending front-camera shot
                // cannot fire after switching to the back camera.
                stopCountdown();
                setTimerIcons(0);
            }
    }

    /**
     * Asks for any image type; the result comes back to onActivityResult under request code 1333.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 1333);
    }


    /**
     * Back camera shoots at once, with camera errors printed; front camera starts the countdown,
     * which calls takePicture later.
     */
    public void capture(View view) {
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            try {
                takePicture();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            startCountdown();
        }
    }

    private void setTimerIcons(final int secondsLeft) {
        // Called from the Timer thread, so the view changes are posted to the UI thread; values
        // other than 0 to 3 change nothing.
        getEstActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (secondsLeft) {
                    case 1: {
                        timerIcon1.setVisibility(View.VISIBLE);
                        timerIcon2.setVisibility(View.INVISIBLE);
                        timerIcon3.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case 2: {
                        timerIcon1.setVisibility(View.INVISIBLE);
                        timerIcon2.setVisibility(View.VISIBLE);
                        timerIcon3.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case 3: {
                        timerIcon1.setVisibility(View.INVISIBLE);
                        timerIcon2.setVisibility(View.INVISIBLE);
                        timerIcon3.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 0: {
                        timerIcon1.setVisibility(View.INVISIBLE);
                        timerIcon2.setVisibility(View.INVISIBLE);
                        timerIcon3.setVisibility(View.INVISIBLE);
                        break;
                    }
                }
            }
        });
    }

    private void startCountdown() {
        // A second tap during a countdown cancels the old timer and clears the icons, so the count
        // restarts from 3.
        if (timer != null) {
            timer.cancel();
            setTimerIcons(0);
        }

        // A fresh Timer and task are needed each time, because neither a cancelled Timer nor an
        // already scheduled TimerTask can be scheduled again.
        timer = new Timer();
        countdownTask = new CountdownTask();

        // Zero delay and a one-second period give ticks at 0, 1, 2 and 3 seconds.
        timer.schedule(countdownTask, 0, 1000);
    }

    private void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }


    /**
     * Asks only for the JPEG callback; shutter and raw callbacks are null.
     */
    private void takePicture() {
        camera.takePicture(null, null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, final Camera camera) {
                try {
                    // The JPEG bytes are decoded at full size and then rotated and bounded by
                    // rescaleBitmap before they are passed on with the fragment's argument flags.
                    Bitmap raw = BitmapFactory.decodeByteArray(data, 0, data.length);
                    Bitmap fixed = rescaleBitmap(raw, true);
                    getEstActivity().showCameraEdit(fixed, wentFromCabinet(), isReturning(), TransitionType.NoAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The camera stops its preview after taking a picture, so it is restarted when
                    // decoding or handing off fails.
                    camera.startPreview();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Opens the camera only when the helper reports the request it made as granted.
        if (permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            tryOpenCamera();
        }
    }

    public void tryOpenCamera() {
        if (permissionHelper.checkPermission()) {
            openCamera();
        }
    }

    /**
     * Builds one Matrix from an optional rotation and an optional uniform downscale, and copies
     * the bitmap only when either is needed. Example: a 4000x3000 camera shot is rotated 90
     * degrees on the back camera or -90 on the front, and its scale is 2048/4000 = 0.512, giving a
     * 1536x2048 portrait bitmap. A 1000x800 gallery image is returned unchanged.
     */
    private Bitmap rescaleBitmap(final Bitmap raw, final boolean fromCamera) throws OutOfMemoryError {
        Matrix transformation = new Matrix();

        boolean mustTransform = false;

        // фикс ориентации
        if (fromCamera && raw.getWidth() > raw.getHeight()) {
            // Only landscape camera shots are rotated; the direction depends on the facing, since
            // the front sensor is mounted the opposite way.
            transformation.postRotate(cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : -90);
            mustTransform = true;
        }

        // ограничение размера картинки
        if (raw.getWidth() > maxImageSize || raw.getHeight() > maxImageSize) {
            // The longer side becomes maxImageSize and the other side keeps the aspect ratio; the
            // sizes are measured on the unrotated bitmap.
            int newWidth;
            int newHeight;
            if (raw.getHeight() >= raw.getWidth()) {
                float scale = (float)maxImageSize/raw.getHeight();
                newHeight = maxImageSize;
                newWidth = (int) (raw.getWidth() * scale);
            } else {
                float scale = (float)maxImageSize/raw.getWidth();
                newHeight = (int) (raw.getHeight() * scale);
                newWidth = maxImageSize;
            }
            // Both factors are equal apart from int truncation, so the scale is uniform and
            // composes with the rotation in either order.
            transformation.postScale((float)newWidth/raw.getWidth(), (float)newHeight/raw.getHeight());
            mustTransform = true;
        }

        if (mustTransform) {
            // The true filter argument smooths the scaled pixels.
            return Bitmap.createBitmap(raw, 0, 0, raw.getWidth(), raw.getHeight(), transformation, true);
        } else {
            return raw;
        }
    }


    /**
     * Handles the gallery pick under code 1333 and, under the permission code 123, retries opening
     * the camera.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 1333) && (resultCode == Activity.RESULT_OK)) {
            // A successful result without an Intent is only logged and nothing else happens.
            if (data == null) {
                System.out.println("FCameraAvatar, data == null");
            } else {
                try {
                    ContentResolver resolver = getContext().getContentResolver();
                    InputStream stream = resolver.openInputStream(data.getData());
                    Bitmap raw = BitmapFactory.decodeStream(stream);
                    // A stream that BitmapFactory cannot decode yields null and is ignored;
                    // gallery images are only size-bounded, never rotated.
                    if (raw != null) {
                        Bitmap scaled = rescaleBitmap(raw, false);
                        getEstActivity().showCameraEdit(scaled, wentFromCabinet(), isReturning(), TransitionType.NoAnimation);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        if (requestCode == 123) {
            tryOpenCamera();
        }
    }

    /**
     * False when the fragment has no arguments or the flag is absent.
     */
    private boolean isReturning() {
        Bundle arguments = getArguments();
        return (arguments != null) && arguments.getBoolean("isReturning");
    }

    /**
     * False when the fragment has no arguments or the flag is absent; passed on to both the edit
     * screen and the back navigation.
     */
    private boolean wentFromCabinet() {
        Bundle arguments = getArguments();
        return (arguments != null) && arguments.getBoolean("wentFromCabinet");
    }

    /**
     * Releasing first means a camera still held from before is not opened twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        releaseCamera();
        tryOpenCamera();
    }


    /**
     * Opens the camera for the current facing, enables continuous autofocus when supported, sets
     * orientation and preview size, starts the preview and sizes the SurfaceView. Any
     * RuntimeException, for example when the camera is busy, leaves cameraReady false, so the
     * buttons show a toast instead of shooting.
     */
    private void openCamera() {
        try {
            camera = Camera.open(cameraFacing);

            Camera.Parameters params = camera.getParameters();
            List<String> supportedFocusModes = params.getSupportedFocusModes();
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            camera.setParameters(params);

            setCameraOrientation(cameraFacing);
            startPreview();

            surfaceCallback = new CameraSurfaceCallback();
            holder.addCallback(surfaceCallback);

            // The preview size has to be set by setCameraOrientation before this, because
            // layoutPreview reads it from the camera parameters.
            layoutPreview(true);

            cameraReady = true;
        } catch (RuntimeException e) {
            cameraReady = false;
        }
    }

    /**
     * Keeps this screen in portrait by requesting portrait from the activity.
     */
    @Override
    public void unlockOrientation() {
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Stopping the countdown first keeps a pending tick from calling takePicture on the released
     * camera.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopCountdown();
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // Cleared before the release so button clicks arriving afterwards show the toast
            // instead of using the camera.
            cameraReady = false;
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Cancels any countdown before leaving so it cannot capture after the screen changes.
     */
    @Override
    public void navigateBack() {
        stopCountdown();
        hideSearchPanel();
        getEstActivity().showCreditCardsFetch(TransitionType.NoAnimation, wentFromCabinet(), true);
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    /**
     * Sizes the SurfaceView so the camera preview keeps its aspect ratio. The preview rect is
     * swapped to portrait when the screen is taller than wide. With flip true, the inverse of a
     * display-to-preview fit scales the preview until it covers the whole screen. Example: screen
     * 1080x2160 and preview 1920x1080, swapped to 1080x1920: the fit factor is min(1, 0.889) =
     * 0.889, its inverse is 1.125, and the view becomes 1215x2160, wider than the screen.
     */
    void layoutPreview(boolean flip) {
        Display display = getEstActivity().getWindowManager().getDefaultDisplay();

        boolean widthIsMax = (display.getWidth() > display.getHeight());

        Camera.Size size = camera.getParameters().getPreviewSize();

        RectF rectDisplay = new RectF();
        RectF rectPreview = new RectF();

        // RectF of the screen
        rectDisplay.set(0, 0, display.getWidth(), display.getHeight());

        // RectF for the preview taking into account its orientation
        if (widthIsMax) {
            rectPreview.set(0, 0, size.width, size.height);
        } else {
            rectPreview.set(0, 0, size.height, size.width);
        }

        Matrix matrix = new Matrix();
        // prepare transform
        if (!flip) {
            matrix.setRectToRect(rectPreview, rectDisplay, Matrix.ScaleToFit.START);
        } else {
            matrix.setRectToRect(rectDisplay, rectPreview, Matrix.ScaleToFit.START);
            matrix.invert(matrix);
        }

        matrix.mapRect(rectPreview);

        // Both rects start at the origin and START adds no offset, so right and bottom are the
        // final width and height.
        preview.getLayoutParams().height = (int) (rectPreview.bottom);
        preview.getLayoutParams().width = (int) (rectPreview.right);
    }

    /**
     * Sets the display orientation, JPEG quality, a preview size that matches the screen, and the
     * rotation written into the JPEG. Example with rotation 0: a back camera whose orientation is
     * 90 gets 90 for both display and JPEG; a front camera whose orientation is 270 gets display
     * (360-0-270+360)%360 = 90 and JPEG (90+180)%360 = 270.
     */
    void setCameraOrientation(int cameraId) {

        int degrees = 0;
        int rotation = getEstActivity().getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result = 0;
        Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            // Adding 360 before the modulo keeps the result non-negative when the sensor
            // orientation is smaller than the screen rotation.
            result = (info.orientation - degrees + 360) % 360;
        } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // front camera preview is mirrored
            result = (360 - degrees - info.orientation + 360) % 360;
        }


        camera.setDisplayOrientation(result);
        Camera.Parameters parameters = camera.getParameters();

        parameters.getSupportedPreviewSizes();
        CameraSizePair previewSize = null;
        parameters.setJpegQuality(100);

        Display dm = getEstActivity().getWindowManager().getDefaultDisplay();
        previewSize = chooseSizePair(camera, dm.getWidth(), dm.getHeight(), false);

        // When no supported preview size matches the screen, the camera keeps its current preview
        // size.
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.previewSize.width, previewSize.previewSize.height);
        }

        int currentRotation = 0;
        if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            currentRotation = result;
        } else {
            // The front camera's JPEG rotation is the display result turned by a further half
            // turn; the modulo below brings it back into 0 to 359.
            currentRotation = result + 180;
        }
        currentRotation = currentRotation % 360;
        parameters.setRotation(currentRotation);
        camera.setParameters(parameters);
    }


    /**
     * Holds copies of a preview size and a picture size with a matching aspect ratio; the picture
     * size may be null.
     */
    private static class CameraSizePair {
        private Camera.Size previewSize;
        private Camera.Size pictureSize;

        public CameraSizePair(Camera.Size previewSize, Camera.Size pictureSize, Camera camera) {
            this.previewSize = camera.new Size(previewSize.width, previewSize.height);
            if (pictureSize != null) {
                this.pictureSize = camera.new Size(pictureSize.width, pictureSize.height);
            }
        }
    }


    /**
     * Returns the supported preview size whose portrait ratio is closest to the screen ratio,
     * keeping only those that have a supported picture size within a small aspect tolerance.
     * Example: on a 1080x1920 screen the target is 0.5625, and a 1920x1080 preview gives 1080/1920
     * = 0.5625, a difference of 0, so it wins. With minRatios the ratio limit widens from 0.15 to
     * 0.3 and the picture tolerance from 0.01 to 0.02.
     */
    private static CameraSizePair chooseSizePair(Camera camera, int displayWidth, int displayHeight, boolean minRatios) {
        Camera.Parameters params = camera.getParameters();
        double targetRatio = 1.0*displayWidth/displayHeight;
        List<Camera.Size> previewSizeList = params.getSupportedPreviewSizes();
        List<Camera.Size> pictureSizeList = params.getSupportedPictureSizes();
        Camera.Size pictureSize = null;
        // A candidate must be strictly closer than this limit to be chosen, and the limit then
        // shrinks to each new best difference.
        double minDiff = minRatios ? 0.3 : 0.15;
        CameraSizePair result = null;
        for (Camera.Size previewSize : previewSizeList) {
            final float MAX_ABS_ASPECT_RATIO_DIFF = minRatios ? 0.02f : 0.01f;
            float aspectRatio = (float)previewSize.width/previewSize.height;
            boolean foundPicture = false;
            for (Camera.Size size : pictureSizeList) {
                float pictureAspectRatio = (float)size.width/size.height;
                // The first picture size in the list within tolerance is taken; the search moves
                // on to the next preview size when none matches.
                if (Math.abs(aspectRatio - pictureAspectRatio) < MAX_ABS_ASPECT_RATIO_DIFF) {
                    pictureSize = size;
                    foundPicture = true;
                    break;
                }
            }

            if (!foundPicture) continue;

            CameraSizePair pair = new CameraSizePair(previewSize, pictureSize, camera);

            boolean isPortrait = previewSize.width < previewSize.height;
            // Orienting both sides as portrait lets a landscape preview be compared with a
            // portrait screen ratio.
            int widthForRatio = isPortrait ? previewSize.width : previewSize.height;
            int heightForRatio = isPortrait ? previewSize.height : previewSize.width;
            double currentRatio = 1.0*widthForRatio/heightForRatio;

            double diff = Math.abs(currentRatio - targetRatio);
            if (diff < minDiff) {
                result = pair;
                minDiff = diff;
            }
        }
        // nothing fits: retry once with looser tolerances
        if ((result == null) && !minRatios) {
            // The recursion passes minRatios as true, so it can run at most once, and a null from
            // it is returned as is.
            return chooseSizePair(camera, displayWidth, displayHeight, true);
        }
        return result;
    }


    /**
     * Does nothing without an open camera; errors from attaching the surface or starting the
     * preview are only printed.
     */
    void startPreview() {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns null here, while newInstance returns a new fragment.
     */
    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance() {
        return new AvatarCameraFragment();
    }


    /**
     * Keeps the camera preview attached to the SurfaceView as the surface is created, changed and
     * destroyed.
     */
    class CameraSurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder1) {

            try {
                // If the camera is not open yet, the resulting exception is caught and printed,
                // and openCamera attaches the preview later.
                camera.setPreviewDisplay(holder1);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder1, int format, int width, int height) {

            try {
                // The preview is stopped before orientation and size are reapplied, because the
                // camera does not accept a new preview size while previewing.
                camera.stopPreview();
                setCameraOrientation(cameraFacing);
                camera.setPreviewDisplay(holder1);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after the block above even when it failed part-way, and does nothing if the
            // camera is null.
            AvatarCameraFragment.this.startPreview();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Releases the camera when the surface goes away but leaves cameraReady unchanged;
            // onResume opens it again.
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }
}
