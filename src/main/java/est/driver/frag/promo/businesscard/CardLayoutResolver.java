/*
 * Maps a recipient and a page position to a card layout resource id. Each call builds a table with
 * one row per recipient, fills it from the client and driver layout enums, and then returns one
 * cell; PromoPagerAdapter calls it once for each page it creates.
 */
package est.driver.frag.promo.businesscard;

class CardLayoutResolver {

    /**
     * The outer array is sized by the number of recipients, so every getValue value must fall in
     * 0..audienceCount-1.
     */
    private static final int audienceCount = CardRecipient.values().length;

    private static final int clientIndex = CardRecipient.CLIENT.getValue();
    private static final int clientLayoutCount = ClientCardLayout.values().length;
    private static final int driverIndex = CardRecipient.DRIVER.getValue();
    private static final int driverLayoutCount = DriverCardLayout.values().length;

    static int resolveLayout(CardRecipient audience, int index) {
        // The table is rebuilt on every call. Each inner row is sized by its enum's constant
        // count, so the six fixed writes below need at least six constants in each enum.
        int[][] layoutIds = new int[audienceCount][];
        layoutIds[clientIndex] = new int[clientLayoutCount];
        layoutIds[clientIndex][0] = ClientCardLayout.ONE.getLayoutRes();
        layoutIds[clientIndex][1] = ClientCardLayout.TWO.getLayoutRes();
        layoutIds[clientIndex][2] = ClientCardLayout.THREE.getLayoutRes();
        layoutIds[clientIndex][3] = ClientCardLayout.FOUR.getLayoutRes();
        layoutIds[clientIndex][4] = ClientCardLayout.FIVE.getLayoutRes();
        layoutIds[clientIndex][5] = ClientCardLayout.SIX.getLayoutRes();


        layoutIds[driverIndex] = new int[driverLayoutCount];
        layoutIds[driverIndex][0] = DriverCardLayout.ONE.getLayoutRes();
        layoutIds[driverIndex][1] = DriverCardLayout.TWO.getLayoutRes();
        layoutIds[driverIndex][2] = DriverCardLayout.THREE.getLayoutRes();
        layoutIds[driverIndex][3] = DriverCardLayout.FOUR.getLayoutRes();
        layoutIds[driverIndex][4] = DriverCardLayout.FIVE.getLayoutRes();
        layoutIds[driverIndex][5] = DriverCardLayout.SIX.getLayoutRes();

        // The row comes from the recipient's value and the column from the page position: for the
        // driver recipient and index 2 this returns the layout id of DriverCardLayout.THREE. An
        // index outside the row throws ArrayIndexOutOfBoundsException.
        return layoutIds[audience.getValue()][index];
    }
}
