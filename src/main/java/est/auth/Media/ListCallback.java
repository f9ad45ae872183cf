package est.auth.Media;

import java.util.ArrayList;

/**
 * Callback handed a list of Publication objects, with a separate onDone signal.
 */
public interface ListCallback {
    public void onList(ArrayList<Publication> list);
    public void onDone();
}
