/*
 * Single-button dialog fragment confirming that a report was sent, with an HTML message whose link
 * onResume makes tappable. Pressing OK closes the dialog and calls the optional listener's
 * onDismiss.
 */
package ie.evtenia.rpa.luas.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ie.evtenia.rpa.luas.R;

public class ReportSuccessDialog extends DialogFragment {

    /**
     * Stays null if setListener is never called, in which case OK only closes the dialog.
     */
    private DismissListener listener;

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder
                = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogStyle);
        alertDialogBuilder.setTitle(R.string.report_success_dialog_title);
        // Html.fromHtml decodes the &amp; entity into an ampersand in the displayed text.
        alertDialogBuilder
                .setMessage(
                        Html.fromHtml("Thank you. The message service is to report ASB only. It will contact the Luas team with your info. For emergencies, please call 112 or 999. For terms &amp; conditions and FAQ, <a href=\"https://luas.ie/luas-text-service-terms-faqs.html\">see luas.ie text and messaging service"))
                .setCancelable(false)
                .setPositiveButton(R.string.report_success_dialog_ok,
                        (dialog, id) -> {
                            if (listener != null) {
                                listener.onDismiss();
                            }
                        });

        return alertDialogBuilder.create();
    }

    /**
     * This is needed because the message exists in a view only once the dialog is shown. Without
     * the movement method, the link would render but not respond to taps.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((TextView)getDialog().findViewById(android.R.id.message))
                .setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface DismissListener {
        void onDismiss();
    }
}
