/*
 * Shows a live camera preview for one car photo slot, takes a picture, and passes the rotated and
 * size-limited bitmap to the photo edit screen. onResume releases any open camera and reopens it
 * through the permission helper. openCamera sets the focus mode and orientation, starts the
 * preview and sizes the SurfaceView, while SurfaceCallback restarts or releases the preview as the
 * surface changes. The fields camera, cameraFacing and readyToCapture tie these steps together: a
 * shot is taken only while readyToCapture is true, and that flag is set again when the surface
 * starts the preview or a picture callback ends. The car, its info and the photo type come from
 * the arguments and are passed on unchanged to the next screen.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;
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

import est.auth.PhotoType;
import est.auth.Responses.CarInfo;
import app.driver.common.TransitionType;
import est.driver.json.DriverCar;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.driver.utils.PermissionRequester;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class CarPhotoCameraFragment extends BaseFragment {

    FrameLayout photoButton, flashButton, backButton;
    SurfaceView surfaceView;
    ImageView flashInactiveIcon, flashActiveIcon;
    ImageView carOutline1, carOutline2, carOutline3, carOutline4;

    Camera camera;
    /**
     * Used both as the camera id for Camera.open and Camera.getCameraInfo and as a CAMERA_FACING
     * constant. onCreateView rewrites it through updateFlashVisibility.
     */
    int cameraFacing = 0;
    SurfaceHolder surfaceHolder;
    SurfaceCallback surfaceCallback;

    final boolean cameraEnabled = true;
    /**
     * flashOn mirrors the flash mode last sent to the camera. hasFlash comes from the system
     * feature check and decides whether the flash button may be shown at all.
     */
    boolean flashOn = false, hasFlash = false;

    private DriverCar driverCar;
    private CarInfo carInfo;
    private PhotoType imageType;

    private PermissionRequester permissionHelper = null;
    private File avatarFile;
    /**
     * Gate against overlapping captures: cleared as soon as takePicture is called and set again in
     * the picture callback or in surfaceCreated.
     */
    private boolean readyToCapture = false;
    /**
     * Cap in pixels for the longer side of a captured or picked bitmap in scaleAndRotate.
     */
    private final int maxImageSize = 2048;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.f_camera_car, container, false);

        photoButton = (FrameLayout) v.findViewById(R.id.flButtonPhoto);
        flashButton = (FrameLayout) v.findViewById(R.id.flButtonFlash);
        flashInactiveIcon = (ImageView) v.findViewById(R.id.ivFlashInactive);
        flashActiveIcon = (ImageView) v.findViewById(R.id.ivFlashActive);
        backButton = (FrameLayout) v.findViewById(R.id.flButtonBack);
        carOutline1 = (ImageView) v.findViewById(R.id.flOutline1);
        carOutline2 = (ImageView) v.findViewById(R.id.flOutline2);
        carOutline3 = (ImageView) v.findViewById(R.id.flOutline3);
        carOutline4 = (ImageView) v.findViewById(R.id.flOutline4);

        surfaceView = (SurfaceView) v.findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        // Push buffers are the surface type that older Android versions need for a camera preview;
        // newer versions ignore this call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceCallback = new SurfaceCallback();
        surfaceHolder.addCallback(surfaceCallback);

        // Request code 123 is the same one that onActivityResult checks before it retries opening
        // the camera.
        permissionHelper = new PermissionRequester(getContext(), surfaceView, this, Manifest.permission.CAMERA, 123);

        getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        avatarFile = new File( pictures,  "est_avatar.jpg" );

        hasFlash = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // Tints the button background while it is pressed and clears the tint on release, cancel
        // or outside touch. Returning false leaves the event unconsumed, so the click listener
        // below still fires.
        photoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getBackground().setColorFilter(0x4D000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                return false;
            }
        });

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Nothing happens on a tap unless the helper reports the camera permission as
                // granted.
                if (permissionHelper.checkPermission()){
                    takePhoto(v);
                }
            }
        });

        // On devices without a flash the button stays hidden; updateFlashVisibility only shows it
        // again when hasFlash is true.
        if(!hasFlash) {
            flashButton.setVisibility(View.GONE);
        }
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera may have been released (paused, or the surface was destroyed), in
                // which case camera is null here and nothing is done.
                if (camera == null) {
                    return;
                }
                Camera.Parameters params = camera.getParameters();

                // Each tap flips between FLASH_MODE_ON and FLASH_MODE_OFF and swaps the two icons
                // to match.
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

                // The preview is restarted after the new parameters are applied; a
                // RuntimeException from either call is only logged.
                try {
                    camera.setParameters(params);
                    camera.startPreview();
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
        });

        // cameraFacing is still 0 here, so this passes false, selects the back camera and shows
        // the flash button if the device has a flash.
        updateFlashVisibility(cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        // Must run before the switch, because imageType is only set from the arguments; a bundle
        // without imageType leaves it null and the switch then throws.
        readArguments();

        // Shows only the outline that matches the photo slot; any other type leaves all four
        // outlines as the layout defines them.
        switch (imageType)
        {
            case CarFrontSeat: {
                carOutline1.setVisibility(View.INVISIBLE);
                carOutline2.setVisibility(View.INVISIBLE);
                carOutline3.setVisibility(View.INVISIBLE);
                carOutline4.setVisibility(View.VISIBLE);
            }
            break;

            case CarFrontLeft: {
                carOutline1.setVisibility(View.INVISIBLE);
                carOutline2.setVisibility(View.VISIBLE);
                carOutline3.setVisibility(View.INVISIBLE);
                carOutline4.setVisibility(View.INVISIBLE);
            }
            break;

            case CarBackRight: {
                carOutline1.setVisibility(View.VISIBLE);
                carOutline2.setVisibility(View.INVISIBLE);
                carOutline3.setVisibility(View.INVISIBLE);
                carOutline4.setVisibility(View.INVISIBLE);
            }
            break;

            case CarBackSeat: {
                carOutline1.setVisibility(View.INVISIBLE);
                carOutline2.setVisibility(View.INVISIBLE);
                carOutline3.setVisibility(View.VISIBLE);
                carOutline4.setVisibility(View.INVISIBLE);
            }
            break;
        }

        return v;
    }

    /**
     * Changes only the UI and cameraFacing, not the camera parameters. Front facing forces flashOn
     * off and hides the button; back facing shows the button when hasFlash is true.
     */
    private void updateFlashVisibility(boolean isFrontCamera) {
        if(isFrontCamera) {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            if(hasFlash) {
                flashOn = false;
                flashInactiveIcon.setVisibility(View.VISIBLE);
                flashActiveIcon.setVisibility(View.INVISIBLE);
                flashButton.setVisibility(View.GONE);
            }
        }
        else {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
            if(hasFlash) {
                flashButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The camera is opened only when the helper reports that this result granted the request.
        if (permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults) == true) {
            tryOpenCamera();
        }
    }

    public void tryOpenCamera()
    {
        if (permissionHelper.checkPermission())
            openCamera();
    }

    public void takePhoto(View v) {
        // The flag is cleared right after the capture starts, so repeated taps are ignored until
        // onPictureTaken sets it back.
        if(readyToCapture && camera != null) {
            takePicture();
            readyToCapture = false;
        }
    }

    private void readArguments()
    {
        // carInfo is cleared first, so it becomes null when there are no arguments, while
        // driverCar and imageType keep their earlier values in that case.
        carInfo = null;

        Bundle args = getArguments();
        if (args != null) {
            driverCar = (DriverCar) args.getParcelable("driverCar");
            carInfo = (CarInfo)args.getParcelable("carInfo");
            imageType = (PhotoType) args.get("imageType");
        }
    }

    private void takePicture() {

        // Only the JPEG callback is supplied; the shutter and raw callbacks are null.
        camera.takePicture(null, null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] bytes, Camera camera) {
                // A decode that returns null makes scaleAndRotate throw, which is caught here; the
                // preview is then restarted so the user can try again. readyToCapture is set back
                // to true in both outcomes.
                boolean savedSuccesfull = true;
                try {
                    Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    bmp = scaleAndRotate(bmp);
                    getEstActivity().showCarPhotoEdit(bmp, imageType, driverCar, carInfo, TransitionType.NoAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                    savedSuccesfull = false;
                }
                if (!savedSuccesfull) {
                    camera.startPreview();
                }
                readyToCapture = true;
            }
        });
    }

    /**
     * Rotation and scaling are gathered into one matrix and applied in a single createBitmap.
     * Example: a back camera frame of 4000x3000 gets angle 0, then scale 2048/4000 = 0.512 and
     * dstHeight (int)(3000*0.512) = 1536, giving 2048x1536. A front camera frame of the same size
     * is also turned by -90 degrees, giving 1536x2048. A 1500x1000 back camera frame is still
     * copied, because changed is set.
     */
    private Bitmap scaleAndRotate(Bitmap bitmap) throws OutOfMemoryError
    {
        Matrix matrix = new Matrix();
        boolean changed = false;

        if (bitmap.getWidth() > bitmap.getHeight()) {
            float angle = (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? 0f : -90f);
            matrix.postRotate(angle);
            changed = true;
        }
        if (bitmap.getWidth() > maxImageSize || bitmap.getHeight() > maxImageSize) {
            float dstWidth = maxImageSize, dstHeight = maxImageSize;

            // The longer side is scaled down to maxImageSize, and the other side is truncated to
            // an int before scaleX and scaleY are derived, so both factors stay almost equal.
            if (bitmap.getHeight() >= bitmap.getWidth()) {
                float scale = (float) maxImageSize / bitmap.getHeight();
                dstWidth = (int) (bitmap.getWidth() * scale);
            } else {
                float scale = (float) maxImageSize / bitmap.getWidth();
                dstHeight = (int) (bitmap.getHeight() * scale);
            }

            float scaleX = dstWidth / bitmap.getWidth();
            float scaleY = dstHeight / bitmap.getHeight();
            matrix.postScale(scaleX, scaleY);
            changed = true;
        }


        // The filter flag smooths the resampled pixels; when nothing changed, the same bitmap is
        // returned without a copy.
        if (changed)
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }


    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picked image arrives as a content URI. It is decoded through the content resolver and
        // then gets the same scaleAndRotate treatment as a camera shot before it goes to the edit
        // screen.
        if ((requestCode == 1333) && (resultCode == Activity.RESULT_OK)) {
            if (data == null) {
                System.out.println("FCameraAvatar, data == null");
                return;
            }

            try {
                Bitmap bmp = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(data.getData()));
                // decodeStream returns null for data that is not an image, and in that case the
                // screen simply stays as it is.
                if (bmp == null) return;
                bmp = scaleAndRotate(bmp);
                getEstActivity().showCarPhotoEdit(bmp, imageType, driverCar, carInfo, TransitionType.NoAnimation);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // 123 is the request code given to the permission helper, so returning from that flow
        // retries opening the camera.
        if (requestCode == 123) {
            tryOpenCamera();
        }
	}

    @Override
    public void onResume() {
        super.onResume();
        // Arguments are read again on each resume so the fields match the bundle currently set on
        // the fragment.
        readArguments();

        // Any camera still held is released first, because Camera.open fails on a camera this
        // process already holds.
        releaseCamera();
        tryOpenCamera();
    }

    /**
     * Open, focus mode, orientation with preview size, preview start and view sizing must run in
     * this order, because setCameraOrientation and adjustPreviewLayout both read parameters from
     * the open camera.
     */
    private void openCamera() {
        // Camera.open throws if the camera is unavailable; the screen then stays without a camera.
        try {
            camera = Camera.open(cameraFacing);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }

        Camera.Parameters params = camera.getParameters();
        // Continuous picture focus is set only when it is listed, because setParameters throws for
        // an unsupported mode.
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(params);

        setCameraOrientation(cameraFacing);
        startPreview();
        surfaceCallback = new SurfaceCallback();
        surfaceHolder.addCallback(surfaceCallback);
        // Passing true makes the view cover the display at the preview's aspect ratio, as traced
        // in adjustPreviewLayout.
        adjustPreviewLayout(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here frees the camera for other apps; onResume opens it again.
        releaseCamera();
    }

    @Override
    public void unlockOrientation() {
        // Pins the activity to landscape while this screen is shown.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public boolean isSideMenuEnabled() {
        return false;
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    class SurfaceCallback implements SurfaceHolder.Callback {
        /**
         * If camera is null, the call throws and the exception is caught, so readyToCapture stays
         * false and no shot can be taken until the preview starts.
         */
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                readyToCapture = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The preview is stopped before the orientation and preview size change, then attached
         * again. The final startPreview call checks for a null camera and logs its own errors.
         */
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            try {
                camera.stopPreview();
                setCameraOrientation(cameraFacing);
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            startPreview();
        }

        /**
         * Releases the camera when the surface goes away; onResume opens a new one.
         */
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }


    /**
     * Sizes the SurfaceView to the preview's aspect ratio, with the preview dimensions swapped on
     * a portrait display. With true, the inverted display-to-preview matrix fills the display: a
     * 1920x1080 display and 640x480 preview give a factor of 1/min(640/1920, 480/1080) = 3, so the
     * view becomes 1920x1440. With false, the preview fits inside: min(1920/640, 1080/480) = 2.25
     * gives 1440x1080.
     */
    void adjustPreviewLayout(boolean displayOrientationChanged)
    {
        Display display = getEstActivity().getWindowManager().getDefaultDisplay();
        boolean widthIsMax = display.getWidth() > display.getHeight();

        Camera.Size size = camera.getParameters().getPreviewSize();

        RectF rectDisplay = new RectF();
        RectF rectPreview = new RectF();

        rectDisplay.set(0, 0, display.getWidth(), display.getHeight());

        if (widthIsMax)
        {
            rectPreview.set(0, 0, size.width, size.height);
        }
        else
        {
            rectPreview.set(0, 0, size.height, size.width);
        }

        Matrix matrix = new Matrix();
        if (!displayOrientationChanged)
        {
            matrix.setRectToRect(rectPreview, rectDisplay, Matrix.ScaleToFit.START);
        }
        else
        {
            matrix.setRectToRect(rectDisplay, rectPreview, Matrix.ScaleToFit.START);
            matrix.invert(matrix);
        }
        matrix.mapRect(rectPreview);

        surfaceView.getLayoutParams().height = (int) (rectPreview.bottom);
        surfaceView.getLayoutParams().width = (int) (rectPreview.right);
    }

    /**
     * Sets the preview rotation from the display rotation and the sensor orientation. Example: a
     * back sensor at 90 with display rotation 90 gives (360-90+90)%360 = 0; a front sensor at 270
     * with rotation 0 gives (360-0-270+360)%360 = 90. It also sets the JPEG quality, the preview
     * size and the JPEG rotation, so it needs an open camera.
     */
    void setCameraOrientation(int cameraFacing)
    {
        Display display = getEstActivity().getWindowManager().getDefaultDisplay();

        int rotation = display.getRotation();
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        int result = 0;

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraFacing, info);

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            result = (360 - degrees + info.orientation) % 360;
        } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - degrees - info.orientation + 360) % 360;
        }

        camera.setDisplayOrientation(result);

        Camera.Parameters params = camera.getParameters();

        params.getSupportedPreviewSizes();
        // 100 is the highest JPEG quality that Camera.Parameters accepts.
        params.setJpegQuality(100);

        PreviewSizes sz = chooseBestPreviewSize(camera, display.getWidth(), display.getHeight(), false);
        // When no preview size matches, the camera keeps its current preview size.
        if (sz != null) {
            params.setPreviewSize(sz.previewSize.width, sz.previewSize.height);
        }
        // Front camera JPEGs get an extra 180 degrees, so a display result of 90 is written to the
        // JPEG as 270.
        params.setRotation((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? result + 180 : result) % 360);
        camera.setParameters(params);
    }

    /**
     * Does nothing without a camera. Errors from attaching or starting the preview are only
     * logged.
     */
    private void startPreview() {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pairs a preview size with a picture size of nearly the same ratio. The sizes are copied into
     * new Camera.Size objects through the given camera.
     */
    private static class PreviewSizes {
        private Camera.Size previewSize;
        private Camera.Size pictureSize;

        public PreviewSizes(Camera.Size previewSize, Camera.Size pictureSize, Camera camera) {
            this.previewSize = camera.new Size(previewSize.width, previewSize.height);
            if (pictureSize != null) {
                this.pictureSize = camera.new Size(pictureSize.width, pictureSize.height);
            }
        }
    }

    /**
     * Swaps the sizes so the target ratio is short side over long side. Each preview size is
     * paired with the first picture size whose ratio is within 0.01 (0.02 on the retry), and the
     * pair is kept if the preview's short/long proportion is closer to the target than the current
     * bound. That bound starts at 0.15 (0.3 on the retry) and shrinks to the best difference
     * found, so on a tie the earlier size wins. Example: a 1080x1920 display gives 0.5625; a
     * 1280x720 preview matches exactly, while 640x480 (0.75, off by 0.1875) is rejected on the
     * first pass.
     */
    private static PreviewSizes chooseBestPreviewSize(Camera camera, int width, int height, boolean tryHarder) {
        if (width > height) {
            int h = height;
            height = width;
            width = h;
        }

        Camera.Parameters params = camera.getParameters();
        double ratio = (double) width / height;

        List<Camera.Size> previewSzs = params.getSupportedPreviewSizes();
        List<Camera.Size> pictureSzs = params.getSupportedPictureSizes();

        double previewMinesW_H = tryHarder ? 0.3 : 0.15;
        PreviewSizes ret = null;

        for (Camera.Size previewSz : previewSzs) {
            float previewRatio = (float) previewSz.width / previewSz.height;

            for (Camera.Size pictureSz : pictureSzs) {
                float pictureRatio = (float) pictureSz.width / pictureSz.height;

                // Select only same ratio images
                if (Math.abs(previewRatio - pictureRatio) >= (tryHarder ? 0.02f : 0.01f))
                    continue;

                PreviewSizes curr = new PreviewSizes(previewSz, pictureSz, camera);

                boolean curSzPortrait = previewSz.width < previewSz.height;
                double curProportion = (double) (curSzPortrait ? previewSz.width : previewSz.height) /
                        (curSzPortrait ? previewSz.height : previewSz.width);

                double currMinusRatio = Math.abs(curProportion - ratio);

                if (currMinusRatio < previewMinesW_H) {
                    ret = curr;
                    previewMinesW_H = currMinusRatio;
                }
                break; // next preview camera size
            }
        }

        // Not found ..
        if (null == ret && !tryHarder) {
            ret = chooseBestPreviewSize(camera, width, height, true);
        }

        return ret;
    }


    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public void navigateBack() {
        // Returns to the car edit screen with the same car and info objects and no animation.
        hideSearchPanel();
        getEstActivity().showCarEdit(this.driverCar, this.carInfo, TransitionType.NoAnimation);
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance() {
        CarPhotoCameraFragment f = new CarPhotoCameraFragment();
        return f;
    }
}
