/*
 * Shows the generic dialog through the device helper and inspects the latest alert dialog. It
 * checks the title, message, button labels, visibility, cancellability and bold styling, and the
 * click messages sent to Unity. The main looper is idled after each click so the click's work has
 * run before the recorded Unity messages are read.
 */
package com.drarotra;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GenericDialogTest extends PluginTestBase {

    private static AlertDialog latest_dialog()
    {
        // The dialog most recently shown, as tracked by the alert dialog shadow.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void each_button_reports_its_click_with_the_request_id()
    {
        DeviceUtilities.show_generic_dialog_activity(5, "Title", "Message", "", "Cancel");
        AlertDialog dialog = latest_dialog();
        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        // The positive label passed in is empty, and the button shows "OK" instead.
        assertEquals("an empty positive label becomes OK", "OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted to the main looper, so its Unity message is
        // recorded before the next dialog opens.
        shadowOf(Looper.getMainLooper()).idle();

        DeviceUtilities.show_generic_dialog_activity(6, "Title", "Message", "Yes", "Cancel");
        latest_dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Each click reports the request id of its own dialog: 5 for the positive click and 6 for
        // the negative one.
        assertEquals(Arrays.asList(
                "NativeUtilities.onGenericDialogButtonClickedPositive(5)",
                "NativeUtilities.onGenericDialogButtonClickedNegative(6)"), unity_messages());
    }

    @Test
    public void negative_button_is_left_out_without_text_and_bold_when_html()
    {
        DeviceUtilities.show_generic_dialog_activity(1, "Title", "Message", "Yes", "");
        AlertDialog dialog = latest_dialog();
        // An empty negative label leaves that button GONE, and the dialog cannot be cancelled.
        assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse("not cancellable", shadowOf(dialog).isCancelable());

        // The extra true argument makes the negative label come back as spanned text whose first
        // span is bold.
        DeviceUtilities.show_generic_dialog_activity(2, "Title", "Message", "Yes", "No", true);
        CharSequence negative_text = latest_dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText();
        assertEquals("No", negative_text.toString());
        StyleSpan[] spans = ((Spanned) negative_text).getSpans(0, negative_text.length(), StyleSpan.class);
        assertEquals(android.graphics.Typeface.BOLD, spans[0].getStyle());
    }
}
