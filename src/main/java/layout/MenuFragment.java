/*
 * Shows a menu of image buttons and forwards each tap to the host activity through
 * OnMenuInteractionsListener. The listener is captured in onAttach when the host implements it and
 * cleared in onDetach. The toolbar title is blanked when the host is MainActivity. Four buttons
 * are wired: home, close, about and register, with register reported as onBidderSelected.
 */
package layout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.ui.MainActivity;

public class MenuFragment extends Fragment {

    private OnMenuInteractionsListener listener;
    private View rootView;

    /**
     * Callbacks the host implements; the buttons here call four of the five methods, and onLogin
     * is not called from this fragment.
     */
    public interface OnMenuInteractionsListener {
        void onHomeSelected();
        void onCloseSelected();
        void onAboutSelected();
        void onLogin();
        void onBidderSelected();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Clears the toolbar title while the menu is shown.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).setToolbarTitle("");
        }

        rootView = inflater.inflate(R.layout.fragment_menu, container, false);

        ImageButton btnHome = (ImageButton)rootView.findViewById(R.id.btnHome);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Relies on onAttach having found a host that implements the interface.
                listener.onHomeSelected();
            }
        });

        ImageButton btnClose = (ImageButton)rootView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCloseSelected();
            }
        });

        ImageButton btnAbout = (ImageButton)rootView.findViewById(R.id.btnAbout);
        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAboutSelected();
            }
        });

        ImageButton btnRegister = (ImageButton)rootView.findViewById(R.id.btnMenu_Register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The register button reports through the bidder callback.
                listener.onBidderSelected();
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves the listener null.
        if (context instanceof OnMenuInteractionsListener) {
            listener = (OnMenuInteractionsListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }



}
