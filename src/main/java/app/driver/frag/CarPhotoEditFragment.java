/*
 * Lets the driver position a captured car photo inside a frame and saves the framed part as the
 * photo for one car slot. The bitmap comes in the "image" argument together with the car, its info
 * and the photo type. onCreateView shows it in a zoomable view, and onViewCreated posts
 * centerImage so it can scale and shift the image once the view has a size. On save, cropBitmap
 * turns the view's current image matrix back into a rectangle of source pixels and scales it to a
 * square whose side depends on the photo type. The result is stored on the car before the car edit
 * screen is shown; back and select both reopen the camera screen.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jsibbold.zoomage.ZoomageView;

import est.auth.PhotoType;
import est.auth.Responses.CarInfo;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.json.DriverCar;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.gui.controls.FrameLayoutTouchDelegate;
import est.gui.controls.TransparentCircleView;

import java.io.FileNotFoundException;

public class CarPhotoEditFragment extends BaseFragment {

    ZoomageView photoView;
    FrameLayout wholeScreen;
    FrameLayoutTouchDelegate touchDelegate;
    TransparentCircleView circleOverlay;
    FrameLayout saveButton, selectButton, backButton;
    TextView saveButtonText, selectButtonText, hintText;

    private DriverCar driverCar;
    private CarInfo carInfo;
    private PhotoType imageType;
    private ImageView carOutline1, carOutline2, carOutline3, carOutline4;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Layout has not run yet at this point, so centerImage posts its work until the view has a
        // size.
        centerImage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.f_camera_car_edit, container, false);

        photoView = (ZoomageView) v.findViewById(R.id.flPhoto);
        wholeScreen = (FrameLayout) v.findViewById(R.id.flWholeScreen);
        touchDelegate = (FrameLayoutTouchDelegate) v.findViewById(R.id.flTouchView);
        circleOverlay = (TransparentCircleView) v.findViewById(R.id.transparentCircle);
        circleOverlay.setBackgroundColor(getResources().getColor(R.color.settings_fragment_background_color));

        backButton = (FrameLayout) v.findViewById(R.id.flButtonBack);

        saveButton = (FrameLayout) v.findViewById(R.id.saveButton);
        selectButton = (FrameLayout) v.findViewById(R.id.selectButton);

        saveButtonText = (TextView) v.findViewById(R.id.saveButtonText);
        selectButtonText = (TextView) v.findViewById(R.id.selectButtonText);
        hintText = (TextView) v.findViewById(R.id.tvHint);
        carOutline1 = (ImageView) v.findViewById(R.id.ivCarOutline1);
        carOutline2 = (ImageView) v.findViewById(R.id.ivCarOutline2);
        carOutline3 = (ImageView) v.findViewById(R.id.ivCarOutline3);
        carOutline4 = (ImageView) v.findViewById(R.id.ivCarOutline4);

        Typeface tf;
        Typeface tfLight;
        tf = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);
        tfLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        saveButtonText.setTypeface(tf);
        selectButtonText.setTypeface(tf);
        hintText.setTypeface(tfLight);

        // The touch view is given the photo view as its target, so gestures there can move and
        // zoom the photo under the overlay.
        touchDelegate.setTouchTarget(photoView);

        Bitmap bmp = getCapturedImage();
        // Without an image argument the photo view is left without a bitmap.
        if (bmp != null)
            photoView.setImageBitmap(bmp);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Crops from the bitmap in the arguments, not from what the view shows, because
                // the view's image matrix maps exactly that bitmap's pixels onto the screen.
                Bitmap bmp = getCapturedImage();
                bmp = cropBitmap(bmp);

                // Stores the cropped bitmap in the car slot that matches the photo type, then
                // marks the info as modified before returning to the car edit screen.
                switch (imageType) {
                    case CarFrontLeft: driverCar.setFrontLeftPhoto(bmp); break;
                    case CarBackSeat: driverCar.setBackSeatPhoto(bmp); break;
                    case CarBackRight: driverCar.setBackRightPhoto(bmp); break;
                    case CarFrontSeat: driverCar.setFrontSeatPhoto(bmp); break;
                }
                carInfo.setModified(true);
                getEstActivity().showCarEdit(driverCar, carInfo, TransitionType.Back);
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEstActivity().showCarPhotoCamera(imageType,driverCar,carInfo, TransitionType.NoAnimation);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        // The click handlers read imageType, driverCar and carInfo only when they run, so it is
        // enough that the fields are set here, before the outline switch that needs imageType.
        readArguments();

        switch (imageType)
        {
            case CarFrontLeft: {
                carOutline1.setVisibility(View.INVISIBLE);
                carOutline2.setVisibility(View.VISIBLE);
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

            case CarBackRight: {
                carOutline1.setVisibility(View.VISIBLE);
                carOutline2.setVisibility(View.INVISIBLE);
                carOutline3.setVisibility(View.INVISIBLE);
                carOutline4.setVisibility(View.INVISIBLE);
            }
            break;

            case CarFrontSeat: {
                carOutline1.setVisibility(View.INVISIBLE);
                carOutline2.setVisibility(View.INVISIBLE);
                carOutline3.setVisibility(View.INVISIBLE);
                carOutline4.setVisibility(View.VISIBLE);
            }
            break;
        }

        return v;
    }

    private void readArguments() {
        // Same rule as in the camera screen: carInfo becomes null without arguments, while the
        // other fields keep their values.
        carInfo = null;
        Bundle args = getArguments();
        if (args != null) {
            driverCar = (DriverCar) args.getParcelable("driverCar");
            carInfo = (CarInfo)args.getParcelable("carInfo");
            imageType = (PhotoType) args.get("imageType");
        }
    }

    /**
     * The view matrix maps the bitmap to the screen with scale s and offset (tx, ty), so the
     * visible part starts at (-tx/s, -ty/s) and spans viewWidth/s by viewHeight/s. Only MSCALE_X
     * is read, so x and y are taken to share one scale. Example: a 1536x2048 bitmap in a 1080x1080
     * view with s = 0.703 and ty = -300 gives left 0, top 426 and a 1536x1536 source region.
     */
    private Bitmap cropBitmap(Bitmap bitmap) {
        Matrix imgmat = photoView.getImageMatrix();
        float[] matValues = new float[9];
        imgmat.getValues(matValues);

        int originalWidth, originalHeight;
        float scaleFactor;

        scaleFactor = matValues[Matrix.MSCALE_X];
        originalWidth = (int)(photoView.getWidth() / scaleFactor);
        originalHeight = (int)(photoView.getHeight() / scaleFactor);

        // The start is clamped to lie inside the bitmap, and the width and height are then cut to
        // what remains, so createBitmap never reads outside the source.
        int left = Math.min(Math.max(0, (int)(-matValues[Matrix.MTRANS_X] / scaleFactor)), bitmap.getWidth() - 1);
        int top = Math.min(Math.max(0, (int)(-matValues[Matrix.MTRANS_Y] / scaleFactor)), bitmap.getHeight() - 1);
        originalWidth = Math.min(originalWidth, bitmap.getWidth() - left);
        originalHeight = Math.min(originalHeight, bitmap.getHeight() - top);

        // The value returned for the photo type becomes the output width and height in pixels; for
        // 512, a 1536x1536 region is scaled by 1/3 on both axes.
        int size = ESTApp.instance.getNotifier().getTypeCode(imageType);
        float scale = (float)size;

        // Create a matrix for the scaling and add the scaling data
        Matrix matrix = new Matrix();
        matrix.postScale(scale / originalWidth, scale / originalHeight);

        // The offset is the negated translation in source pixels, and the rectangle is kept inside
        // the bitmap so createBitmap accepts it.
        Bitmap cropped = Bitmap.createBitmap(bitmap,
                                      left,
                                      top,
                                      originalWidth, originalHeight,
                                      matrix, true);

        return cropped;
    }

    private void centerImage()
    {
        // Posted so that the view width and height are known when the matrix is built.
        photoView.post(new Runnable() {
            @Override
            public void run() {
                // The view is made visible in the same pass that sets its matrix.
                photoView.setVisibility(View.VISIBLE);

                Matrix imgmat = photoView.getImageMatrix();

                int viewWidth = photoView.getWidth();
                int viewHeight = photoView.getHeight();

                int imgWidth = photoView.getDrawable().getIntrinsicWidth();
                int imgHeight = photoView.getDrawable().getIntrinsicHeight();

                float scale;

                // Адаптируем изображение так, чтобы его меньшая сторона совпала с соответствующей стороной веью
                if (imgHeight > imgWidth)
                {
                    scale = viewWidth / (float)imgWidth;
                }
                else
                {
                    scale = viewHeight / (float)imgHeight;
                }

                // Per-type factor on the horizontal offset: back seat shots shift 5% further and
                // front seat shots 10% less; other types stay centred.
                float xFactor = 1.0f;
                switch (imageType)
                {
                    case CarBackSeat: {
                        xFactor = 1.05f;
                    }
                    break;

                    case CarFrontSeat: {
                        xFactor = 0.9f;
                    }
                    break;
                }

                // Центрируем
                int dx = (int) ((photoView.getWidth() - (photoView.getDrawable().getIntrinsicWidth() * scale)) / (2.0f) * xFactor);
                // The vertical offset is multiplied by 0, so the scaled image stays aligned with
                // the top of the view. Example: a 2048x1536 image in a 1080x1920 view gets scale
                // 1920/1536 = 1.25 and dx = (1080-2560)/2 = -740, or -777 for a back seat shot.
                int dy = (int) ((photoView.getHeight() - (photoView.getDrawable().getIntrinsicHeight() * scale)) / (2.0f) * 0);

                imgmat.postTranslate(dx, dy);
                // Starting from the view's current matrix, the scale is applied to image
                // coordinates first and the translation last.
                imgmat.preScale(scale, scale);
                photoView.setImageMatrix(imgmat);
            }
        });
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public BaseFragment newInstance() {
        CarPhotoEditFragment f = new CarPhotoEditFragment();
        return f;
    }

    @Override
    public void unlockOrientation() {
        // Pins the activity to portrait while this screen is shown.
        getEstActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void navigateBack() {
        hideSearchPanel();
        // Back returns to the camera for the same slot, so the photo can be taken again.
        getEstActivity().showCarPhotoCamera(imageType, driverCar, carInfo, TransitionType.NoAnimation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == 1333) && (resultCode == Activity.RESULT_OK)) {
            if (data == null) {
                System.out.println("FCameraAvatar, data == null");
                return;
            }

            try {
                // A picked image is decoded from its content URI and sent straight to the edit
                // screen, without the scaling and rotation that the camera screen applies.
                Bitmap bmp = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(data.getData()));
                getEstActivity().showCarPhotoEdit(bmp, imageType, driverCar, carInfo, TransitionType.NoAnimation);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the bitmap stored under "image", or null when the fragment has no arguments.
     */
    private Bitmap getCapturedImage() {
        Bundle args = getArguments();
        if (args != null) {
            Bitmap bmp = (Bitmap) args.getParcelable("image");
            return bmp;
        }
        return null;
    }
}
