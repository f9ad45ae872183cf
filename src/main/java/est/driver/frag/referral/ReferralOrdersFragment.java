/*
 * Carries no screen logic, only one shared static flag that starts false.
 */
package est.driver.frag.referral;

/**
 * Only ESTActivity.resetStaticFlags names this screen: it clears the flag when the activity
 * finishes.
 */
public class ReferralOrdersFragment {
    public static boolean isActive = false;
}
