/*
 * Holds one static index shared by every screen for as long as the process lives.
 */
package app.driver.frag;

/**
 * The car picked on the driver card's car tab. Static, so a recreated tab shows the same car; -1
 * until one is picked.
 */
public class CarSelection {
    public static int selectedCarIndex = -1;
}
