/*
 * Sign-in screen with three panels: a choice of method, email and password, and phone number
 * followed by SMS code. A single login button serves every panel, and logIn decides what it does
 * from which panel and step are visible, so view visibility is the screen's state. Requests go to
 * the SecurityService singleton, and results arrive through a listener registered in onCreateView
 * and removed in onDestroyView. That listener hides the progress bar and moves on: to MainActivity
 * on success, to the registration-success fragment after an account is created, or to an offer to
 * create the account when the user is not found. Phone sign-in takes two presses: send the code,
 * then submit it.
 */
package layout.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

import cysarel.com.sgbauction.Data;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.Country;
import cysarel.com.sgbauction.model.Telephone;
import cysarel.com.sgbauction.security.ISecurityServiceListener;
import cysarel.com.sgbauction.security.LoginEvent;
import cysarel.com.sgbauction.security.SecurityService;
import cysarel.com.sgbauction.ui.DialCodeSpinnerAdapter;
import cysarel.com.sgbauction.ui.MainActivity;
import cysarel.com.sgbauction.ui.UserActivity;
import cysarel.com.sgbauction.uihelpers.UIDialogHelper;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import layout.registration.UserRegisterSuccessFragment;

public class LoginFragment extends Fragment implements View.OnKeyListener {

    /**
     * Inflated only once and reused if the view is created again, so typed text in the reused
     * widgets survives; the panels are still reset to the options panel on each creation.
     */
    private View mRootView;
    private Button mbtnLogin;
    /**
     * A new listener is built on every onCreateView and this field holds the latest one, which is
     * the one onDestroyView removes.
     */
    private ISecurityServiceListener mSecurityListener;
    private TextInputEditText mTxtCellPHone;
    private TextInputEditText mTxtVerifiedCode;
    private TextInputEditText mTxtPassword;
    private TextInputEditText mTxtEmail;
    private ProgressBar mViewUserLoginProgress;
    private LinearLayout mLoginWithPhone;
    private LinearLayout mLoginWithEmail;
    private LinearLayout mLoginOptions;
    private LinearLayout mPhoneNumber;
    private TextInputLayout mPhoneVerificationCode;
    private Spinner mSpinnerDialCodes;


    public LoginFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        if (getActivity() instanceof UserActivity)
        {
            UserActivity userActivity = (UserActivity) getActivity();

            userActivity.setToolbarTitle("");
        }

        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_login, null);
        }

        mLoginWithEmail = mRootView.findViewById(R.id.UserLogin_viewEmail);
        mLoginWithPhone = mRootView.findViewById(R.id.UserLogin_viewPhone);
        mLoginOptions  = mRootView.findViewById(R.id.UserLogin_LoginOptions);
        // Every view creation starts on the method-choice panel with both forms hidden.
        mLoginOptions.setVisibility(View.VISIBLE);
        mLoginWithEmail.setVisibility(View.GONE);
        mLoginWithPhone.setVisibility(View.GONE);
        mbtnLogin = mRootView.findViewById(R.id.btnUserLogin_SignIn);
        Button btnCancel = mRootView.findViewById(R.id.btnUserLogin_Cancel);
        Button btnForgotPassword = mRootView.findViewById(R.id.btnUserLogin_ForgotPassword);
        Button btnUsePhone = mRootView.findViewById(R.id.btnUserLogin_UsePhone);
        Button btnUseEmail = mRootView.findViewById(R.id.btnUserLogin_UseEmail);
        Button btnBack1 = mRootView.findViewById(R.id.btnUserLogin_BackToOptions1);
        Button btnBack2 = mRootView.findViewById(R.id.btnUserLogin_BackToOptions2);
        Button btnViewTerms = mRootView.findViewById(R.id.btn_UserRegister_ViewTerms);
        mTxtEmail = mRootView.findViewById(R.id.txtUserLogin_Email);
        mTxtPassword = mRootView.findViewById(R.id.txtUserRegister_Password);
        // Lets the Enter key in the password field submit through onKey.
        mTxtPassword.setOnKeyListener(this);

        mPhoneNumber = mRootView.findViewById(R.id.UserLogin_viewPhoneNumber);
        mPhoneVerificationCode = mRootView.findViewById(R.id.UserLogin_viewPhoneVerificationCode);
        mTxtCellPHone = mRootView.findViewById(R.id.txtUserLogin_Phone);
        mTxtVerifiedCode = mRootView.findViewById(R.id.txtUserLogin_PhoneCode);


        mViewUserLoginProgress = mRootView.findViewById(R.id.pbUserLogin_Progress);
        mSpinnerDialCodes  = mRootView.findViewById(R.id.spUserLogin_DialCodes);
        // The spinner's items are read back as Country in getTelephone to get the dialling code.
        DialCodeSpinnerAdapter dialCodeSpinnerAdapter = new DialCodeSpinnerAdapter(getContext());
        mSpinnerDialCodes.setAdapter(dialCodeSpinnerAdapter);

        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Finishes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });

        mbtnLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                logIn();
            }
        });

        btnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                forgotPassword();
            }
        });

        btnUsePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLoginMethod("phone");
            }
        });

        btnUseEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLoginMethod("email");
            }
        });

        btnBack1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLoginMethod("options");
            }
        });

        btnBack2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLoginMethod("options");
            }
        });

        btnViewTerms.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the auction rules page in whatever app handles ACTION_VIEW for this URI.
                Uri uri = Uri.parse("https://auction.example/rules-of-auction");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        mSecurityListener = new ISecurityServiceListener()
        {

            @Override
            public void OnLoginChanged(LoginEvent event)
            {
            }

            // Tags analytics with the signed-in user's uid when there is one, then replaces the
            // task with MainActivity.
            @Override
            public void OnLoginSuccess()
            {
                mViewUserLoginProgress.setVisibility(View.GONE);
                FirebaseUser fireUser = FirebaseAuth.getInstance().getCurrentUser();
                if (fireUser != null) {
                    FirebaseAnalytics.getInstance(getContext()).setUserId(fireUser.getUid());
                }
                exitActivity();
            }

            @Override
            public void OnLoginFailed(String message)
            {
                mViewUserLoginProgress.setVisibility(View.GONE);

                // An empty message gets a generic text; otherwise the service's message is
                // appended after "Sign in failed. ".
                if (message.isEmpty()) {
                    Toast.makeText(getContext(), "Sign in failed. Please check that the details you provided are correct.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "Sign in failed. " + message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void OnUserCreated()
            {
                // A new account made by an SMS code keeps the typed number as its telephone.
                Telephone telephone = getTelephone();
                // Only saved when the phone panel is showing and the typed number still passes
                // getTelephone's checks. The map keys are full paths, so updateChildren writes
                // only those two children. For uid "abc" the keys are
                // "users/abc/Telephone/DialingCode" and "users/abc/Telephone/PhoneNumber".
                if (mLoginWithPhone.getVisibility() == View.VISIBLE && telephone != null) {
                    Map<String, Object> updates = new HashMap<>();
                    String path = "users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/Telephone/";
                    updates.put(path + "DialingCode", telephone.getDialingCode());
                    updates.put(path + "PhoneNumber", telephone.getPhoneNumber());
                    FirebaseDatabase.getInstance().getReference().updateChildren(updates);
                }
                Fragment registrationSuccess = new UserRegisterSuccessFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // Added to the back stack, so Back returns to this login screen.
                fragmentManager.beginTransaction().replace(R.id.placeholder, registrationSuccess).addToBackStack(registrationSuccess.toString()).commit();
            }

            @Override
            public void OnUserNotFound()
            {
                // YES repeats the email sign-in with true as its last argument, where the login
                // button passes false; NO just hides the progress bar, leaving the form as it was.
                UIDialogHelper.showDialog(getActivity(),"New Registration", "This is a new user login, would you like it to be created? Be sure to complete your user profile as soon as possible.","YES", "NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        loginWithEmail(true);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mViewUserLoginProgress.setVisibility(View.GONE);
                        return;
                    }
                });
            }

            @Override
            public void OnUserUpdated()
            {

            }

            @Override
            public void OnPhoneCodeSent() {
                // Switching from the number step to the code step is what makes the next logIn
                // press submit the code, since logIn checks whether mPhoneNumber is visible.
                mViewUserLoginProgress.setVisibility(View.GONE);

                mPhoneNumber.setVisibility(View.GONE);
                mPhoneVerificationCode.setVisibility(View.VISIBLE);
                mbtnLogin.setText(getString(R.string.btnSignIn));
                Toast.makeText(getContext(), "We've SMS'd you a code, please check on your phone.", Toast.LENGTH_LONG).show();


            }

            @Override
            public void OnPasswordResetSent(boolean successful) {
                if (successful)
                {
                    // Clears the email only on success, so a mistyped address stays in place for
                    // correction.
                    mTxtEmail.setText("");
                    Toast.makeText(getContext(),"An email has been sent with a link to reset your password. Please check your inbox.", Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getContext(),"We can't find a user with the provided email address. Please check if the email address you provided is correct.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void OnSignout()
            {

            }

            @Override
            public void OnUserCreateFailed(String message) {

            }

            @Override
            public void OnUserSentVerification(String message) {

            }
        };

        // Registered on every view creation and removed again in onDestroyView.
        SecurityService.getInstance().addSecurityServiceListener(mSecurityListener);

        return mRootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops service callbacks from reaching this fragment's widgets once its view is
        // destroyed.
        SecurityService.getInstance().removeSecurityServiceListener(mSecurityListener);
    }

    /**
     * "phone" and "email" open their panels, and any other string returns to the method choice.
     * The phone panel always restarts at the number step with the button reading "send code".
     */
    private void switchLoginMethod(String lMethod)
    {
        if (lMethod.equals("phone"))
        {
            mLoginOptions.setVisibility(View.GONE);
            mLoginWithPhone.setVisibility(View.VISIBLE);
            mLoginWithEmail.setVisibility(View.GONE);
            mPhoneNumber.setVisibility(View.VISIBLE);
            mPhoneVerificationCode.setVisibility(View.GONE);
            mbtnLogin.setText(getString(R.string.btnSendCode));
            mbtnLogin.setVisibility(View.VISIBLE);

            // Until the user has chosen CONTINUE once and Data has stored that, each switch to
            // phone shows the SMS notice. GO BACK passes "" and so falls into the options branch.
            if (!Data.getUnderstandsSMSLogin(getActivity()))
            {
                UIDialogHelper.showDialog(getContext(), "SMS Login", getResources().getString(R.string.understandSMS), "GO BACK", "CONTINUE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switchLoginMethod("");
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Data.setUnderstandsSMSLogin(getActivity());
                    }
                });
            }
        }
        else if (lMethod.equals("email"))
        {
            mLoginOptions.setVisibility(View.GONE);
            mLoginWithPhone.setVisibility(View.GONE);
            mLoginWithEmail.setVisibility(View.VISIBLE);
            mbtnLogin.setText(getString(R.string.btnSignIn));
            mbtnLogin.setVisibility(View.VISIBLE);
        }
        else
        {
            mLoginOptions.setVisibility(View.VISIBLE);
            mLoginWithPhone.setVisibility(View.GONE);
            mLoginWithEmail.setVisibility(View.GONE);
            mbtnLogin.setVisibility(View.GONE);
        }
    }

    /**
     * Only checks that the email is non-empty; the outcome arrives later through
     * OnPasswordResetSent.
     */
    private void forgotPassword()
    {
        String email = mTxtEmail.getText().toString();
        if(!email.isEmpty()){
            SecurityService.getInstance().sendPasswordReset(email);
        }
        else
        {
            Toast.makeText(getContext(), "Please enter an email", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops at the first empty field with a toast. The progress bar is shown only when both fields
     * are filled, and the listener callbacks hide it again.
     */
    private void loginWithEmail(boolean bRegister)
    {
        String email = mTxtEmail.getText().toString();
        if(email.isEmpty()){
            Toast.makeText(getContext(), "Please enter an email", Toast.LENGTH_LONG).show();
            return;
        }
        String password = mTxtPassword.getText().toString();
        if(password.isEmpty()){
            Toast.makeText(getContext(), "Please enter an password", Toast.LENGTH_LONG).show();
            return;
        }
        mViewUserLoginProgress.setVisibility(View.VISIBLE);
        SecurityService.getInstance().SignIn(getActivity(),email, password, bRegister );
    }

    /**
     * The email panel is checked first; when only the method-choice panel is visible, pressing the
     * button does nothing.
     */
    private void logIn()
    {
        if (mLoginWithEmail.getVisibility() == View.VISIBLE)
        {
            loginWithEmail(false);
        }
        else if (mLoginWithPhone.getVisibility() == View.VISIBLE)
        {
            if (mPhoneNumber.getVisibility() == View.VISIBLE)
            {
                String telephone = getTelephoneNumber();

                // Empty means getTelephone returned null: either no country is selected or the
                // number failed Data.isCellValid.
                if (telephone.isEmpty())
                {
                    Toast.makeText(getContext(), "Please capture a valid phone number.", Toast.LENGTH_LONG).show();
                    return;
                }
                mViewUserLoginProgress.setVisibility(View.VISIBLE);
                SecurityService.getInstance().verifyPhoneNumber(getActivity(), telephone, false);
            }
            else {
                String code = mTxtVerifiedCode.getText().toString();

                if (code.isEmpty())
                {
                    Toast.makeText(getContext(), "Please verify and capture the code sent via SMS.", Toast.LENGTH_LONG).show();
                    return;
                }

                //submit code
                mViewUserLoginProgress.setVisibility(View.VISIBLE);
                // Uses the code the user typed after OnPhoneCodeSent swapped in the code field.
                SecurityService.getInstance().signInWithPhoneCode(getActivity(), code);
            }
        }

    }

    private String getTelephoneNumber()
    {
        Telephone tele = getTelephone();
        // Maps a missing telephone to "", which logIn treats as invalid input.
        return tele == null ? "" : tele.getCompleteNumber2();
    }

    /**
     * Also used by OnUserCreated, so the saved number goes through the same zero-stripping and
     * validation as the number that was verified.
     */
    private Telephone getTelephone()
    {
        String number = mTxtCellPHone.getText().toString();

        //remove leading 0 before the dialling code is added
        if (number.length() > 1) {
            String firstDigit = number.substring(0, 1);
            if (firstDigit.equals("0")) {
                number = number.substring(1);
            }
        }

        if (mSpinnerDialCodes.getSelectedItem() != null)
        {
            Country country = (Country) mSpinnerDialCodes.getSelectedItem();
            String code = country.getDiallingCode();

            // Validation runs on the stripped number. An invalid number, or no selected country,
            // gives null.
            if(Data.isCellValid(number)){
                return new Telephone(code,number);
            }
        }
        return null;
    }

    private void exitActivity(){
        // The intent is built while the fragment is still attached; finishAffinity then closes
        // this activity and those below it with the same affinity before MainActivity starts.
        final Intent intent = new Intent(getActivity(), MainActivity.class);
        getActivity().finishAffinity();
        startActivity(intent);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down is handled, so one Enter press triggers one login rather than two (down
        // and up).
        if(event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_ENTER:

                    if (v instanceof EditText)
                    {
                        EditText view = (EditText) v;
                        if (view == mTxtPassword) {
                            logIn();
                            // Consumes Enter only for the password field; any other key or view
                            // returns false and keeps its default handling.
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }
}
