/*
 * Hosts a share screen for one subject of the main activity's current promo. createIntent packs
 * the subject index and promo type, and onCreate builds a social SDK client and, on a fresh start
 * only, adds a ShareSubjectFragment for that subject. Activity results are passed by hand to the
 * social-network fragment, found by its tag, and to the fragment in the container.
 */
package est.driver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import est.driver.frag.promo.landings.ShareSubjectFragment;
import est.driver.items.promo.LandingContentItemSubject;
import est.driver.plus.R;

public class ShareActivity extends FragmentActivity {



    /**
     * For the hosted fragments; null before onCreate.
     */
    public ru.ok.android.sdk.Odnoklassniki getSocialClient() {
        return socialClient;
    }

    protected ru.ok.android.sdk.Odnoklassniki socialClient;

    /**
     * selectedSubject is an index into the promo's subjects; promoType travels under the title
     * extra and is handed on to the fragment.
     */
    public static Intent createIntent(Context context, int selectedSubject, String promoType) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("selected_subject", selectedSubject);
        intent.putExtra("title", promoType);
        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent returns the latest intent after this, but the fragment already shown is not
        // rebuilt.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // Created on every onCreate, recreation included, so getSocialClient returns a client then
        // too.
        socialClient = ru.ok.android.sdk.Odnoklassniki.createInstance(this, "YOUR_OK_APP_ID", "YOUR_OK_APP_KEY");

        // A recreated activity gets its share fragment back from the saved state.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        // A missing extra gives 0, the first subject.
        int selectedSubjectIndex = intent.getIntExtra("selected_subject", 0);
        String promoType = intent.getStringExtra("title");
        // Reads the promo from the main activity through ESTApp. That activity is weakly held, but
        // it started this one, so it is there on a first creation.
        LandingContentItemSubject currentSubject = getEstActivity().getPromoItem().getSubject(selectedSubjectIndex);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, ShareSubjectFragment.newInstance(currentSubject, promoType))
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both fragments get the result before the default handling runs.
        Fragment socialNetwork = getSupportFragmentManager().findFragmentByTag("SocialIntegrationMain.SOCIAL_NETWORK_TAG");
        if (socialNetwork != null) socialNetwork.onActivityResult(requestCode, resultCode, data);
        Fragment currFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (currFragment != null) currFragment.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    private ESTActivity getEstActivity() {
        return ESTApp.instance.getActivity();
    }
}
