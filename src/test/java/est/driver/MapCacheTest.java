/*
 * Drives the app from the cabinet to the map, through its options menu to the cache list and into
 * a new region's map, then downloads that region and checks the files under CachePaths.cashRoot.
 * openRegionMap runs twice: once to check that Back returns to the cabinet, and once to start the
 * download. menu walks the options menu by item text. files lists the cache tree as paths relative
 * to the cache root.
 */
package est.driver;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.driver.frag.CabinetFragment;
import app.driver.frag.CacheDownloadFragment;
import app.driver.frag.CashListFragment;
import app.driver.frag.MapFragment;
import app.driver.frag.MapViewFragment;
import est.driver.plus.R;
import est.map.data.CachePaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The map from the cabinet, its cache menu, a region's tiles downloaded from the tile stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapCacheTest {

    @Test
    public void regionIsDownloaded() throws Exception {
        // The returned Runnable stops what startStandIns started, so it runs in finally even when
        // an assertion fails.
        Runnable standIns = ProgramStart.startStandIns();
        try {
            ESTActivity activity = ProgramStart.launch();
            // Back from the region map returns to the cabinet (it left a blank screen).
            openRegionMap(activity);
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ProgramStart.waitFor(activity, CabinetFragment.class);

            // A second pass starts fresh from the cabinet, because the Back check left the map;
            // the region selector then opens the download screen.
            openRegionMap(activity).findViewById(R.id.flSelectRegion).performClick();
            View download = ProgramStart.waitFor(activity, CacheDownloadFragment.class);
            TextView label = download.findViewById(R.id.tvButton2);
            // The second button's label changes to cache_ready once the download ends; clicking
            // before then would check an unfinished cache.
            ProgramStart.await("not done", () -> label.getText().toString().equals(activity.getString(R.string.cache_ready)));
            download.findViewById(R.id.llActButton).performClick();
            ProgramStart.waitFor(activity, CabinetFragment.class);

            // The region around the map's centre, 2 by 2 tiles at each zoom from 12 to 17.
            List<String> files = files(CachePaths.cashRoot);
            // Two by two tiles at each of the six zooms 12 to 17 gives 24 tile files; the one
            // .cash region file makes 25.
            assertEquals(25, files.size());
            assertTrue(files.contains("/tiles/OSM_12_2047_2047.tile"));
            assertTrue(files.contains("/tiles/OSM_17_65536_65536.tile"));
            // Paths from files begin with a separator, so they are resolved as children of
            // cashRoot.
            byte[] tile = Files.readAllBytes(new File(CachePaths.cashRoot, "/tiles/OSM_12_2047_2047.tile").toPath());
            // Bytes 1 to 3 of a PNG signature are the ASCII letters PNG, so a real image was
            // saved.
            assertEquals("PNG", new String(tile, 1, 3, "US-ASCII")); // the stand-in's picture
            String regionFile = null;
            for (String f : files) if (f.endsWith(".cash")) regionFile = f;
            String region = new String(Files.readAllBytes(new File(CachePaths.cashRoot, regionFile).toPath()), "UTF-8");
            // The region record counts the same 24 tiles as total and loaded, with no errors; the
            // file text is the failure message.
            assertTrue(region, region.contains("totalNumber=\"24\" loadedNumber=\"24\" errorNumber=\"0\""));
        } finally {
            standIns.run();
        }
    }

    /** From the cabinet: the map, its menu's cache item, the cache list's new region row; the region map once its tiles settle. */
    private static View openRegionMap(ESTActivity activity) throws Exception {
        ProgramStart.waitFor(activity, CabinetFragment.class).findViewById(R.id.cabinet_navigator).performClick();
        ProgramStart.waitFor(activity, MapFragment.class);
        // Two seconds let the map finish loading before its menu is opened.
        ProgramStart.run(2000);
        menu(activity, R.string.map, R.string.map_cache, R.string.map_cache_modif);
        ListView list = ProgramStart.waitFor(activity, CashListFragment.class).findViewById(R.id.dlvList);
        // The last row of the cache list creates a new region; performItemClick needs a row view,
        // so one is built from the adapter.
        int last = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
        View region = ProgramStart.waitFor(activity, MapViewFragment.class);
        ProgramStart.run(2000);
        return region;
    }

    /** Opens the options menu (MENU) and picks the items by their words. */
    private static void menu(ESTActivity activity, int... items) {
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        for (int item : items) {
            // The list is looked up again for each item, so a submenu that replaces it after a
            // click is searched too.
            ViewGroup menu = activity.findViewById(R.id.llMenuList);
            View found = null;
            for (int i = 0; i < menu.getChildCount(); i++) {
                TextView text = menu.getChildAt(i).findViewById(R.id.tvMenuText);
                // The last row whose tvMenuText equals the item's string is kept; rows without
                // that text view, such as separators, are skipped.
                if (text != null && text.getText().toString().equals(activity.getString(item))) found = menu.getChildAt(i);
            }
            // If no row matched, found is null and this throws NullPointerException, failing the
            // test.
            found.performClick();
        }
    }

    /**
     * Walks the tree depth first and cuts the cashRoot prefix from each path, so cashRoot plus
     * /tiles/OSM_12_2047_2047.tile becomes /tiles/OSM_12_2047_2047.tile; a missing directory
     * yields an empty list.
     */
    private static List<String> files(File dir) {
        List<String> out = new ArrayList<>();
        File[] list = dir.listFiles();
        if (list != null) for (File f : list) {
            if (f.isDirectory()) out.addAll(files(f));
            else out.add(f.getPath().substring(CachePaths.cashRoot.getPath().length()));
        }
        return out;
    }
}
