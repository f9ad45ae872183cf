package app.driver.frag;

import est.driver.frag.BaseFragment;

/**
 * Base for screens shown over another one. After a recreation ESTActivity shows a retained
 * popup's back target instead of the popup itself.
 */
public abstract class PopupFragment extends BaseFragment {
}
