/*
 * Lets the user pan and zoom a bitmap behind a circular overlay, then saves the part visible in
 * the view as a 474×474 JPEG in the cache directory. onCreateView binds the views and shows the
 * bitmap from the "image" argument. onViewCreated then posts fitImageToView, which sets the
 * starting matrix once the view has a size. The save handler crops the argument bitmap using the
 * view's current image matrix and hands the file to the notifier. The "wentFromCabinet" and
 * "isReturning" arguments are passed on to the screens this fragment opens, and onActivityResult
 * reopens the editor with a newly picked image.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jsibbold.zoomage.ZoomageView;

import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.plus.R;
import est.driver.utils.FontProvider;
import est.driver.utils.PermissionListener;
import est.gui.controls.FrameLayoutTouchDelegate;
import est.gui.controls.TransparentCircleView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CameraEditFragment extends BaseFragment {

    FrameLayout screenFrame;
    FrameLayoutTouchDelegate touchView;
    ZoomageView photoView;
    TransparentCircleView circleView;
    FrameLayout saveButton;
    FrameLayout selectButton;
    FrameLayout backButton;
    TextView saveButtonText;
    TextView selectButtonText;
    TextView hintText;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onCreateView has set the bitmap, so the posted fit sees the drawable;
        // the post itself waits for layout.
        fitImageToView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_camera_edit, container, false);
        photoView = (ZoomageView) view.findViewById(R.id.flPhoto);
        screenFrame = (FrameLayout) view.findViewById(R.id.flWholeScreen);
        touchView = (FrameLayoutTouchDelegate) view.findViewById(R.id.flTouchView);
        circleView = (TransparentCircleView) view.findViewById(R.id.transparentCircle);

        circleView.setBackgroundColor(getResources().getColor(R.color.settings_fragment_background_color));

        backButton = (FrameLayout) view.findViewById(R.id.flButtonBack);
        saveButton = (FrameLayout) view.findViewById(R.id.saveButton);
        selectButton = (FrameLayout) view.findViewById(R.id.selectButton);
        saveButtonText = (TextView) view.findViewById(R.id.saveButtonText);
        selectButtonText = (TextView) view.findViewById(R.id.selectButtonText);
        hintText = (TextView) view.findViewById(R.id.tvHint);

        // fontLight holds the Thin face and fontThin holds the Light face, so the Thin face goes
        // to both button labels and the Light face to the hint.
        Typeface fontLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);
        Typeface fontThin = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProLight);

        saveButtonText.setTypeface(fontLight);
        selectButtonText.setTypeface(fontLight);
        hintText.setTypeface(fontThin);


        touchView.setTouchTarget(photoView);
        Bitmap image = getImageArgument();
        // With no image argument the view stays empty, and fitImageToView later returns early
        // because the drawable is null.
        if (image != null) {
            photoView.setImageBitmap(image);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name is fixed inside the cache directory, so each save replaces the
                // previous file.
                File cache = getContext().getCacheDir();
                File photoFile = new File(cache, "photoFile.jpg");

                FileOutputStream fos;
                try {
                    // The stream is opened before the bitmap is checked, so the null case closes
                    // it itself before returning.
                    fos = new FileOutputStream(photoFile);
                    // The bitmap is read again from the same argument that onCreateView put into
                    // photoView, so the view's image matrix maps its pixel coordinates.
                    Bitmap bitmap = getImageArgument();
                    if (bitmap == null) {
                        fos.close();
                        Toast.makeText(getContext(), "Ошибка", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap = cropVisibleArea(bitmap);
                    // The crop is stretched to a 474×474 square with filtering, whatever its own
                    // aspect ratio.
                    bitmap = Bitmap.createScaledBitmap(bitmap, 474, 474, true);
                    // Quality 100 is the highest JPEG quality setting.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    // When storeFile grants, the app goes to the credit card fetch screen and asks
                    // the navigator to update state for the current auth status with a delay of 0.
                    // When it denies, only an error toast is shown.
                    ESTApp.instance.getNotifier().storeFile(photoFile, new PermissionListener() {
                        @Override
                        public void onGranted() {
                            getEstActivity().showCreditCardsFetch(TransitionType.Back, wentFromCabinet(), true);
                            int userId = ESTApp.instance.getAuthClient().getAuthStatus();
                            ESTApp.instance.navigator.updateStateDelayed(userId, 0);
                        }

                        @Override
                        public void onDenied() {
                            Toast.makeText(getContext(), "Ошибка", Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (FileNotFoundException e) {
                    Toast.makeText(getContext(), "Ошибка - файл не найден", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (IOException e) {
                    Toast.makeText(getContext(), "Ошибка - IOException", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    Toast.makeText(getContext(), "Выбранная область выходит за пределы изображения", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the image chooser with the same flags and no animation, the same
                // target that navigateBack uses.
                getEstActivity().showImageChooser(wentFromCabinet(), isReturning(), TransitionType.NoAnimation);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        return view;
    }

    /**
     * Missing arguments and a missing key both give false.
     */
    private boolean isReturning() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getBoolean("isReturning");
        }
        return false;
    }

    /**
     * Same default as isReturning: false when the arguments or the key are absent.
     */
    private boolean wentFromCabinet() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getBoolean("wentFromCabinet");
        }
        return false;
    }

    /**
     * Converts the view's visible rectangle into bitmap pixels by undoing the image matrix: a view
     * coordinate minus the translation, divided by the scale. The X scale serves both axes, which
     * matches the uniform scale fitImageToView sets. Example: scale 2, translation (-300, -100)
     * and a 1000×800 view give cropX 150, cropY 50 and a 500×400 crop.
     */
    private Bitmap cropVisibleArea(Bitmap original) {
        Matrix m = photoView.getImageMatrix();
        float[] mValues = new float[9];
        m.getValues(mValues);
        float scaleX = mValues[Matrix.MSCALE_X];
        float transX = mValues[Matrix.MTRANS_X];
        float transY = mValues[Matrix.MTRANS_Y];

        // A negative translation means the image is panned left or up. A positive translation (image
        // edge inside the view) yields an offset of zero.
        int cropX = (int) (Math.max(0f, -transX) / scaleX);
        int cropY = (int) (Math.max(0f, -transY) / scaleX);
        // Width and height always come from the whole view. When the image does not cover the
        // view, the rectangle can run past the bitmap and createBitmap throws
        // IllegalArgumentException, which the save handler reports.
        int cropWidth = (int) (photoView.getWidth() / scaleX);
        int cropHeight = (int) (photoView.getHeight() / scaleX);

        Bitmap cropped = Bitmap.createBitmap(original,
                cropX, cropY, cropWidth, cropHeight);
        return cropped;
    }


    /**
     * Sets the starting matrix by scaling the image to fill the view along one side and then
     * offsetting it. Example: a 1000×1200 image in a 1080×1920 view is portrait, so scale is
     * 1080/1000 = 1.08. The scaled height is 1296, dx is 0 and dy is 312, and the image is moved
     * down by (int)(312 × 0.85) = 265 instead of 312.
     */
    private void fitImageToView() {
        photoView.post(new Runnable() {
            @Override
            public void run() {
                //I need to WAIT until the layout is ready because in onCreate() the width and height are not determined yet.
                photoView.setVisibility(View.VISIBLE);
                Matrix m = photoView.getImageMatrix();

                int photoViewWidth = photoView.getWidth();
                int photoViewHeight = photoView.getHeight();

                // No image argument means no drawable; the view has already been made visible but
                // keeps its matrix.
                if (photoView.getDrawable() == null) {
                    return;
                }
                int drawableWidth = photoView.getDrawable().getIntrinsicWidth();
                int drawableHeight = photoView.getDrawable().getIntrinsicHeight();

                // fit the shorter side of the image to the view
                float scale;
                // A square image takes the else branch and is scaled by height.
                if (drawableHeight > drawableWidth) {
                    scale = photoViewWidth / (float) drawableWidth;
                } else {
                    scale = photoViewHeight / (float) drawableHeight;
                }

                float dx = (photoView.getWidth() - photoView.getDrawable().getIntrinsicWidth() * scale) / 2;
                double dy = (photoView.getHeight() - photoView.getDrawable().getIntrinsicHeight() * scale) / 2;
                // place the image a little above the centre
                m.postTranslate(dx, (int) (dy * 0.85));
                // Relative to what m already held, preScale applies the scale before it and
                // postTranslate applies the offset after it, so dx and dy act in view pixels, the
                // units they were computed in.
                m.preScale(scale, scale);

                photoView.setImageMatrix(m);
            }
        });
    }

    @Override
    public BaseFragment newInstance() {
        return new CameraEditFragment();
    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    @Override
    public void navigateBack() {
        // Hides the search panel first, then opens the image chooser with this fragment's flags,
        // the same target as the select button.
        hideSearchPanel();
        getEstActivity().showImageChooser(wentFromCabinet(), isReturning(), TransitionType.NoAnimation);
    }

    @Override
    public boolean hasTopBar() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1333 with RESULT_OK is handled; a null intent is logged and otherwise
        // ignored.
        if (requestCode == 1333)
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    System.out.println("FCameraAvatar, data == null");
                    return;
                }

                Uri selectedImageUri = data.getData();
                InputStream imageStream;
                try {
                    imageStream = getContext().getContentResolver().openInputStream(selectedImageUri);
                    // decodeStream returns null for data it cannot decode, and that null is then
                    // passed to showCameraEdit.
                    Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                    // The picked bitmap reopens this editor with the same flags rather than
                    // replacing the image in place.
                    getEstActivity().showCameraEdit(bitmap, wentFromCabinet(), isReturning(), TransitionType.NoAnimation);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
    }

    /**
     * Returns null when there are no arguments or no "image" entry. onCreateView and the save
     * handler both handle that null.
     */
    private Bitmap getImageArgument() {
        Bundle args = getArguments();
        if (args != null) {
            // A stored value that is not a Bitmap would fail this cast with ClassCastException.
            return (Bitmap) args.getParcelable("image");
        }
        return null;
    }
}
