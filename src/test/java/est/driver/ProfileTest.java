/*
 * Drives the driver card's "about me" screen end to end against the stub servers. A save with an
 * empty name is refused with a toast. Names, gender and birth date are then saved and read back
 * from the REST stub's person 1. Last, a one-colour picture goes through the avatar screens until
 * the stub holds its tag. Each step waits for the screen the step before it opens, and the finally
 * block ends the program and frees the servers' ports whatever fails.
 */
package est.driver;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import app.driver.frag.AboutMeFragment;
import app.driver.frag.AvatarCameraFragment;
import app.driver.frag.CameraEditFragment;
import app.driver.frag.DriverCardPagerFragment;
import est.driver.plus.R;

/** My profile from the driver card: names, gender and birth date saved, an avatar picked from the gallery, cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Reads the text of a view on the given screen; the id must name a TextView or the cast
     * throws.
     */
    private static String text(View screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void profileAndAvatarReachTheService() throws Exception {
        ProgramStart.StandIns standIns = ProgramStart.startStandIns();
        try {
            ESTActivity activity = ProgramStart.launch();
            ProgramStart.signIn(activity);
            ProgramStart.joinOrganization(activity);
            View card = ProgramStart.openDriverCard(activity);
            // openDriverCard returns once the card fragment has a view, but its page content can
            // appear later, so llMainPart is polled before it is clicked.
            ProgramStart.await("no card page", () -> activity.findViewById(R.id.llMainPart) != null);
            activity.findViewById(R.id.llMainPart).performClick();
            View me = ProgramStart.waitFor(activity, AboutMeFragment.class);

            EditText name = me.findViewById(R.id.etName);
            name.setText("");
            me.findViewById(R.id.actionbarSaveButton).performClick();
            assertEquals("Введите имя", ShadowToast.getTextOfLatestToast());

            name.setText("Пётр");
            ((EditText) me.findViewById(R.id.etFamily)).setText("Сидоров");
            me.findViewById(R.id.frameMale).performClick();
            me.findViewById(R.id.frameBirthDate).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months count from 0, so 4 is May, which is why the stored birth date
            // carries month 05.
            picker.updateDate(1985, 4, 20);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the main looper run what the dialog's button posted before the save is pressed.
            ProgramStart.run(100);
            me.findViewById(R.id.actionbarSaveButton).performClick();
            card = ProgramStart.waitFor(activity, DriverCardPagerFragment.class);
            JsonObject person = standIns.rest.person(1);
            // The four fields are joined into one string so that a mismatch in any of them shows
            // all four in the failure message.
            assertEquals("Пётр Сидоров M 1985-05-20", person.get("first_name").getAsString() + " " + person.get("last_name").getAsString()
                    + " " + person.get("gender").getAsString() + " " + person.get("birth_date").getAsString());
            // card is reassigned above, so the lambda needs this effectively final copy.
            View page = card;
            ProgramStart.await("name not shown", () -> text(page, R.id.tvDriverName).contains("Пётр"));
            ProgramStart.run(2000);

            // the avatar: a picture from the gallery, cropped on the editor and saved
            ProgramStart.await("no card page", () -> activity.findViewById(R.id.llMainPart) != null);
            activity.findViewById(R.id.llMainPart).performClick();
            me = ProgramStart.waitFor(activity, AboutMeFragment.class);
            me.findViewById(R.id.ivAvatar).performClick();
            ProgramStart.waitFor(activity, AvatarCameraFragment.class);
            // pickPicture calls onActivityResult on the current fragment, so AvatarCameraFragment
            // must be the shown screen at this point.
            ProgramStart.pickPicture(activity, Color.BLUE, "content://media/external/images/media/1");
            View edit = ProgramStart.waitFor(activity, CameraEditFragment.class);
            ProgramStart.run(500);
            edit.findViewById(R.id.saveButton).performClick();
            ProgramStart.waitFor(activity, AboutMeFragment.class);
            // The upload completes after the save returns, so the tag is polled on the REST stub
            // instead of being read at once.
            ProgramStart.await("avatar not uploaded", () -> standIns.rest.person(1).has("profile_picture_tag"));
            String tag = standIns.rest.person(1).get("profile_picture_tag").getAsString();
            ProgramStart.await("avatar tag not kept", () -> tag.equals(ESTApp.instance.authClient.getResultPayload().getFileName()));
        } finally {
            standIns.run();
        }
    }
}
