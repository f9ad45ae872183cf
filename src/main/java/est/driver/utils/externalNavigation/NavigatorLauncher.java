/*
 * Lists the external navigation apps the driver can pick, remembers the chosen one per user
 * profile in private shared preferences, and hands a destination to that app. getNavigators builds
 * picker entries, each of which asks isNavigatorInstalled and loadDefaultNavigator;
 * findSelectedNavigator falls back to the None entry when the stored choice is missing or
 * unusable. navigateTo reads the stored choice and dispatches to a per-app method that builds that
 * app's intent, starts it when some activity in the app's package resolves it, and otherwise opens
 * the app's store page. Everything except the None entry depends on the authentication status read
 * through ESTApp.
 */
package est.driver.utils.externalNavigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import est.driver.ESTApp;
import est.driver.gps.TrackPoint;
import est.driver.plus.R;
import est.driver.user.CurrentLocation;

import java.util.ArrayList;

public class NavigatorLauncher {
    /**
     * Used for the preferences file, package-manager queries and starting activities.
     */
    private Context context;
    /**
     * Private preferences file holding one default-navigator code per profile id.
     */
    SharedPreferences prefs;
    boolean ready = false;

    public NavigatorLauncher(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("externalNavigationPrefs", Context.MODE_PRIVATE);
        setUp();
    }

    /**
     * Navigator choices with fixed int codes; the codes are what gets stored in preferences and in
     * ExternalNavigator parcels, so changing a code makes stored choices map to a different app or
     * to nothing.
     */
    public enum NavigatorApp {
        None(0),
        Navitel(1),
        Yandex(2),
        DGIS(3),
        Waze(4),
        GoogleMaps(5),
        Sygic(6),
        CityGuide(7),
        MapsME(8),
        bGEO(9),
        GeoNet(10),
        OsmAnd(11),
        SevenWays(12);

        public final int code;
        NavigatorApp(int code) { this.code = code; }

        /**
         * Linear search over the constants; a code with no constant, such as an unknown stored
         * value, returns null rather than None, and callers treat null as no usable choice.
         */
        public static NavigatorApp fromCode(int code) {
            for (NavigatorApp app : NavigatorApp.values()) {
                if (app.code == code) {
                    return app;
                }
            }
            return null;
        }
    }

    /**
     * Builds a fresh list on each call, so its flags reflect the current package state and stored
     * default. The None entry is always first and always present; the app entries, in enum order,
     * are added only when navigation is enabled. Each entry costs several package-manager lookups
     * and a preferences read.
     */
    public ArrayList<ExternalNavigator> getNavigators() {
        ArrayList<ExternalNavigator> array = new ArrayList<>();

        ExternalNavigator None = createNavigator(NavigatorLauncher.NavigatorApp.None, "Не используется", 0);
        array.add(None);

        if (this.isNavigationEnabled()) {
            ExternalNavigator Navitel = createNavigator(NavigatorLauncher.NavigatorApp.Navitel, "Navitel", R.drawable.icon_navigator_navitel);
            array.add(Navitel);
            ExternalNavigator Yandex = createNavigator(NavigatorLauncher.NavigatorApp.Yandex, "Yandex", R.drawable.icon_navigator_yandex);
            array.add(Yandex);
            ExternalNavigator DGIS = createNavigator(NavigatorLauncher.NavigatorApp.DGIS, "2GIS", R.drawable.icon_navigator_dgis);
            array.add(DGIS);
            ExternalNavigator Waze = createNavigator(NavigatorLauncher.NavigatorApp.Waze, "Waze", R.drawable.icon_navigator_waze);
            array.add(Waze);
            ExternalNavigator GoogleMaps = createNavigator(NavigatorLauncher.NavigatorApp.GoogleMaps, "GoogleMaps", R.drawable.icon_navigator_google);
            array.add(GoogleMaps);
            ExternalNavigator Sygic = createNavigator(NavigatorLauncher.NavigatorApp.Sygic, "Sygic", R.drawable.icon_navigator_sygic);
            array.add(Sygic);
            ExternalNavigator CityGuide = createNavigator(NavigatorLauncher.NavigatorApp.CityGuide, "CityGuide", R.drawable.icon_navigator_cityguide);
            array.add(CityGuide);
            ExternalNavigator MapsME = createNavigator(NavigatorLauncher.NavigatorApp.MapsME, "MapsME", R.drawable.icon_navigator_mapsme);
            array.add(MapsME);
            ExternalNavigator bGEO = createNavigator(NavigatorLauncher.NavigatorApp.bGEO, "bGEO", R.drawable.icon_navigator_bgeo);
            array.add(bGEO);
            ExternalNavigator GeoNet = createNavigator(NavigatorLauncher.NavigatorApp.GeoNet, "GeoNet", R.drawable.icon_navigator_geonet);
            array.add(GeoNet);
            ExternalNavigator OsmAnd = createNavigator(NavigatorLauncher.NavigatorApp.OsmAnd, "OsmAnd", R.drawable.icon_navigator_osmand);
            array.add(OsmAnd);
            ExternalNavigator SevenWays = createNavigator(NavigatorLauncher.NavigatorApp.SevenWays, "Семь дорог", R.drawable.icon_navigator_sevenways);
            array.add(SevenWays);
        }

        return array;
    }
    
    /**
     * The third argument is an icon drawable id (0 for None) and becomes the entry's code. An
     * entry is marked default when its app equals the stored choice read here; for None,
     * isNavigatorInstalled reports true, so that entry always counts as installed.
     */
    private ExternalNavigator createNavigator(NavigatorLauncher.NavigatorApp app, String label, int code) {
        boolean installed = isNavigatorInstalled(app);
        boolean def = app == loadDefaultNavigator();
        ExternalNavigator navigator = new ExternalNavigator(app, label, installed, def, code);
        return navigator;
    }

    /**
     * Scans a fresh list for the default entry. If no entry is marked (nothing stored, or a stored
     * code with no enum constant) or the marked app is not usable, the stored choice is reset to
     * None and the None entry is marked and returned. Example: stored code 4 but that app is
     * missing, so its entry has installed false; the method saves 0 and returns None with
     * isDefault true. With navigation disabled, loadDefaultNavigator yields None, so the None
     * entry is already default and installed and is returned as is.
     */
    public ExternalNavigator findSelectedNavigator() {
        ExternalNavigator selected = null;
        ExternalNavigator none = null;
        for (ExternalNavigator navigator : getNavigators()) {
            if (navigator.getApp() == NavigatorApp.None) {
                none = navigator;
            }
            if (navigator.isDefault()) {
                selected = navigator;
            }
        }
        if (selected == null || !selected.isInstalled()) {
            saveDefaultNavigator(NavigatorApp.None);
            if (none != null) {
                none.setDefault(true);
            }
            selected = none;
        }
        return selected;
    }
    
    /**
     * The key includes the profile id, so each profile keeps its own choice; profile 42 uses
     * defaultNavigatorForPersonID_42. A missing key gives 0, which is None. With navigation
     * disabled the stored value is ignored and None is returned, while an unknown stored code
     * returns null.
     */
    private NavigatorLauncher.NavigatorApp loadDefaultNavigator() {
        int defaultCode = 0;
        if (isNavigationEnabled()) {
            String key = "defaultNavigatorForPersonID_" + getPersonId();
            defaultCode = prefs.getInt(key, 0);
        }
        return NavigatorApp.fromCode(defaultCode);
    }
    
    /**
     * Does nothing while navigation is disabled. commit() writes synchronously, so a following
     * loadDefaultNavigator sees the new code.
     */
    public void saveDefaultNavigator(NavigatorApp app) {
        if (isNavigationEnabled()) {
            String key = "defaultNavigatorForPersonID_" + getPersonId();
            prefs.edit().putInt(key, app.code).commit();
        }
    }

    /**
     * Routes the coordinates to the stored app's method without checking the installed flag; each
     * per-app method handles a missing app by opening its store page. None does nothing, and the
     * null guard keeps the switch from ever running on a null value. The choice is read from
     * preferences twice, once for the guard and once for the switch.
     */
    public void navigateTo(double latitude, double longitude) {
        if (context == null || loadDefaultNavigator() == null) {
            return;
        }

        switch (loadDefaultNavigator()) {
            case Navitel:
                navigateViaNavitel(latitude, longitude);
                break;
            case Yandex:
                navigateViaYandex(latitude, longitude);
                break;
            case DGIS:
                navigateViaDgis(latitude, longitude);
                break;
            case Waze:
                navigateViaWaze(latitude, longitude);
                break;
            case GoogleMaps:
                navigateViaGoogleMaps(latitude, longitude);
                break;
            case Sygic:
                navigateViaSygic(latitude, longitude);
                break;
            case CityGuide:
                navigateViaCityGuide(latitude, longitude);
                break;
            case MapsME:
                navigateViaMapsMe(latitude, longitude);
                break;
            case bGEO:
                navigateViaBgeo(latitude, longitude);
                break;
            case GeoNet:
                navigateViaGeoNet(latitude, longitude);
                break;
            case OsmAnd:
                navigateViaOsmAnd(latitude, longitude);
                break;
            case SevenWays:
                navigateViaSevenWays(latitude, longitude);
                break;
            case None:
            default:
                break;
        }
    }

    /**
     * Maps each app to its store details URI; None and any unmatched value leave path null, so
     * nothing is started. The package ids here match those in the navigateVia methods and
     * isNavigatorInstalled, so a change to one belongs in all three places.
     */
    public void openStorePage(NavigatorApp app) {
        String path = null;
        switch (app) {
            case Navitel:
                path = "market://details?id=com.navitel";
                break;
            case Yandex:
                path = "market://details?id=ru.yandex.yandexnavi";
                break;
            case DGIS:
                path = "market://details?id=ru.dublgis.dgismobile";
                break;
            case Waze:
                path = "market://details?id=com.waze";
                break;
            case GoogleMaps:
                path = "market://details?id=com.google.android.apps.maps";
                break;
            case Sygic:
                path = "market://details?id=com.sygic.aura";
                break;
            case CityGuide:
                path = "market://details?id=cityguide.probki.net";
                break;
            case MapsME:
                path = "market://details?id=com.mapswithme.maps.pro";
                break;
            case bGEO:
                path = "market://details?id=net.probki.bgeo";
                break;
            case GeoNet:
                path = "market://details?id=net.probki.geonet";
                break;
            case OsmAnd:
                path = "market://details?id=net.osmand";
                break;
            case SevenWays:
                path = "market://details?id=com.navikey.seven_ways";
                break;
            default:
                break;
        }
        if (path != null && context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(path));
            context.startActivity(intent);
        }
    }

    /**
     * Navigation counts as enabled when the auth client's status is at least 3; this gates the app
     * entries in the list, reading the stored default and saving it.
     */
    private boolean isNavigationEnabled() { return ESTApp.instance.authClient.getAuthStatus() >= 3; }

    private void setUp() {

    }
    
    /**
     * Profile id from the auth client, used as the suffix of the preferences key.
     */
    private long getPersonId() {
        return ESTApp.instance.authClient.getProfileId();
    }

    /**
     * Asks the package manager whether any activity in the target package handles this view
     * intent; if so it is started, otherwise the store page for the package opens. Every
     * navigateVia method follows this pattern. Coordinates go through Java's default
     * double-to-string conversion, so 55.75 and 37.61 give google.navigation:ll=55.75,37.61.
     */
    private void navigateViaNavitel(double latitude, double longitude) {
        Uri mapUri = Uri.parse("google.navigation:ll=" + latitude + "," + longitude);
        Intent navigationIntent = new Intent(Intent.ACTION_VIEW, mapUri);
        navigationIntent.setPackage("com.navitel");
        boolean isAppInstalled = context.getPackageManager().queryIntentActivities(navigationIntent, 0).size() > 0;
        if(isAppInstalled) {
            context.startActivity(navigationIntent);
        } else {
            Intent installNavitel = new Intent(Intent.ACTION_VIEW);
            installNavitel.setData(Uri.parse("market://details?id=com.navitel"));
            context.startActivity(installNavitel);
        }
    }

    /**
     * Destination goes in the lat_to and lon_to query parameters, e.g. lat_to=55.75&lon_to=37.61.
     */
    private void navigateViaYandex(double latitude, double longitude) {
        Uri mapUri = Uri.parse("yandexnavi://build_route_on_map?lat_to=" + latitude + "&lon_to=" + longitude);
        Intent navigationIntent = new Intent(Intent.ACTION_VIEW, mapUri);
        navigationIntent.setPackage("ru.yandex.yandexnavi");
        boolean isAppInstalled = context.getPackageManager().queryIntentActivities(navigationIntent, 0).size() > 0;
        if(isAppInstalled) {
            context.startActivity(navigationIntent);
        } else {
            Intent installNavitel = new Intent(Intent.ACTION_VIEW);
            installNavitel.setData(Uri.parse("market://details?id=ru.yandex.yandexnavi"));
            context.startActivity(installNavitel);
        }
    }

    /**
     * The path puts longitude before latitude: latitude 55.75 and longitude 37.61 give
     * .../to/37.61,55.75.
     */
    private void navigateViaDgis(double latitude, double longitude) {
        Uri mapUri = Uri.parse("dgis://2gis.ru/routeSearch/rsType/car/to/" + longitude + "," + latitude);
        Intent navigationIntent = new Intent(Intent.ACTION_VIEW, mapUri);
        navigationIntent.setPackage("ru.dublgis.dgismobile");
        boolean isAppInstalled = context.getPackageManager().queryIntentActivities(navigationIntent, 0).size() > 0;
        if(isAppInstalled) {
            context.startActivity(navigationIntent);
        } else {
            Intent installNavitel = new Intent(Intent.ACTION_VIEW);
            installNavitel.setData(Uri.parse("market://details?id=ru.dublgis.dgismobile"));
            context.startActivity(installNavitel);
        }
    }

    /**
     * A geo URI with the latitude,longitude pair followed by navigate=yes, limited to this
     * package; navigateViaSevenWays builds the same URI shape.
     */
    private void navigateViaWaze(double latitude, double longitude) {
        Uri mapUri = Uri.parse("geo: " + latitude + "," + longitude + "&navigate=yes");
        Intent navigationIntent = new Intent(Intent.ACTION_VIEW, mapUri);
        navigationIntent.setPackage("com.waze");
        boolean isAppInstalled = context.getPackageManager().queryIntentActivities(navigationIntent, 0).size() > 0;
        if(isAppInstalled) {
            context.startActivity(navigationIntent);
        } else {
            Intent installNavitel = new Intent(Intent.ACTION_VIEW);
            installNavitel.setData(Uri.parse("market://details?id=com.waze"));
            context.startActivity(installNavitel);
        }
    }

    /**
     * Destination goes in q= with mode=d; navigateViaOsmAnd sends the identical URI, only the
     * target package differs.
     */
    private void navigateViaGoogleMaps(double latitude, double longitude) {
        Uri mapUri = Uri.parse("google.navigation:q=" + latitude + "," + longitude + "&mode=d");
        Intent navigationIntent = new Intent(Intent.ACTION_VIEW, mapUri);
        navigationIntent.setPackage("com.google.android.apps.maps");
        boolean isAppInstalled = context.getPackageManager().queryIntentActivities(navigationIntent, 0).size() > 0;
        if(isAppInstalled) {
            context.startActivity(navigationIntent);
        } else {
            Intent installNavitel = new Intent(Intent.ACTION_VIEW);
            installNavitel.setData(Uri.parse("market://details?id=com.google.android.apps.maps"));
            context.startActivity(installNavitel);
        }
    }

    /**
     * Pipe-separated URI with longitude first, then latitude, then drive: latitude 55.75 and
     * longitude 37.61 give coordinate|37.61|55.75|drive.
     */
    private void navigateViaSygic(double latitude, double longitude) {
        Uri mapUri = Uri.parse("com.sygic.aura://coordinate|" + longitude + "|" + latitude + "|drive");
        Intent navigationIntent = new Intent(Intent.ACTION_VIEW, mapUri);
        navigationIntent.setPackage("com.sygic.aura");
        boolean isAppInstalled = context.getPackageManager().queryIntentActivities(navigationIntent, 0).size() > 0;
        if(isAppInstalled) {
            context.startActivity(navigationIntent);
        } else {
            Intent installNavitel = new Intent(Intent.ACTION_VIEW);
            installNavitel.setData(Uri.parse("market://details?id=com.sygic.aura"));
            context.startActivity(installNavitel);
        }
    }

    /**
     * Uses a send intent with a custom MIME type instead of a URI; the destination travels as a
     * text command in EXTRA_TEXT, e.g. cgcmd setroute 1 55.75 37.61. The resolve check includes
     * the type and extra, so only activities accepting that send type count.
     */
    private void navigateViaCityGuide(double latitude, double longitude) {
        Intent navigationIntent = new Intent(Intent.ACTION_SEND);
        navigationIntent.setPackage("cityguide.probki.net");
        navigationIntent.setType("vnd.android.cursor.item/vnd.net.probki.cityguide.cmd");
        navigationIntent.putExtra(Intent.EXTRA_TEXT, "cgcmd setroute 1 " + latitude + " " + longitude);
        boolean isAppInstalled = context.getPackageManager().queryIntentActivities(navigationIntent, 0).size() > 0;                
        if(isAppInstalled) {
            context.startActivity(navigationIntent);
        } else {
            Intent installNavitel = new Intent(Intent.ACTION_VIEW);
            installNavitel.setData(Uri.parse("market://details?id=cityguide.probki.net"));
            context.startActivity(installNavitel);
        }
    }

    /**
     * Sends a custom build-route action with destination and router as extras, and adds a start
     * point from the user's location when a usable one is known.
     */
    private void navigateViaMapsMe(double latitude, double longitude) {
        Intent navigationIntent = new Intent("com.mapswithme.maps.pro.action.BUILD_ROUTE");
        navigationIntent.setPackage("com.mapswithme.maps.pro");
        // Picks the origin: it starts from the current point and switches to the last fix when the
        // fix has nonzero coordinates and either the current point left a zero coordinate or the
        // fix is at least as recent. Example: current point (lat 20, lon 10, received 100) and fix
        // (21, 11, received 150) give the fix; with the fix received at 50 the current point
        // stays. A zero in either coordinate counts as unknown.
        CurrentLocation location = ESTApp.instance.user.location;
        if (location != null) {
            TrackPoint point = location.current;
            TrackPoint gps = location.lastFix;
            double longitudeFrom = 0, latitudeFrom = 0;
            if (point != null) {
                longitudeFrom = point.longitude;
                latitudeFrom = point.latitude;
            }
            if (gps != null && gps.longitude != 0 && gps.latitude != 0) {
                // When point is null, longitudeFrom is still 0, so the first test is true and
                // point.receivedAt is never read.
                if (longitudeFrom == 0 || latitudeFrom == 0 || gps.receivedAt >= point.receivedAt) {
                    longitudeFrom = gps.longitude;
                    latitudeFrom = gps.latitude;
                }
            }
            // Origin extras are added only when both coordinates are nonzero; otherwise the app
            // receives only the destination.
            if (longitudeFrom != 0 && latitudeFrom != 0) {
                navigationIntent.putExtra("lat_from", latitudeFrom);
                navigationIntent.putExtra("lon_from", longitudeFrom);
            }
        }
        // Coordinates are put as double extras and the router as the string vehicle.
        navigationIntent.putExtra("lat_to", latitude);
        navigationIntent.putExtra("lon_to", longitude);
        navigationIntent.putExtra("router", "vehicle");
        boolean isAppInstalled = context.getPackageManager().queryIntentActivities(navigationIntent, 0).size() > 0;

        if (isAppInstalled) {
            context.startActivity(navigationIntent);
        }
        else {
            Intent installNavitel = new Intent(Intent.ACTION_VIEW);
            installNavitel.setData(Uri.parse("market://details?id=com.mapswithme.maps.pro"));
            context.startActivity(installNavitel);
        }
    }

    /**
     * Same command text and MIME type as the CityGuide method, sent to this package.
     */
    private void navigateViaBgeo(double latitude, double longitude) {
        Intent navigationIntent = new Intent(Intent.ACTION_SEND);
        navigationIntent.setType("vnd.android.cursor.item/vnd.net.probki.cityguide.cmd");
        navigationIntent.setPackage("net.probki.bgeo");
        navigationIntent.putExtra(Intent.EXTRA_TEXT, "cgcmd setroute 1 " + latitude + " " + longitude);
        boolean isAppInstalled = context.getPackageManager().queryIntentActivities(navigationIntent, 0).size() > 0;
        if(isAppInstalled) {
            context.startActivity(navigationIntent);
        } else {
            Intent installNavitel = new Intent(Intent.ACTION_VIEW);
            installNavitel.setData(Uri.parse("market://details?id=net.probki.bgeo"));
            context.startActivity(installNavitel);
        }
    }

    /**
     * Same command text and MIME type as the CityGuide method, sent to this package.
     */
    private void navigateViaGeoNet(double latitude, double longitude) {
        Intent navigationIntent = new Intent(Intent.ACTION_SEND);
        navigationIntent.setType("vnd.android.cursor.item/vnd.net.probki.cityguide.cmd");
        navigationIntent.setPackage("net.probki.geonet");
        navigationIntent.putExtra(Intent.EXTRA_TEXT, "cgcmd setroute 1 " + latitude + " " + longitude);
        boolean isAppInstalled = context.getPackageManager().queryIntentActivities(navigationIntent, 0).size() > 0;
        if(isAppInstalled) {
            context.startActivity(navigationIntent);
        } else {
            Intent installNavitel = new Intent(Intent.ACTION_VIEW);
            installNavitel.setData(Uri.parse("market://details?id=net.probki.geonet"));
            context.startActivity(installNavitel);
        }
    }

    /**
     * Reuses the q= URI with mode=d from the GoogleMaps method, aimed at this package.
     */
    private void navigateViaOsmAnd(double latitude, double longitude) {
        Uri mapUri = Uri.parse("google.navigation:q=" + latitude + "," + longitude + "&mode=d");
        Intent navigationIntent = new Intent(Intent.ACTION_VIEW, mapUri);
        navigationIntent.setPackage("net.osmand");
        boolean isAppInstalled = context.getPackageManager().queryIntentActivities(navigationIntent, 0).size() > 0;
        if(isAppInstalled) {
            context.startActivity(navigationIntent);
        } else {
            Intent installNavitel = new Intent(Intent.ACTION_VIEW);
            installNavitel.setData(Uri.parse("market://details?id=net.osmand"));
            context.startActivity(installNavitel);
        }
    }

    /**
     * Same geo URI shape as the Waze method, aimed at this package.
     */
    private void navigateViaSevenWays(double latitude, double longitude) {
        Uri mapUri = Uri.parse("geo: " + latitude + "," + longitude + "&navigate=yes");
        Intent navigationIntent = new Intent(Intent.ACTION_VIEW, mapUri);
        navigationIntent.setPackage("com.navikey.seven_ways");
        boolean isAppInstalled = context.getPackageManager().queryIntentActivities(navigationIntent, 0).size() > 0;
        if(isAppInstalled) {
            context.startActivity(navigationIntent);
        } else {
            Intent installNavitel = new Intent(Intent.ACTION_VIEW);
            installNavitel.setData(Uri.parse("market://details?id=com.navikey.seven_ways"));
            context.startActivity(installNavitel);
        }
    }

    /**
     * Reports whether an app is usable as a navigator. Each case builds a sample intent with zero
     * coordinates and records the package name. A real app counts as usable only when all four
     * checks pass: package info found, application info found, a launch intent exists, and that
     * launch intent resolves to at least one default activity. An app present on the device but
     * without a launcher entry point therefore shows as not installed.
     */
    private boolean isNavigatorInstalled(NavigatorApp app) {
        String packageName = null;
        
        Intent navigationIntent = null;
        switch (app) {
            case Navitel:
                Uri navitelMapUri = Uri.parse("google.navigation:ll=0,0");
                navigationIntent = new Intent(Intent.ACTION_VIEW, navitelMapUri);
                navigationIntent.setPackage("com.navitel");
                packageName = "com.navitel";
                break;
            case Yandex:
                Uri yandexMapUri = Uri.parse("yandexnavi://build_route_on_map?lat_to=0&lon_to=0");
                navigationIntent = new Intent(Intent.ACTION_VIEW, yandexMapUri);
                navigationIntent.setPackage("ru.yandex.yandexnavi");
                packageName = "ru.yandex.yandexnavi";
                break;
            case DGIS:
                Uri mapUriDGIS = Uri.parse("dgis://2gis.ru/routeSearch/rsType/car/to/0,0");
                navigationIntent = new Intent(Intent.ACTION_VIEW, mapUriDGIS);
                navigationIntent.setPackage("ru.dublgis.dgismobile");
                packageName = "ru.dublgis.dgismobile";
                break;
            case Waze:
                Uri wazeIntentUri = Uri.parse("geo: 0,0&navigate=yes");
                navigationIntent = new Intent(Intent.ACTION_VIEW, wazeIntentUri);
                navigationIntent.setPackage("com.waze");
                packageName = "com.waze";
                break;
            case GoogleMaps:
                Uri GoogleuIntentUri = Uri.parse("google.navigation:q=0,0&mode=d");
                navigationIntent = new Intent(Intent.ACTION_VIEW, GoogleuIntentUri);
                navigationIntent.setPackage("com.google.android.apps.maps");
                packageName = "com.google.android.apps.maps";
                break;
            case Sygic:
                Uri SygicuIntentUri = Uri.parse("com.sygic.aura://coordinate|0|0|drive");
                navigationIntent = new Intent(Intent.ACTION_VIEW, SygicuIntentUri);
                navigationIntent.setPackage("com.sygic.aura");
                packageName = "com.sygic.aura";
                break;
            case CityGuide:
                navigationIntent = new Intent(Intent.ACTION_SEND);
                navigationIntent.setPackage("cityguide.probki.net");
                navigationIntent.setType("vnd.android.cursor.item/vnd.net.probki.cityguide.cmd");
                navigationIntent.putExtra(Intent.EXTRA_TEXT, "cgcmd setroute 1 0 0");
                packageName = "cityguide.probki.net";
                break;
            case MapsME:
                navigationIntent = new Intent("com.mapswithme.maps.pro.action.BUILD_ROUTE");
                navigationIntent.setPackage("com.mapswithme.maps.pro");
                packageName = "com.mapswithme.maps.pro";
                break;
            case bGEO:
                navigationIntent = new Intent(Intent.ACTION_SEND);
                navigationIntent.setPackage("net.probki.bgeo");
                navigationIntent.setType("vnd.android.cursor.item/vnd.net.probki.cityguide.cmd");
                packageName = "net.probki.bgeo";
                break;
            case GeoNet:
                navigationIntent = new Intent(Intent.ACTION_SEND);
                navigationIntent.setPackage("net.probki.geonet");
                navigationIntent.setType("vnd.android.cursor.item/vnd.net.probki.cityguide.cmd");
                packageName = "net.probki.geonet";
                break;
            case OsmAnd:
                navigationIntent = new Intent(Intent.ACTION_SEND);
                navigationIntent.setPackage("net.osmand");
                packageName = "net.osmand";
                break;
            case SevenWays:
                navigationIntent = new Intent(Intent.ACTION_SEND);
                navigationIntent.setPackage("com.navikey.seven_ways");
                packageName = "com.navikey.seven_ways";
                break;
            // No break here, so None falls into default; both paths leave the package name null,
            // which makes the method return true.
            case None:
                packageName = null;
                navigationIntent = null;
            default:
                break;
        }
        if (navigationIntent != null) {
            // the result of this query is not used
            context.getPackageManager().queryIntentActivities(navigationIntent, 0).size();
        }

        // All four checks run with no early exit before being combined.
        if (packageName != null) {
            boolean isAppInstalled = isPackageInstalled(packageName);
            boolean isAppEnabled = hasLaunchIntent(packageName);
            boolean isApplicationInstalled = isApplicationInstalled(context, packageName);
            boolean appHasLaunchActivity = hasLaunchActivity(packageName);
            return isAppInstalled && isAppEnabled && isApplicationInstalled && appHasLaunchActivity;
        } else {
            return true;
        }
    }

    /**
     * Null from getLaunchIntentForPackage means the package offers no launcher activity, or is not
     * present.
     */
    private boolean hasLaunchIntent(String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }
    
    /**
     * A missing package raises NameNotFoundException, which maps to false; the returned info
     * itself is discarded.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Static and takes its own context, so it can be called without a launcher instance; the info
     * is discarded and only whether the lookup throws matters.
     */
    public static boolean isApplicationInstalled(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(packageName,
                            0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    /**
     * Resolves the package's launch intent with MATCH_DEFAULT_ONLY and needs at least one match;
     * any exception during the lookup leaves the result false.
     */
    private boolean hasLaunchActivity(String packagename) {
        boolean result = false;
        try {
            Intent resolveIntent = context.getPackageManager().getLaunchIntentForPackage(packagename);
            result = context.getPackageManager().queryIntentActivities(resolveIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
        } catch (Exception e) { }

        return result;
    }
}
