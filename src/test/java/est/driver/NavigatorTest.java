/*
 * Registers one navigator app with Robolectric's package manager, signs in and picks navigators in
 * the settings' system tab. The first pick is not installed and leads to its market page. The
 * second is the registered app, and that choice is saved per profile. The test then takes a pushed
 * order, opens its map full screen and sends a navigation point to the chosen app. click finds a
 * navigator row by its label, and register makes a package both launchable and a handler of its
 * URI scheme.
 */
package est.driver;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import app.driver.frag.CabinetFragment;
import app.driver.frag.ExternalNavigationPointFragment;
import app.driver.frag.MapFragment;
import app.driver.frag.NavigatorSelectFragment;
import app.driver.frag.OrderSliderFragment;
import app.driver.frag.SettingsPagerFragment;
import app.driver.frag.ViewOrderFragment;
import app.driver.frag.WorkOrderStep1Fragment;
import app.driver.frag.WorkOrderStep2Fragment;
import est.driver.items.NavigatorAdapter;
import est.driver.plus.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An external navigator chosen in settings' system tab, and a navigation point of the current order opened in it. */
@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {

    @Test
    public void navigatorChosenAndPointOpened() throws Exception {
        ProgramStart.StandIns standIns = ProgramStart.startStandIns();
        try {
            // The package is registered before launch, so the app's navigator list sees it as
            // installed from the start.
            register("ru.yandex.yandexnavi", "yandexnavi");
            ESTActivity activity = ProgramStart.launch();
            ProgramStart.signIn(activity);
            ListView drawer = activity.findViewById(R.id.left_drawer);
            // Row 2 of the left drawer opens settings; row 0, used later, opens the cabinet.
            drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
            View settings = ProgramStart.waitFor(activity, SettingsPagerFragment.class);
            settings.findViewById(R.id.tabTitleFrameL1).performClick();
            ProgramStart.run(500);
            settings.findViewById(R.id.flButton10).performClick(); // the navigator
            ListView list = ProgramStart.waitFor(activity, NavigatorSelectFragment.class).findViewById(R.id.listView);
            // The harmless mistake: a navigator that is not installed offers its market page.
            click(list, "Navitel");
            // The question dialog's second button appearing means the not-installed prompt is up.
            ProgramStart.await("no question", () -> activity.findViewById(R.id.tvMButton2).isShown());
            assertEquals("Navitel навигатор не установлен. Открыть страницу приложения в маркете?",
                    ((TextView) activity.findViewById(R.id.tvMessageHeader)).getText().toString());
            activity.findViewById(R.id.tvMButton2).performClick(); // Да
            ProgramStart.run(300);
            // Robolectric records started activities instead of running them, so the next one
            // recorded holds the market URI.
            assertEquals("market://details?id=com.navitel", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
            // The installed app is chosen without a prompt, and the screen goes back to settings.
            click(list, "Yandex");
            ProgramStart.waitFor(activity, SettingsPagerFragment.class);
            // The choice is stored as an int under a key that ends in the signed-in profile's id,
            // so each profile keeps its own navigator; this pick stores 2.
            assertEquals(2, activity.getSharedPreferences("externalNavigationPrefs", 0)
                    .getInt("defaultNavigatorForPersonID_" + ESTApp.instance.authClient.getProfileId(), 0));

            // A taken order with a stop on the way: its map's navigator button lists both points.
            drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
            View cabinet = ProgramStart.waitFor(activity, CabinetFragment.class);
            // Dispatch sign-in comes before the push, which the order needs in order to reach the
            // app.
            ProgramStart.signInToDispatch();
            standIns.server.push("order 801 Park lane 3");
            TextView count = cabinet.findViewById(R.id.cabinet_txtcurnum);
            ProgramStart.await("no order counted", () -> "1/1".equals(count.getText().toString()));
            cabinet.findViewById(R.id.cabinet_current_orders).performClick();
            ListView orders = ProgramStart.waitFor(activity, OrderSliderFragment.class).findViewById(R.id.dlvList);
            // Two rows: the order and the list's empty last row.
            ProgramStart.await("no order listed", () -> orders.getAdapter().getCount() == 2);
            orders.performItemClick(orders.getAdapter().getView(0, null, orders), 0, 0);
            ProgramStart.waitFor(activity, ViewOrderFragment.class).findViewById(R.id.vo_flRightButton).performClick();
            ProgramStart.waitFor(activity, WorkOrderStep1Fragment.class).findViewById(R.id.flRightButton).performClick();
            View step2 = ProgramStart.waitFor(activity, WorkOrderStep2Fragment.class);
            ((ViewPager) step2.findViewById(R.id.vpSlides)).setCurrentItem(1); // swiped to the map
            ProgramStart.run(1000); // its tiles settle
            step2.findViewById(R.id.flScreenMode).performClick(); // full screen
            View map = ProgramStart.waitFor(activity, MapFragment.class);
            ProgramStart.run(1000);
            View button = map.findViewById(R.id.flExternalNavigator);
            // isShown also needs every ancestor to be visible, so this checks that the full-screen
            // map really displays the button.
            assertTrue(button.isShown());
            button.performClick();
            ListView points = ProgramStart.waitFor(activity, ExternalNavigationPointFragment.class).findViewById(R.id.listView);
            ProgramStart.run(300);
            assertEquals(2, points.getAdapter().getCount());
            // Row 0 is the stop, as the route coordinates checked below show.
            points.performItemClick(points.getAdapter().getView(0, null, points), 0, 0);
            ProgramStart.run(300);
            Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
            // The intent goes to the registered package and uses the scheme that register's VIEW
            // filter accepts.
            assertEquals("ru.yandex.yandexnavi", started.getPackage());
            assertEquals("yandexnavi://build_route_on_map?lat_to=55.755&lon_to=37.63", started.getDataString()); // the stop
        } finally {
            // ESTApp.instance outlives the test, so its organization state is cleared before the
            // servers stop.
            ESTApp.instance.organizationController.reset();
            standIns.run();
        }
    }

    /** Taps the navigator list's row with the label. */
    private static void click(ListView list, String label) {
        // The adapter is cast to NavigatorAdapter so each row's navigator label can be read; the
        // first exact match is tapped.
        NavigatorAdapter adapter = (NavigatorAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getNavigator(i).getLabel().equals(label)) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                return;
            }
        }
        // Reached only when no row has the label, which fails the test and names the label.
        throw new AssertionError("no " + label);
    }

    /** A navigator app installed with a launcher activity and one that views its scheme. */
    private static void register(String pkg, String scheme) throws Exception {
        // The shadow of the application's own package manager is changed, so the app under test
        // sees the install.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // A PackageInfo holding just the package name is enough for the package to count as
        // installed.
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // MAIN plus LAUNCHER makes the package resolve as a launchable app.
        pm.addIntentFilterForActivity(main, launcher);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme(scheme);
        // VIEW plus DEFAULT with the scheme lets an implicit intent for such a URI resolve to this
        // activity; DEFAULT is needed because startActivity adds that category to implicit
        // intents.
        pm.addIntentFilterForActivity(main, view);
    }
}
