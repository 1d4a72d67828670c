/*
 * Dialog fragment shown when sending a report fails, offering retry or back and passing each
 * choice to an optional listener. The HTML message suggests a text or phone alternative, and
 * onResume makes its link tappable once the dialog exists. Button clicks close the dialog through
 * the alert dialog itself, and the fragment does not call dismiss.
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

public class ReportErrorDialog extends DialogFragment {

    /**
     * Null unless setListener was called. Each click handler checks it, so with no listener a
     * click just closes the dialog.
     */
    private ErrorDismissListener listener;

    public void setListener(ErrorDismissListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder
                = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogStyle);
        alertDialogBuilder.setTitle(R.string.report_error_dialog_title);
        alertDialogBuilder
                .setMessage(
                        Html.fromHtml("Please check that you have a data connection and try again.\n" +
                        "\t\t<br><br>Alternatively, you can text LUAS to 51444 with the tram no. and your location with a brief statement about the incident (155 characters or less).\n" +
                        "\tStandard rates apply, see <a href=\"https://luas.ie/luas-text-service-terms-faqs.html\">Luas Text Service - Terms and FAQs.</a> Or you can phone Luas on 0818 300 604 (Monday to Friday 7am-7pm, Sunday, and Bank Holidays 8am-6pm)."))
                .setCancelable(false)
                .setPositiveButton(R.string.report_error_dialog_repeat,
                        (dialog, id) -> {
                            if (listener != null) {
                                listener.repeat();
                            }
                        })
                .setNegativeButton(R.string.report_error_dialog_back,
                        (dialog, id) -> {
                            // The back button only notifies the listener, which handles any
                            // navigation.
                            if (listener != null) {
                                listener.onDismiss();
                            }
                        });

        return alertDialogBuilder.create();
    }

    /**
     * The message view is looked up here because the dialog is shown by this point. The cast
     * expects the framework message id to be a TextView.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((TextView)getDialog().findViewById(android.R.id.message))
                .setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface ErrorDismissListener {
        void onDismiss();
        void repeat();
    }
}
