/*
 * Lists cached map regions for the selected map source and lets the user open one in the cache
 * download screen or return to the map. On view creation it reads the "mapSource" preference,
 * shows that projection's name, makes sure a region file exists for the driver's city, then loads
 * every .cash file in that source's cache folder into the adapter; onResume reloads the list from
 * the current preference. Region files are small XML documents holding region elements, written by
 * createRegionFiles and read back by loadRegions. The list always ends with an extra type-2 entry
 * that leads back to the map.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import app.driver.common.DiscretListView;
import app.driver.common.HeaderTextView;
import app.driver.common.TransitionType;
import est.driver.items.CashListAdapter;
import est.driver.items.CashListAdapter.MapCash;
import est.driver.items.MenuAdapter2;
import est.driver.plus.R;
import est.driver.user.Driver;
import est.driver.user.GeoFence;
import est.map.data.CachePaths;
import est.map.projection.MapProjection;
import est.map.view.MapController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class CashListFragment extends BaseFragment {

    DiscretListView listView;
    CashListAdapter cashAdapter;
    /**
     * Public so it can be assigned from outside; navigateBack shows it with a back transition, and
     * it is null unless something assigns it.
     */
    public BaseFragment previousFragment;
    LinearLayout mainLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_cashlist, parent, false);

        // Source 0 is used when the preference is missing; onResume reads the same key with the
        // same default, so the header and the list refer to one source.
        int mapSource = getPreferences().getInt("mapSource", 0);
        MapProjection projection = MapController.createProjection(mapSource);
        final HeaderTextView sourceTextView = (HeaderTextView) v.findViewById(R.id.htvSource);
        sourceTextView.setText(" " + projection.name);
        mainLayout = (LinearLayout) v.findViewById(R.id.mainBG);
        listView = (DiscretListView) v.findViewById(R.id.dlvList);
        listView.setClickable(true);
        // The adapter gets the list view's item height so its rows match that height.
        cashAdapter = new CashListAdapter(getEstActivity(), listView.itemHeight);
        listView.setAdapter(cashAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row view carries the adapter's ViewHolder as its tag, and the holder gives
                // the MapCash behind that row.
                CashListAdapter.ViewHolder holder = (CashListAdapter.ViewHolder) (view.getTag());
                onCashSelected(holder.cash);
            }
        });

        // The city file is written before the first load so the driver's own city already appears
        // in the initial listing.
        createRegionFiles(mapSource);
        loadRegions(mapSource);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        int mapSource = getPreferences().getInt("mapSource", 0);
        loadRegions(mapSource);
    }

    @Override
    public void applyActionBarPadding() {
        // Padding is the action bar height times the orientation factor, truncated to int; for
        // example 56.0 × 1.5 gives 84. When this comes to 0 the layout's existing padding is left
        // as it is.
        double height = getActionBarHeight();
        double factor = getOrientationFactor();
        int topPadding = (int) (height * factor);

        if (topPadding != 0) {
            mainLayout.setPadding(0, topPadding, 0, 0);
        }
    }

    @Override
    public BaseFragment newInstance() {
        return new CashListFragment();
    }

    /**
     * Writes a region file for the city covered by the driver's connection bounds. It returns
     * without writing if there is no user, no connection or no bounds, or if the file already
     * exists; any exception while writing is caught and ignored, so the city then just has no
     * entry.
     */
    void createRegionFiles(int mapSource) {

        Driver user = getUser();
        if (user == null) {
            return;
        }
        GeoFence conn = user.connection;
        if (conn == null) {
            return;
        }
        GeoFence.GeoBounds bound = conn.getBounds();
        if (bound == null) {
            return;
        }

        // find existing files
        File baseFile = new File(CachePaths.cashRoot, "cash" + mapSource);
        baseFile.mkdirs();
        // The "0" prefix marks the city file, which loadRegions turns into type 0; for example
        // city id 42 under source 3 becomes 042.cash inside the cash3 folder.
        File file = new File(baseFile, "0" + bound.cityId + ".cash");
        // An existing file is never overwritten, so the counters already stored in it survive.
        if (file.exists()) {
            return;
        }

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument(null, Boolean.valueOf(true));
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",
                    true);
            serializer.startTag(null, "region");
            serializer.attribute(null, "name", bound.cityName);
            // Bounds are stored as decimal strings from Double.toString, and the three counters
            // all start at zero in a new file.
            serializer.attribute(null, "bottomLat", Double.toString(bound.minLat));
            serializer.attribute(null, "topLat", Double.toString(bound.maxLat));
            serializer.attribute(null, "leftLon", Double.toString(bound.minLon));
            serializer.attribute(null, "rightLon", Double.toString(bound.maxLon));
            serializer.attribute(null, "totalNumber", Integer.toString(0));
            serializer.attribute(null, "loadedNumber", Integer.toString(0));
            serializer.attribute(null, "errorNumber", Integer.toString(0));
            serializer.endTag(null, "region");
            serializer.endDocument();
            serializer.flush();
            fos.close();
        } catch (Exception e) {
        }
    }

    /**
     * Parses every .cash file in the source folder; each region start tag becomes one MapCash, so
     * a file holding several region elements yields several rows. A file that fails to open or
     * parse has its stack trace printed and is skipped. When the folder does not exist list
     * returns null and only the closing map entry is shown.
     */
    void loadRegions(int mapSource) {

        File baseFile = new File(CachePaths.cashRoot, "cash" + mapSource);
        FilenameFilter textFilter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                if (name.endsWith(".cash")) {
                    return true;
                } else {
                    return false;
                }
            }
        };

        String[] fileList = baseFile.list(textFilter);
        ArrayList<MapCash> mapCashList = new ArrayList<CashListAdapter.MapCash>();
        if (fileList != null) {
            for (String fileName : fileList) {
                File file = new File(baseFile, fileName);
                try {
                    XmlPullParserFactory pullParserFactory;
                    pullParserFactory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = pullParserFactory.newPullParser();
                    FileInputStream fis = new FileInputStream(file);
                    // A null encoding leaves it to the parser to work out the encoding from the
                    // input.
                    parser.setInput(fis, null);

                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG && parser.getName().equals("region")) {
                            String name = parser.getAttributeValue(null, "name");
                            String error = parser.getAttributeValue(null, "errorNumber");
                            String loaded = parser.getAttributeValue(null, "loadedNumber");
                            String total = parser.getAttributeValue(null, "totalNumber");

                            int type = 1;
                            // The type follows the file name: names starting with "0" give type 0,
                            // all others type 1.
                            if (file.getName().startsWith("0")) {
                                type = 0;
                            }
                            // The three counts are handed over as raw attribute strings; an
                            // attribute missing from the file arrives as null.
                            MapCash mapCash = new MapCash(type, fileName, name, loaded, error, total);
                            mapCashList.add(mapCash);
                        }
                        eventType = parser.next();
                    }
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The type-2 entry is appended last in every case, even when there are no files, and
        // selecting it opens the map view.
        mapCashList.add(new MapCash(2));
        cashAdapter.setItems(mapCashList);
    }

    /**
     * Type 2 opens the map; types 0 and 1 open the cache download screen with the bare file name,
     * which is relative to the source's cash folder.
     */
    void onCashSelected(MapCash mapCash) {
        if (mapCash.type == 2) {
            getEstActivity().showMapView(TransitionType.Standard);
        } else {
            getEstActivity().showCacheDownload(mapCash.fileName, TransitionType.Standard);
        }
    }

    @Override
    public void navigateBack() {
        getEstActivity().showFragment(previousFragment, TransitionType.Back);
    }

    @Override
    public void onAttachContext(Context context, MenuAdapter2.MenuItem2 item) {

    }

    @Override
    public BaseFragment createInstance() {
        return null;
    }
}
