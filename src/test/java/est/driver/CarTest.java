package est.driver;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import app.driver.frag.AddServicesFragment;
import app.driver.frag.BrandSelectFragment;
import app.driver.frag.CarEditFragment;
import app.driver.frag.CarModelLineFragment;
import app.driver.frag.CarPhotoCameraFragment;
import app.driver.frag.CarPhotoEditFragment;
import app.driver.frag.CarYearFragment;
import app.driver.frag.ColorSelectFragment;
import app.driver.frag.CountrySelectFragment2;
import app.driver.frag.DriverCardPagerFragment;
import app.driver.frag.ModelSelectFragment;
import est.driver.plus.R;

/** A car added from the driver card (brand to colour, country, year, plate, a service, a photo), then edited. */
@RunWith(RobolectricTestRunner.class)
public class CarTest {

    /**
     * Reads the shown text of the TextView with this id inside one screen's view.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first car of the "driver-car" array the server holds; throws JSONException if
     * the array is missing or empty.
     */
    private static JSONObject car(ProgramStart.StandIns standIns) throws Exception {
        return standIns.server.holds().getJSONArray("driver-car").getJSONObject(0);
    }

    /** Picks the row of the list screen that shows, after waiting for it. */
    private static void pick(ESTActivity activity, Class<?> screen, int row) throws Exception {
        // Row index and count are both zero-based, so row 0 needs a count of at least 1. Waiting
        // for that count keeps performItemClick from firing before the adapter has the row; the
        // click passes a null view and id 0.
        ListView list = ProgramStart.waitFor(activity, screen).findViewById(R.id.listView);
        ProgramStart.await("no rows on " + screen.getSimpleName(), () -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        list.performItemClick(null, row, 0);
    }

    @Test
    public void carAddedWithPlateServicePhotoAndEdited() throws Exception {
        ProgramStart.StandIns standIns = ProgramStart.startStandIns();
        try {
            ESTActivity activity = ProgramStart.launch();
            ProgramStart.signIn(activity);
            ProgramStart.joinOrganization(activity);
            View cards = ProgramStart.openDriverCard(activity);
            // Tab L1 of the driver card is the car tab; its grid's first cell starts the add-car
            // flow that opens on the brand list.
            cards.findViewById(R.id.tabTitleFrameL1).performClick();
            ProgramStart.await("no car tab", () -> activity.findViewById(R.id.gvCars) != null && activity.findViewById(R.id.gvCars).isShown());
            ((GridView) activity.findViewById(R.id.gvCars)).performItemClick(null, 0, 0);

            pick(activity, BrandSelectFragment.class, 0);
            pick(activity, CarModelLineFragment.class, 0);
            pick(activity, ModelSelectFragment.class, 0);
            pick(activity, ColorSelectFragment.class, 0);
            pick(activity, CountrySelectFragment2.class, 0);
            ProgramStart.waitFor(activity, CarEditFragment.class).findViewById(R.id.frameYear).performClick();
            ListView years = ProgramStart.waitFor(activity, CarYearFragment.class).findViewById(R.id.listView);
            int row = 0;
            // Scans the year list until it finds the Integer 2021; the loop has no bound, so a
            // list without 2021 fails only when getItem runs past the items.
            while (!Integer.valueOf(2021).equals(years.getAdapter().getItem(row))) {
                row++;
            }
            years.performItemClick(null, row, 0);
            // After the year, the flow shows the country list once more, and its first row leads
            // back to the car editor.
            pick(activity, CountrySelectFragment2.class, 0);
            View edit = ProgramStart.waitFor(activity, CarEditFragment.class);
            EditText plate = edit.findViewById(R.id.tvNumber);
            // Appended one character at a time, so any formatting on text change runs per
            // keystroke as typing would. The expected text shows the Latin A, B, C as Cyrillic
            // letters and the region 77 split into brackets.
            for (char c : "A123BC77".toCharArray()) {
                plate.append(String.valueOf(c));
            }
            assertEquals("А123ВС [77]", plate.getText().toString());

            // a service switched on, and back: the typed plate stays
            ((GridView) edit.findViewById(R.id.gvAdditionalServices)).performItemClick(null, 0, 0);
            // The service list's first entry is expected to be the air-conditioning service, and
            // the click on it must reach the server as nmbr 1.
            ListView services = ProgramStart.waitFor(activity, AddServicesFragment.class).findViewById(R.id.listView);
            assertEquals("Кондиционер", services.getAdapter().getItem(0));
            services.performItemClick(null, 0, 0);
            ProgramStart.await("service not set", () -> standIns.server.holds().getJSONArray("add-services").getJSONObject(0).getInt("nmbr") == 1);
            // Back is sent through onKeyDown to leave the service list; the plate typed before
            // must survive the round trip.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            edit = ProgramStart.waitFor(activity, CarEditFragment.class);
            assertEquals("А123ВС [77]", text(edit, R.id.tvNumber));

            // a photo from the gallery, cropped on the photo editor
            edit.findViewById(R.id.llPhotoFrontLeft).performClick();
            ProgramStart.waitFor(activity, CarPhotoCameraFragment.class);
            // pickPicture answers the camera screen with a red picture under that content address,
            // and the photo editor opens next.
            ProgramStart.pickPicture(activity, Color.RED, "content://media/external/images/media/2");
            View photo = ProgramStart.waitFor(activity, CarPhotoEditFragment.class);
            // Gives the photo editor 500 ms of run time before its save button is pressed.
            ProgramStart.run(500);
            photo.findViewById(R.id.saveButton).performClick();
            ProgramStart.waitFor(activity, CarEditFragment.class).findViewById(R.id.actionbarSaveButton).performClick();

            ProgramStart.waitFor(activity, DriverCardPagerFragment.class);
            // The car is read only after the photo tag appears; the two-second run lets the
            // remaining saves settle before the fields are compared.
            ProgramStart.await("photo not on the car", () -> car(standIns).has("front-left-photo-tag"));
            ProgramStart.run(2000);
            JSONObject car = car(standIns);
            // Joined into one string so a mismatch shows all three values at once. The stored
            // plate has no space or brackets ("А123ВС77"), the mask is 1, and the year is 2021.
            assertEquals("А123ВС77 1 2021", car.getString("car-regnum") + " " + car.getLong("car-regnum-mask") + " " + car.getLong("car-manufacture-year"));
            // The tab's info line combines colour and year, and the model line splits the plate
            // into its main part and region code.
            ProgramStart.await("car not shown", () -> "White 2021 г.".equals(text(activity.currentFragment.getView(), R.id.tvCarInfo)));
            View tab = activity.currentFragment.getView();
            assertEquals("Lada Vesta А123ВС 77", text(tab, R.id.tvCarModel) + " " + text(tab, R.id.tvCarNumberMainPart) + " " + text(tab, R.id.tvRegionCode));

            // the car edited: another year
            tab.findViewById(R.id.llEditCarButton).performClick();
            ProgramStart.waitFor(activity, CarEditFragment.class).findViewById(R.id.frameYear).performClick();
            ListView years2 = ProgramStart.waitFor(activity, CarYearFragment.class).findViewById(R.id.listView);
            // row + 1 is the year after 2021 in the list, which must be 2020, so the list runs
            // downward by year.
            years2.performItemClick(null, row + 1, 0);
            ProgramStart.waitFor(activity, CarEditFragment.class).findViewById(R.id.actionbarSaveButton).performClick();
            ProgramStart.await("car not updated", () -> car(standIns).getLong("car-manufacture-year") == 2020);
            // The year edit must leave the stored plate unchanged.
            assertEquals("А123ВС77", car(standIns).getString("car-regnum"));

            // the app's cache cleared in the phone's settings: the car tab fetches the photo from the service
            ProgramStart.run(2000);
            // Deletes only the entries directly in the cache directory; listFiles returns null if
            // that directory is missing, which would throw here.
            for (java.io.File f : activity.getCacheDir().listFiles()) {
                f.delete();
            }
            String address = "/api/image/cars/" + car(standIns).getLong("car-id") + "/frontleft/360x360";
            // The request count before reopening the tab is the baseline, so the await passes only
            // on a new fetch of this car's front-left 360x360 image.
            int fetched = standIns.rest.requests(address);
            // The side menu's top area reopens the driver card, and tab L1 shows the car again so
            // its photo must be loaded.
            activity.findViewById(R.id.sideMenuTopArea).performClick();
            ProgramStart.waitFor(activity, DriverCardPagerFragment.class).findViewById(R.id.tabTitleFrameL1).performClick();
            ProgramStart.await("photo not fetched", () -> standIns.rest.requests(address) > fetched);
            ProgramStart.run(2000);
        } finally {
            standIns.run();
        }
    }
}
