package app.driver.frag;

import app.driver.common.TransitionType;
import est.driver.ESTApp;
import est.driver.frag.BaseFragment;
import est.driver.frag.referral.PlaceholderFragment;

/**
 * Placeholder for the promotion tab's "others" row (ESTActivity.showRocket): a caption, a text and
 * an image from the dummy image base URL.
 */
public class RocketFragment extends PlaceholderFragment {
    public RocketFragment() {
        super("Другие способы продвижения",
                "Скоро здесь появятся новые способы привлекать людей в свою сеть",
                "stub-rocket");
    }

    @Override
    public void navigateBack() {
        ESTApp.instance.uiController.resetState();
        getEstActivity().showYoutubeOrNext(false, 1, TransitionType.Back);
    }

    @Override
    public BaseFragment newInstance() {
        return new RocketFragment();
    }
}
