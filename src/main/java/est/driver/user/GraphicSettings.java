/*
 * Caches the primitiveGraphic preference in a static field that is read on first use.
 * setPrimitiveGraphic updates both the cache and the preferences so they stay in step.
 */
package est.driver.user;

import est.driver.ESTApp;

public class GraphicSettings {
    private static Boolean primitiveGraphic = null;

    public static boolean isPrimitiveGraphic() {
        if (primitiveGraphic == null) {
            primitiveGraphic = ESTApp.instance.getPrefs().getBoolean("primitiveGraphic", false);
        }
        return primitiveGraphic;
    }

    public static void setPrimitiveGraphic(boolean primitiveGraphic) {
        GraphicSettings.primitiveGraphic = primitiveGraphic;
        ESTApp.instance.getPrefs().edit().putBoolean("primitiveGraphic", primitiveGraphic).commit();
    }
}
