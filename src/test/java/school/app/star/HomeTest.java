/*
 * Starts the app as the launcher does and checks the home screen: its three button labels, the
 * Cards mode dialog and the mode it stores in gv.vm_card, and the screens the other two buttons
 * start. It also checks the quit dialog that back brings up, with or without the grid of other
 * apps that show_myapps_flag turns on.
 */
package school.app.star;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import my.card.lib.common.VM_Card2;

/** The home screen: its buttons, the mode dialog and the quit dialog. */
public class HomeTest extends AppTestBase {
    @Test
    public void homeShowsItsThreeButtons() {
        Main_A home = startHome();
        assertEquals("Cards", ((Button) home.findViewById(R.id.btnCards)).getText().toString());
        assertEquals("Collection", ((Button) home.findViewById(R.id.btnCollection)).getText().toString());
        assertEquals("Quiz", ((Button) home.findViewById(R.id.btnQuiz)).getText().toString());
    }

    @Test
    public void cardsAskTheModeWithNormalFirst() {
        Main_A home = startHome();
        home.findViewById(R.id.btnCards).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        assertEquals("Normal", items.getAdapter().getItem(0));
        assertEquals("Visual memory", items.getAdapter().getItem(1));
        // Picking row 1, Visual memory, both sets gv.vm_card's mode and starts Card_B.
        items.performItemClick(items.getChildAt(1), 1, 1);
        assertEquals(VM_Card2.CardMode.VisualMemory, gv.vm_card.card_mode);
        assertEquals(Card_B.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void collectionAndQuizButtonsOpenTheirScreens() {
        Main_A home = startHome();
        home.findViewById(R.id.btnCollection).performClick();
        assertEquals(Coll_A1.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity takes intents off the queue in order, so this reads Quiz's
        // intent, not Coll_A1's again.
        home.findViewById(R.id.btnQuiz).performClick();
        assertEquals(Quiz.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnHomeAsksToQuitAndYesQuits() {
        Main_A home = startHome();
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Without the flag set by config, the quit dialog has no app grid.
        assertNull(dialog.findViewById(R.id.gvMyApps));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs whatever the click posted to the main looper before the finish is checked.
        idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void quitDialogListsTheAppsNotInstalledWhenTheBarShows() {
        config("show_myapps_flag=Y;0;0;0;0");
        Activity home = startHome();
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.gvMyApps);
        // Three other apps are listed, the first labelled as shown.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Animal Cards", ((android.widget.TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
    }
}
