/*
 * Overrides only newInstance, so a recreated screen is another RocketFragment with everything else
 * inherited from TutorialFragment.
 */
package app.driver.frag;

import est.driver.frag.BaseFragment;

/**
 * The promotion tab's "others" row (ESTActivity.showRocket): the tutorial on the referral system,
 * which returns to that tab as the other promotion screens do.
 */
public class RocketFragment extends TutorialFragment {

    @Override
    public BaseFragment newInstance() {
        return new RocketFragment();
    }
}
