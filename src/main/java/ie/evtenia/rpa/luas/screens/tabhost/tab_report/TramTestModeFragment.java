/*
 * Collects the tram number for test mode and hands it to the main test screen. When Next is
 * tapped, the password from the arguments and the trimmed tram number go into a new bundle that
 * the hosting Container receives through showMainTestMode. Next is enabled only while the trimmed
 * text is non-empty, and tapping the row or its label focuses the field and opens the keyboard.
 * Toolbar and system back both leave through the container's back method.
 */
package ie.evtenia.rpa.luas.screens.tabhost.tab_report;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import ie.evtenia.rpa.luas.R;

public class TramTestModeFragment extends Fragment {

    /**
     * The hosting activity, which must implement Container for the cast in onAttach to succeed.
     */
    private Container container;
    private Toolbar toolbar;
    private Button nextButton;
    private EditText tramEditText;
    private TextView travelingText;
    private View containerView;
    private TextView privacy;
    /**
     * Read from the arguments and only passed on; null when there are none.
     */
    private String password;

    //region Activity life cycle

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        container = (Container) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return getLayoutInflater().inflate(R.layout.fragment_tram_test_mode, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            password = getArguments().getString(ReportActivity.EXTRA_PASSWORD);
        }

        toolbar = view.findViewById(R.id.toolbar);
        tramEditText = view.findViewById(R.id.tram_no);
        nextButton = view.findViewById(R.id.next_button);
        containerView = view.findViewById(R.id.traveling_on);
        travelingText = view.findViewById(R.id.traveling_on_text);

        toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.default_back_button, null));

        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        containerView.setOnClickListener(v -> requestTramNoFocus());
        travelingText.setOnClickListener(v -> requestTramNoFocus());

        privacy = view.findViewById(R.id.privacy_text);
        privacy.setMovementMethod(LinkMovementMethod.getInstance());

        // The container check skips the hand-off when no activity was attached, and trimming means
        // " 3012 " is passed on as "3012".
        nextButton.setOnClickListener(v -> {
            if (container != null) {
                Bundle bundle = new Bundle();
                bundle.putString(ReportActivity.EXTRA_PASSWORD, password);
                bundle.putString(ReportActivity.EXTRA_TRAM_NO, tramEditText.getText().toString().trim());
                container.showMainTestMode(bundle);
            }
        });
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackPressed();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
        // Only afterTextChanged acts: after each edit the button follows whether the trimmed text
        // is empty, so spaces alone keep it disabled, and until the first edit it keeps the state
        // the view starts with.
        tramEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                nextButton.setEnabled(!editable.toString().trim().isEmpty());
            }
        });
    }

    private void requestTramNoFocus() {
        tramEditText.requestFocus();
        // SHOW_IMPLICIT makes this a soft request for the keyboard, which the system may decline.
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(tramEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void onBackPressed() {
        // Relies on onAttach having set the container; leaving goes through its back method with
        // an empty string.
        container.back("");
    }

}
