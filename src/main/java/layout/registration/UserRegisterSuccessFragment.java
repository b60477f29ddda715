/*
 * Offers to send a verification email or SMS after registration, based on the profile
 * SecurityService holds as mLoggedInUser. A busy text shows until onBindUser finds an email or a
 * phone number; it reruns on each start and whenever the service reports a profile update. Each
 * send button logs a sign-up analytics event and asks the service to send. The listener's
 * OnUserSentVerification either shows the error or, on success, restarts at MainActivity, as the
 * skip button also does.
 */
package layout.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.User;
import cysarel.com.sgbauction.security.ISecurityServiceListener;
import cysarel.com.sgbauction.security.LoginEvent;
import cysarel.com.sgbauction.security.SecurityService;
import cysarel.com.sgbauction.ui.MainActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class UserRegisterSuccessFragment extends Fragment {

    private TextView mtxtEmail;
    private TextView mtxtSMS;
    private TextView mtxtBusy;
    private LinearLayout mvwSMS;
    private LinearLayout mvwEmail;
    private FirebaseAnalytics mfirebaseAnalytics;

    private View mRootView;

    private ISecurityServiceListener mSecurityListener;


    public UserRegisterSuccessFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the first inflated tree, as the registration screen does.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_user_register_success, null);
        }

        mtxtEmail = (TextView) mRootView.findViewById(R.id.txtRegisterSuccess_Email);
        mtxtSMS = (TextView) mRootView.findViewById(R.id.txtRegisterSuccess_SMS);
        mtxtBusy = (TextView) mRootView.findViewById(R.id.txtUserRegisterSucess_Busy);
        mvwSMS = (LinearLayout) mRootView. findViewById(R.id.vwUserRegisterSuccess_SMS);
        mvwEmail = (LinearLayout) mRootView.findViewById(R.id.vwUserRegisterSuccess_Email);

        // Starting state: busy text only, until onBindUser finds contact details.
        mtxtBusy.setVisibility(View.VISIBLE);
        mvwSMS.setVisibility(View.GONE);
        mvwEmail.setVisibility(View.GONE);

        mfirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        Button btnSMSVerify = (Button) mRootView.findViewById(R.id.btnUserRegisterSuccess_SMS);
        btnSMSVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //need to track that the user has signed up...
                Bundle bundle = new Bundle();
                // The sign-up event is logged when the button is pressed, before the send result
                // is known, so a failed send still counts.
                bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "SMS");
                mfirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
                SecurityService.getInstance().sendVerificationSms();
            }
        });

        Button btnEmailVerify = (Button) mRootView.findViewById(R.id.btnUserRegisterSuccess_Email);
        btnEmailVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //need to track that the user has signed up...
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "EMAIL");
                mfirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);

                SecurityService.getInstance().sendVerificationEmail();
            }
        });

        Button btnSkip = (Button) mRootView.findViewById(R.id.btnUserRegisterSuccess_NoThanks);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });

        mSecurityListener = new ISecurityServiceListener() {
            @Override
            public void OnUserCreated() {

            }

            @Override
            public void OnUserCreateFailed(String error) {

            }

            @Override
            public void OnUserSentVerification(String error) {
                // A null or empty error counts as success; only then does the screen leave.
                if (error != null && !error.equals("")) {
                    Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "Verification sent.", Toast.LENGTH_LONG).show();
                    exitActivity();
                }

            }

            @Override
            public void OnLoginSuccess() {

            }

            @Override
            public void OnLoginFailed(String error) {

            }

            @Override
            public void OnSignout() {

            }

            @Override
            public void OnUserUpdated() {
                // Rebinds when the service reports an update, so the send options appear once
                // mLoggedInUser carries an email or number.
                onBindUser();
            }

            @Override
            public void OnLoginChanged(LoginEvent event) {

            }

            @Override
            public void OnPasswordResetSent(boolean emailSent) {

            }

            @Override
            public void OnPhoneCodeSent() {

            }

            @Override
            public void OnUserNotFound() {

            }
        };

        // Removed in onDestroyView rather than onStop, so verification results still arrive while
        // the fragment is stopped but its view remains.
        SecurityService.getInstance().addSecurityServiceListener(mSecurityListener);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        onBindUser();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SecurityService.getInstance().removeSecurityServiceListener(mSecurityListener);
    }

    private void exitActivity(){
        // Closes the task's activities and starts MainActivity fresh, so Back does not return to
        // registration.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        getActivity().finishAffinity();
        startActivity(intent);
    }
    /**
     * Example: email "a@b" with a null Telephone shows the email view with "to : a@b", hides the
     * busy text and hides SMS. With an empty email but a phone number, the email branch first
     * shows the busy text and the phone branch then hides it again, so the order of these blocks
     * matters.
     */
    private void onBindUser() {
        //does the user have a phone number and Email address
        // set...?
        User user = SecurityService.getInstance().mLoggedInUser;
        if (user != null) {
            mfirebaseAnalytics.setUserId(user.id);
            mfirebaseAnalytics.setUserProperty("USER_TYPE", "registered");

            if (user.Email != null && !user.Email.equals("")) {
                mvwEmail.setVisibility(View.VISIBLE);
                mtxtBusy.setVisibility(View.GONE);

                String address = String.format("to : %s", user.Email);
                mtxtEmail.setText(address);
            } else {
                mtxtBusy.setVisibility(View.VISIBLE);
                mvwEmail.setVisibility(View.GONE);
            }

            if (user.Telephone != null) {
                if (user.Telephone.getCompleteNumber() != null &&
                        !user.Telephone.getCompleteNumber().equals("")) {
                    mvwSMS.setVisibility(View.VISIBLE);
                    mtxtBusy.setVisibility(View.GONE);

                    String number = String.format("to : %s", user.Telephone.getCompleteNumber());
                    mtxtSMS.setText(number);
                } else {
                    mvwSMS.setVisibility(View.GONE);
                }
            } else {
                mvwSMS.setVisibility(View.GONE);
            }
        } else {
            // With no user loaded yet, only the busy text shows until OnUserUpdated or the next
            // start.
            mtxtBusy.setVisibility(View.VISIBLE);
            mvwSMS.setVisibility(View.GONE);
            mvwEmail.setVisibility(View.GONE);
        }
    }
}
