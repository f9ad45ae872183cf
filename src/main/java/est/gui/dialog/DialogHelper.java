package est.gui.dialog;

/**
 * Created by ESTApp with the other UI helpers; nothing calls it yet.
 */
public class DialogHelper {
}
