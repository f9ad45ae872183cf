/*
 * Binds a list of cars to grid cells and adds one extra trailing cell that has no car. For each
 * car cell it sets the border color from the selection, then waits for the round button's first
 * layout. At that point it picks one photo type in a fixed priority order and asks the notifier to
 * load it into the button. When there is no photo, or a load fails, it shows a grey placeholder
 * with the first letter of the car's brand, which it fetches through the auth client. A per-holder
 * Toggle records whether an image has loaded, so a late brand callback cannot cover a loaded
 * photo. A cell is highlighted when its position equals the one set by setSelectedPosition or when
 * its car id equals selectedId.
 */
package est.driver.items;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import est.auth.PhotoType;
import est.auth.Responses.CarBrand;
import est.auth.callbacks.CarBrandCallback;
import est.driver.ESTApp;
import app.driver.common.Toggle;
import est.driver.json.DriverCar;
import est.driver.plus.R;
import est.driver.utils.ImageLoader;
import est.gui.controls.RoundImageButton;

import java.util.List;

public class CarGridAdapter extends BaseAdapter {

    Context context;
    List<DriverCar> cars;
    private Typeface brandTypeface;
    private Long selectedId = null;
    private int[] colorPalette;
    private LayoutInflater inflater;



    /**
     * Until setSelectedPosition is called, position highlighting can only match index 10000; the
     * selectedId match in getView still applies.
     */
    private int selectedPosition = 10000;

    /**
     * notifyDataSetChanged makes every visible cell rebind and recompute its highlight. The
     * position may also be cars.size(), which is the trailing cell with no car.
     */
    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }


    /**
     * Both border colors are resolved once here: blue for the selected car, orange for the others.
     * The list is kept by reference, so a caller that changes it must call notifyDataSetChanged.
     */
    public CarGridAdapter(Context context, List<DriverCar> cars, int[] colorPalette, Typeface brandTypeface, Long selectedId) {
        this.context = context;
        this.cars = cars;
        this.brandTypeface = brandTypeface;
        this.colorPalette = colorPalette;
        this.selectedId = selectedId;
        this.inflater = LayoutInflater.from(context);
        int selectedColor = context.getResources().getColor(R.color.color_est_blue_2);
        int unSelectedColor = context.getResources().getColor(R.color.color_est_orange);
        selectedBorder = ColorStateList.valueOf(selectedColor);
        normalBorder = ColorStateList.valueOf(unSelectedColor);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more cell than there are cars. For example, 3 cars give 4 cells: positions 0..2 are
        // cars and position 3 is the extra cell.
        return cars.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == cars.size()
                ? null
                : cars.get(position);
    }

    /**
     * These null initializers run before the constructor body, so the values the constructor
     * assigns are the ones that remain.
     */
    private ColorStateList normalBorder = null;
    private ColorStateList selectedBorder = null;

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // car is null only for the trailing cell at position cars.size().
        final DriverCar car = (position == cars.size()) ? null : (DriverCar) getItem(position);

        final CarGridViewHolder holder;
        View carGridItemView = null;

        if (convertView == null) {

            holder = new CarGridViewHolder();
            carGridItemView = inflater.inflate(R.layout.gridview_car_item, null);
            holder.image = (ImageView) carGridItemView.findViewById(R.id.image);
            holder.frame = (FrameLayout) carGridItemView.findViewById(R.id.frame);
            holder.button = (RoundImageButton) carGridItemView
                    .findViewById(R.id.roundImageButton);
            holder.brandLetter = (TextView) carGridItemView
                    .findViewById(R.id.brandLetter);
            // The typeface is applied only when a cell is first inflated; recycled cells keep it.
            if (brandTypeface != null) {
                holder.brandLetter.setTypeface(brandTypeface);
            }
            carGridItemView.setTag(holder);
        } else {
            holder = (CarGridViewHolder) convertView.getTag();
            carGridItemView = convertView;
        }

        // Ids are compared as long values. With a null selectedId, no car is selected by id.
        final boolean isSelected = car != null && selectedId != null && car.getId() == selectedId.longValue();

        if (car != null) {
            // The image view is shown only for the trailing cell, so a recycled holder must hide
            // it again when it is bound to a car.
            holder.image.setVisibility(View.INVISIBLE);
            holder.loadFlag.setEnabled(false);

            final RoundImageButton button = holder.button;
            final TextView brandLetter = holder.brandLetter;

            holder.button.setBorderColor(isSelected ? selectedBorder : normalBorder);

            // Each bind adds a new listener to the button. The listener removes itself as its
            // first step, so it runs once, after the button has been laid out.
            button.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            // API 16 added removeOnGlobalLayoutListener; older versions have only
                            // the deprecated removeGlobalOnLayoutListener.
                            if (Build.VERSION.SDK_INT >= 16) {
                                button.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                button.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            // изображение загружено не будет
                            if ((cars.size() - 1) < position) {
                                return;
                            }

                            // The car is read again from the list when layout happens, after the
                            // bounds check above. This covers a list that shrank between bind and
                            // layout.
                            final DriverCar car = cars.get(position);
                            ImageLoader.LoadCallback
                                    loadCallback = new ImageLoader.LoadCallback() {
                                @Override
                                public void onSuccess() {
                                    brandLetter.setVisibility(View.INVISIBLE);
                                    holder.loadFlag.setEnabled(true);
                                }

                                @Override
                                public void onFailure() {
                                    showPlaceholder();
                                }

                            };

                            // The placeholder is shown before any photo load starts, so the brand
                            // letter stays visible while loading. onSuccess then hides the letter
                            // and sets the flag. When the car has no photos, showPlaceholder runs
                            // a second time on the next step, which starts a second brand request.
                            showPlaceholder();

                            boolean carHasAnyPhoto = car.hasPhotos();
                            if (!carHasAnyPhoto) {
                                showPlaceholder();
                            } else {
                                // A photo type counts as available if the car has that photo, has
                                // its tag, or the notifier already holds it for this car. Only the
                                // first match is loaded. If hasPhotos is true but none of the four
                                // types match, no load starts and the placeholder remains.
                                if (car.getFrontLeftPhoto() != null ||
                                        car.getFrontLeftPhotoTag() != null ||
                                        ESTApp.instance.getNotifier().hasCar(PhotoType.CarFrontLeft, car)) {
                                    // Приоритет 1, если есть передняя левая фотка, покажу ее.
                                    ESTApp.instance.getNotifier().loadCarImage(button, PhotoType.CarFrontLeft, null, car, loadCallback);
                                } else if (car.getBackRightPhoto() != null ||
                                        car.getBackRightPhotoTag() != null ||
                                        ESTApp.instance.getNotifier().hasCar(PhotoType.CarBackRight, car)) {
                                    // Приоритет 2, если есть задняя правая фотка, покажу ее.
                                    ESTApp.instance.getNotifier().loadCarImage(button, PhotoType.CarBackRight, null, car, loadCallback);
                                } else if (car.getBackSeatPhoto() != null ||
                                        car.getBackSeatPhotoTag() != null ||
                                        ESTApp.instance.getNotifier().hasCar(PhotoType.CarBackSeat, car)) {
                                    // Приоритет 3, если есть фотка сзади, покажу ее.
                                    ESTApp.instance.getNotifier().loadCarImage(button, PhotoType.CarBackSeat, null, car, loadCallback);
                                } else if (car.getFrontSeatPhoto() != null ||
                                        car.getFrontSeatPhotoTag() != null ||
                                        ESTApp.instance.getNotifier().hasCar(PhotoType.CarFrontSeat, car)) {
                                    // Приоритет 4, если есть фотка спереди, покажу ее.
                                    ESTApp.instance.getNotifier().loadCarImage(button, PhotoType.CarFrontSeat, null, car, loadCallback);
                                }
                            }

                            button.setVisibility(View.VISIBLE);
                        }

                        // The placeholder sets a divider-colored background, clears the button
                        // image, shows the letter, and requests the brand for this position.
                        private void showPlaceholder() {

                            // The placeholder is skipped once an image has loaded for this holder.
                            // The flag is reset each time the holder is bound to a car.
                            if (!holder.loadFlag.getEnabled()) {
                                ColorStateList stateList = ColorStateList.valueOf(context.getResources().getColor(
                                        R.color.color_drivercard_divider));

                                button.setBackgroundColor(stateList);
                                button.setBackgroundImage(null);
                                brandLetter.setVisibility(View.VISIBLE);

                                ESTApp.instance.authClient.loadCarBrand(cars.get(position)
                                        .getBrandId(), new CarBrandCallback() {
                                    @Override
                                    public void onStart() {
                                        brandLetter.setText("");
                                        brandLetter.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onLoaded(CarBrand brand) {
                                        // The letter is not touched if a photo has loaded in the
                                        // meantime. Otherwise it is rewritten only when it differs
                                        // or is hidden; for example, the brand name "Audi" gives
                                        // "A".
                                        boolean uploaded = holder.loadFlag.getEnabled();
                                        if (!uploaded && brandLetter.getText() != null) {
                                            if (!brandLetter.getText().toString()
                                                    .equals(brand.getBrandEnglishName().charAt(0) + "")
                                                    || brandLetter.getVisibility() != View.VISIBLE)
                                            {
                                                brandLetter.setText(brand.getBrandEnglishName().charAt(0) + "");
                                                brandLetter.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }

                                });
                            }
                        }
                    });

            holder.button.setVisibility(View.VISIBLE);
        } else {
            // The trailing cell shows only the image view; the button and the letter are removed
            // or hidden.
            holder.image.setVisibility(View.VISIBLE);
            holder.button.setVisibility(View.GONE);
            holder.brandLetter.setVisibility(View.INVISIBLE);
        }

        // The two checks are independent. If selectedPosition points to a different cell than the
        // car matching selectedId, both cells are highlighted.
        if (position == selectedPosition || isSelected) {
            holder.button.setHighlighted(true);
        } else {
            holder.button.setHighlighted(false);
        }

        return carGridItemView;
    }

    /**
     * loadFlag is final, so each holder keeps one Toggle for its whole life. The layout and load
     * callbacks that capture this holder all share it.
     */
    class CarGridViewHolder {
        public ImageView image;
        public FrameLayout frame;
        public RoundImageButton button;
        public TextView brandLetter;
        final Toggle loadFlag = new Toggle(false);
    }
}
