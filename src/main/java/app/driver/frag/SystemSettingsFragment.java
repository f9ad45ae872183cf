/*
 * Builds a settings screen whose rows show and change graphics quality, day or night mode, map
 * source, map scale, map cache mode and the external navigator. onCreateView binds the views, sets
 * fonts and click handlers and adjusts the screen to the login state; updateLabels then fills each
 * value from shared preferences. Each tapped row opens a small menu built from a MenuItem2 tree. A
 * menu action updates the row text at once, then persists the choice and pushes it to the activity
 * or to the user's map view. The values live in three preference files: "params", "AndDr" and
 * "themap".
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import est.driver.ESTActivity;
import est.driver.ESTApp;
import app.driver.common.TransitionType;
import est.driver.items.MenuAdapter2.MenuItem2;
import est.driver.items.MenuAdapter2.MenuItem2.Action;
import est.driver.plus.R;
import est.driver.user.GraphicSettings;
import est.driver.utils.FontProvider;
import est.driver.utils.externalNavigation.ExternalNavigator;
import est.map.projection.MapProjection;
import est.map.view.MapController;

import java.util.ArrayList;

public class SystemSettingsFragment extends BaseFragment {

    @Override
    public boolean hasTopBar() {
        return true;
    }

    TextView titleOne;
    TextView titleTwo;

    TextView itemTitleTwo;
    TextView itemTitleThree;
    TextView itemTitleFour;
    TextView itemTitleFive;
    TextView itemTitleSix;
    TextView itemTitleSeven;
    TextView itemTitleEight;
    TextView itemTitleNine;
    TextView itemTitleTen;

    /**
     * Value views are bound by row number: itemValue2 holds the graphics level, 4 night mode, 6
     * map source, 7 scale, 8 cache and 10 the navigator. Rows 3, 5 and 9 only get a font here.
     */
    TextView userLevelValue;
    TextView itemValueThree;
    TextView nightModeValue;
    TextView itemValueFive;
    TextView mapSourceValue;
    TextView mapScaleValue;
    TextView mapCacheValue;
    TextView itemValueNine;
    TextView navigatorValue;
    TextView logoutText;

    /**
     * itemDisabler covers row ten and is made visible only when the auth status is below 3.
     */
    FrameLayout itemDisabler;
    FrameLayout logoutButton;
    FrameLayout paddingButton;

    @Override
    public BaseFragment createInstance() {
        return null;
    }

    FrameLayout button2;
    FrameLayout button3;
    FrameLayout button4;
    FrameLayout button5;
    FrameLayout button6;
    FrameLayout button7;
    FrameLayout button8;
    FrameLayout button9;
    FrameLayout button10;

    /**
     * Factory with no arguments; the fragment reads everything it shows from preferences and the
     * app instance.
     */
    public static SystemSettingsFragment newInstance9()
    {
        SystemSettingsFragment frag = new SystemSettingsFragment();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View result = inflater.inflate(R.layout.f_settings_system, container, false);

        titleOne = (TextView)result.findViewById(R.id.title1);
        titleTwo = (TextView)result.findViewById(R.id.title2);

        itemTitleTwo = (TextView)result.findViewById(R.id.itemTitle2);
        itemTitleThree = (TextView)result.findViewById(R.id.itemTitle3);
        itemTitleFour = (TextView)result.findViewById(R.id.itemTitle4);
        itemTitleFive = (TextView)result.findViewById(R.id.itemTitle5);
        itemTitleSix = (TextView)result.findViewById(R.id.itemTitle6);
        itemTitleSeven = (TextView)result.findViewById(R.id.itemTitle7);
        itemTitleEight = (TextView)result.findViewById(R.id.itemTitle8);
        itemTitleNine = (TextView)result.findViewById(R.id.itemTitle9);
        itemTitleTen = (TextView)result.findViewById(R.id.itemTitle10);

        userLevelValue = (TextView)result.findViewById(R.id.itemValue2);
        itemValueThree = (TextView)result.findViewById(R.id.itemValue3);
        nightModeValue = (TextView)result.findViewById(R.id.itemValue4);
        itemValueFive = (TextView)result.findViewById(R.id.itemValue5);
        mapSourceValue = (TextView)result.findViewById(R.id.itemValue6);
        mapScaleValue = (TextView)result.findViewById(R.id.itemValue7);
        mapCacheValue = (TextView)result.findViewById(R.id.itemValue8);
        itemValueNine = (TextView)result.findViewById(R.id.itemValue9);
        navigatorValue = (TextView)result.findViewById(R.id.itemValue10);

        logoutText = (TextView)result.findViewById(R.id.logoutButtonText);

        logoutButton = (FrameLayout)result.findViewById(R.id.logoutButton);
        paddingButton = (FrameLayout)result.findViewById(R.id.flButtonPadding);

        button2 = (FrameLayout)result.findViewById(R.id.flButton2);
        button3 = (FrameLayout)result.findViewById(R.id.flButton3);
        button4 = (FrameLayout)result.findViewById(R.id.flButton4);
        button5 = (FrameLayout)result.findViewById(R.id.flButton5);
        button6 = (FrameLayout)result.findViewById(R.id.flButton6);
        button7 = (FrameLayout)result.findViewById(R.id.flButton7);
        button8 = (FrameLayout)result.findViewById(R.id.flButton8);
        button9 = (FrameLayout)result.findViewById(R.id.flButton9);
        button10 = (FrameLayout)result.findViewById(R.id.flButton10);

        itemDisabler = (FrameLayout)result.findViewById(R.id.itemDisabler10);


        // Setting fonts
        Typeface fontLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProRegular);
        Typeface fontUltraLight = getEstActivity().getFontProvider().getTypeface(FontProvider.FontFace.PFSquareSansProThin);

        titleOne.setTypeface(fontLight);
        titleTwo.setTypeface(fontLight);
        logoutText.setTypeface(fontUltraLight);

        itemTitleTwo.setTypeface(fontLight);
        itemTitleThree.setTypeface(fontLight);
        itemTitleFour.setTypeface(fontLight);
        itemTitleFive.setTypeface(fontLight);
        itemTitleSix.setTypeface(fontLight);
        itemTitleSeven.setTypeface(fontLight);
        itemTitleEight.setTypeface(fontLight);
        itemTitleNine.setTypeface(fontLight);
        itemTitleTen.setTypeface(fontLight);

        userLevelValue.setTypeface(fontLight);
        itemValueThree.setTypeface(fontLight);
        nightModeValue.setTypeface(fontLight);
        itemValueFive.setTypeface(fontLight);
        mapSourceValue.setTypeface(fontLight);
        mapScaleValue.setTypeface(fontLight);
        mapCacheValue.setTypeface(fontLight);
        itemValueNine.setTypeface(fontLight);
        navigatorValue.setTypeface(fontLight);

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("fdsfsdf");
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLevelMenu();
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNightModeMenu();
            }
        });

        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapSourceMenu();
            }
        });

        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapScaleMenu();
            }
        });

        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCacheMenu();
            }
        });

        // Row ten needs a signed-in account. Below auth status 3 it shows a short toast asking the
        // user to sign in; otherwise it opens the navigator list.
        button10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ESTApp.instance.authClient.getAuthStatus() < 3) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getEstActivity(),
                                    "Необходимо войти в учетную запись",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                else
                    showExternalNavigators();
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEstActivity().showLogout(TransitionType.Standard);
            }
        });

        // Uses the same threshold as row ten. Below 3, the logout button and its padding are
        // removed from the layout and itemDisabler is shown over row ten. Otherwise the disabler
        // is hidden but still takes its space, and the saved navigator's label is shown if one is
        // selected.
        if (ESTApp.instance.authClient.getAuthStatus() < 3) {

            logoutButton.setVisibility(View.GONE);
            paddingButton.setVisibility(View.GONE);

            itemDisabler.setVisibility(View.VISIBLE);
        }
        else {

            ExternalNavigator enav = ESTApp.instance.externalNavigator.findSelectedNavigator();
            if (enav != null)
                navigatorValue.setText(enav.getLabel());

            itemDisabler.setVisibility(View.INVISIBLE);
        }

        // Runs last, after every value view is bound.
        updateLabels();

        return result;
    }

    /**
     * Reads every value from preferences rather than from fields, so the screen shows whatever was
     * last stored.
     */
    private void updateLabels()
    {
        boolean isPrim = GraphicSettings.isPrimitiveGraphic();
        // These two texts match the ones set by the graphics menu actions, so change them
        // together.
        String typeName = isPrim ? "Попроще" : "Отличная";
        userLevelValue.setText(typeName);

        // Setting night mode
        SharedPreferences prefs = getEstActivity().getSharedPreferences("params", 0);
        boolean userNightMode = prefs.getBoolean("nightmode", false);
        typeName = userNightMode ? "Ночной режим" : "Дневной режим";
        nightModeValue.setText(typeName);

        // Setting map source
        int maptype = getEstActivity().getSharedPreferences("AndDr", 0).getInt("mapSource", 0);
        String buttonLabel = "";
        switch (maptype) {
            case 0: buttonLabel = "OSM"; break;
            case 1: buttonLabel = "Google"; break;
            case 2: buttonLabel = "Google Satelite"; break;
            case 3: buttonLabel = "Yandex"; break;
            case 4: buttonLabel = "TomTom"; break;
            case -1: buttonLabel = "Карта отключена"; break;
        }
        mapSourceValue.setText(buttonLabel);

        // Setting map source density
        if (getMapDensity() == 0)
            buttonLabel = getEstActivity().getString(R.string.map_menu_scale_1);
        else
            buttonLabel = getEstActivity().getString(R.string.map_menu_scale_2);

        mapScaleValue.setText(buttonLabel);

        // Setting cache mode
        if (getCacheMode() == 1) buttonLabel = getEstActivity().getString(R.string.map_cashe_onlynew);
        else buttonLabel = getEstActivity().getString(R.string.map_cache_isolate);
        mapCacheValue.setText(buttonLabel);
    }

    /**
     * Saves the previous source under oldMapSource and the new one under mapSource in one commit.
     * For any source but -1, it also builds a projection and hands it to the map view when there
     * is one.
     */
    public void setMapSource(final int source)
    {
        SharedPreferences params = getEstActivity().getSharedPreferences("AndDr", 0);

        int currentMapSource = params.getInt("mapSource", 0);
        params.edit().putInt("oldMapSource", currentMapSource).putInt("mapSource", source).commit();
        if (source != -1) {
            MapProjection proj = MapController.createProjection(source);
            // Cache mode comes from mapSourceIU with default 1, and a stored 0 is raised to 1. For
            // example, stored 2 stays 2 and stored 0 becomes 1.
            int iu = params.getInt("mapSourceIU", 1);
            if (iu == 0) {
                iu = 1;
            }
            proj.cacheMode = iu;
            if (getUser().mapView != null)
                getUser().mapView.setProjection(proj);
        }
    }

    /**
     * Maps the stored float to a mode: the default 2 gives 1, and any other value gives 0. Paired
     * with setMapDensity, mode 0 stores 1 and reads back as 0, while mode 1 stores 2 and reads
     * back as 1.
     */
    public int getMapDensity()
    {
        SharedPreferences params = getEstActivity().getSharedPreferences("themap", 0);
        float density = params.getFloat("density", 2);
        return density == 2 ? 1 : 0;
    }

    public void setMapDensity(final int mode)
    {
        // Any mode other than 0 stores density 2.
        float density = 2;
        if (mode == 0) { //low
            density = 1;
        }

        SharedPreferences params = getEstActivity().getSharedPreferences("themap", 0);
        params.edit().putFloat("density", density).commit();
        // The preference is committed before this check, so the choice is kept even when there is
        // no map view to update.
        if (getUser().mapView != null)
            getUser().mapView.setDensityMode(mode, getEstActivity());
    }

    /**
     * Stores the mode under mapSourceIU, the same key setMapSource and getCacheMode read. It then
     * sets the mode on the current projection and passes that projection back to setProjection.
     */
    public void setCacheMode(int mode)
    {
        SharedPreferences params = getEstActivity().getSharedPreferences("AndDr", 0);
        params.edit().putInt("mapSourceIU", mode).commit();

        if (getUser().mapView != null) {
            MapProjection proj = getUser().mapView.getProjection();
            proj.cacheMode = mode;
            getUser().mapView.setProjection(proj);
        }
    }

    public int getCacheMode()
    {
        SharedPreferences params = getEstActivity().getSharedPreferences("AndDr", 0);
        return params.getInt("mapSourceIU", 1);
    }

    /**
     * Offers two graphics levels with a check mark on the current one. Each action stores the
     * choice, updates the row text and calls applyBackground. Does nothing when there is no user.
     */
    public void showLevelMenu() {
        if (ESTApp.instance.user == null)
            return;

        try {
            MenuItem2 menu = new MenuItem2(null, 0, null);
            boolean isPrim = GraphicSettings.isPrimitiveGraphic();
            menu.addItem(getString(R.string.menu_gr_super), isPrim ? 0 : R.drawable.m_check,
                    new Action() {

                        @Override
                        public void perform() {
                            GraphicSettings.setPrimitiveGraphic(false);
                            String typeName = "Отличная";
                            userLevelValue.setText(typeName);

                            getEstActivity().applyBackground();
                        }
                    });
            menu.addItem(getString(R.string.menu_gr_normal), isPrim ? R.drawable.m_check : 0,
                    new Action() {

                        @Override
                        public void perform() {
                            GraphicSettings.setPrimitiveGraphic(true);
                            String typeName = "Попроще";
                            userLevelValue.setText(typeName);

                            getEstActivity().applyBackground();
                        }
                    });

            getEstActivity().showMenuItems(menu.children);
        } catch (Exception e) {
            com.flurry.android.e.a(ESTApp.instance, e);
        }
    }

    /**
     * The day and night entries write the nightmode flag in "params", the same flag updateLabels
     * reads. Each commit finishes before applyNightMode runs.
     */
    public void showNightModeMenu() {
        if (ESTApp.instance.user == null)
            return;

        try {
            MenuItem2 menu = new MenuItem2(null, 0, null);
            SharedPreferences prefs = getEstActivity().getSharedPreferences("params", 0);
            boolean useNightMode = prefs.getBoolean("nightmode", false);
            menu.addItem(getString(R.string.menu_day), !useNightMode ? R.drawable.m_check : 0,
                    new Action() {

                        @Override
                        public void perform() {
                            prefs.edit().putBoolean("nightmode", false).commit();

                            String typeName = "Дневной режим";
                            nightModeValue.setText(typeName);

                            getEstActivity().applyNightMode();
                        }
                    });
            menu.addItem(getString(R.string.menu_night), useNightMode ? R.drawable.m_check : 0,
                    new Action() {

                        @Override
                        public void perform() {
                            prefs.edit().putBoolean("nightmode", true).commit();

                            String typeName = "Ночной режим";
                            nightModeValue.setText(typeName);

                            getEstActivity().applyNightMode();
                        }
                    });
            getEstActivity().showMenuItems(menu.children);
        } catch (Exception e) {
            com.flurry.android.e.a(ESTApp.instance, e);
        }
    }

    /**
     * Offers codes 0, 1 and 3. A stored code other than these leaves every entry unchecked.
     */
    public void showMapSourceMenu() {
        if (ESTApp.instance.user == null)
            return;

        try {
            MenuItem2 menu = new MenuItem2(null, 0, null);
            int maptype = getEstActivity().getSharedPreferences("AndDr", 0).getInt("mapSource", 0);
            menu.addItem("OSM", maptype == 0 ? R.drawable.m_check : 0, new Action() {

                @Override
                public void perform() {
                    // Sets the row text before setMapSource stores the code and swaps the map
                    // projection.
                    mapSourceValue.setText("OSM");
                    setMapSource(0);
                }
            });
            menu.addItem("Google", maptype == 1 ? R.drawable.m_check : 0, new Action() {

                @Override
                public void perform() {
                    mapSourceValue.setText("Google");
                    setMapSource(1);
                }
            });
            menu.addItem("Yandex", maptype == 3 ? R.drawable.m_check : 0, new Action() {

                @Override
                public void perform() {
                    mapSourceValue.setText("Yandex");
                    setMapSource(3);
                }
            });
            getEstActivity().showMenuItems(menu.children);
        } catch (Exception e) {
            com.flurry.android.e.a(ESTApp.instance, e);
        }
    }

    /**
     * The check mark follows getMapDensity, and each entry stores its mode through setMapDensity:
     * 0 for the first scale, 1 for the second.
     */
    public void showMapScaleMenu() {
        if (ESTApp.instance.user == null)
            return;

        try {
            MenuItem2 menu = new MenuItem2(null, 0, null);
            int densitymap = getMapDensity();
            menu.addItem(getEstActivity().getString(R.string.map_menu_scale_1),
                    densitymap == 0 ? R.drawable.m_check : 0, new Action() {

                        @Override
                        public void perform() {
                            mapScaleValue.setText(getEstActivity().getString(R.string.map_menu_scale_1));
                            setMapDensity(0);
                        }
                    });
            menu.addItem(getEstActivity().getString(R.string.map_menu_scale_2),
                    densitymap == 1 ? R.drawable.m_check : 0, new Action() {

                        @Override
                        public void perform() {
                            mapScaleValue.setText(getEstActivity().getString(R.string.map_menu_scale_2));
                            setMapDensity(1);
                        }
                    });
            getEstActivity().showMenuItems(menu.children);
        } catch (Exception e) {
            com.flurry.android.e.a(ESTApp.instance, e);
        }
    }

    /**
     * Hands the full navigator list to the activity. Row ten calls this once the user is signed
     * in.
     */
    public void showExternalNavigators() {
        ArrayList<ExternalNavigator> list = ESTApp.instance.externalNavigator.getNavigators();
        getEstActivity().showExternalNavigators(list, TransitionType.Next);
    }

    /**
     * Two entries set cache mode 1 or 2, with a check on the current one. A third entry, always
     * shown with the m_cache icon, opens the cache list and passes along the fragment the activity
     * currently shows.
     */
    public void showCacheMenu() {

        if (ESTApp.instance.user == null)
            return;

        try {
            final MenuItem2 menu = new MenuItem2(null, 0, null);

            int maptype = getCacheMode();
            menu.addItem(getEstActivity().getString(R.string.map_cashe_onlynew),
                    maptype == 1 ? R.drawable.m_check : 0, new Action() {

                        @Override
                        public void perform() {
                            mapCacheValue.setText(getEstActivity().getString(R.string.map_cashe_onlynew));
                            setCacheMode(1);
                        }
                    });
            menu.addItem(getEstActivity().getString(R.string.map_cache_isolate),
                    maptype == 2 ? R.drawable.m_check : 0, new Action() {

                        @Override
                        public void perform() {
                            mapCacheValue.setText(getEstActivity().getString(R.string.map_cache_isolate));
                            setCacheMode(2);
                        }
                    });

            menu.addItem(getEstActivity().getString(R.string.map_cache_modif), R.drawable.m_cache,
                    new Action() {

                        @Override
                        public void perform() {
                            ESTActivity ma = getEstActivity();
                            ma.showCashList(ma.getCurrentFragment(), TransitionType.Standard);
                        }
                    });
            getEstActivity().showMenuItems(menu.children);
        } catch (Exception e) {
            com.flurry.android.e.a(ESTApp.instance, e);
        }
    }

    @Override
    public BaseFragment newInstance() {
        return null;
    }
}
