/*
 * Welcome screen with two choices: "later" finishes the host activity, and the other button opens
 * UserActivity for someone who already has a profile. Each view creation records the first-time
 * state through Data.setIsFirstTime on the host activity.
 */
package layout.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import cysarel.com.sgbauction.Data;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.ui.UserActivity;

public class WelcomeFragment extends  Fragment {

    private View mRootView;

    public WelcomeFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mRootView == null) {
            // Inflated once and reused on later view creations.
            mRootView = inflater.inflate(R.layout.fragment_welcome, null);
        }

        Button btnLater = (Button) mRootView.findViewById(R.id.btnWelcome_later);
        Button btnAlreadyHaveProfile = (Button) mRootView.findViewById(R.id.btnWelcome_AllReadyHaveProfile);

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                later();
            }
        });
        btnAlreadyHaveProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        // Runs on every onCreateView, not only the first inflation, and before either button is
        // pressed.
        Data.setIsFirstTime(getActivity());
        return mRootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void later(){
        // Only finishes the host activity; nothing is saved, so the user sees whatever lies below
        // it in the task.
        getActivity().finish();
    }

    private void login(){
        // Starts UserActivity on top without finishing this activity, so Back returns here.
        startActivity(new Intent(getActivity(), UserActivity.class));
    }
}
