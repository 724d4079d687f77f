package vn.torderix.xworkerbee.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import vn.torderix.xworkerbee.AppTestBase;
import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.activity.MainActivity;

/** A signed-in user on the main screen, with the steps the drawer's form screens take. */
public abstract class DrawerScreenBase extends AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    protected void open(String userId, int drawerItem) {
        signIn(userId);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the drawer item's screen at once, with no answer handled in between. */
    protected void go(int drawerItem) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        main.getSupportFragmentManager().executePendingTransactions();
    }

    /** Sets the date in the picker the field opens and confirms it, then waits for what it loads. */
    protected void pickDate(int field, int year, int month, int day) {
        main.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    protected void select(int spinner, int position) {
        ((Spinner) main.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button; returns the confirmation it asks, or the toast it shows instead. */
    protected String send(int button) {
        ShadowToast.reset();
        main.findViewById(button).performClick();
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)) : ShadowToast.getTextOfLatestToast();
    }

    /** Agrees in the confirmation; returns the toast the server's answer brings. */
    protected String confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected String text(int id) {
        return text(main.findViewById(id));
    }

    protected static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
