/*
 * Modal dialog fragment that reports a lost data connection, with a retry button and a back button
 * whose clicks go to an optional listener. If no listener is set, the buttons only close the
 * dialog. The message is HTML, and its link becomes tappable once onResume gives the shown message
 * view a link movement method.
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

public class ConnectionMessageDialog extends DialogFragment {

    /**
     * Held only in memory, so a fragment recreated by the system has it null until setListener is
     * called again.
     */
    private ConnectionDismissListener listener;

    public void setListener(ConnectionDismissListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder
                = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogStyle);
        alertDialogBuilder.setTitle(R.string.dialog_connection_error_title);
        // Html.fromHtml folds the newlines and tabs into plain spaces, so the paragraph gap comes
        // only from the two br tags.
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
                            // The fragment is dismissed before the listener is told.
                            dismiss();
                            if (listener != null) {
                                listener.onDismiss();
                            }
                        });
        // The fragment applies its own cancelable flag to the dialog, so it is set here too.
        setCancelable(false);

        return alertDialogBuilder.create();
    }

    /**
     * The dialog has been shown by this point, so the framework message TextView exists. The link
     * movement method is what makes taps on the anchor open it.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((TextView)getDialog().findViewById(android.R.id.message))
                .setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * repeat comes from the retry button, and onDismiss comes from the back button after
     * dismissal.
     */
    public interface ConnectionDismissListener {
        void onDismiss();
        void repeat();
    }
}
