/*
 * Runs a registration screen. onCreateView wires the widgets, buttons, phone switch and a security
 * listener. onStart and onStop add and remove that listener, and createUser checks the fields in a
 * fixed order before asking SecurityService to sign up with either a password or a phone code. The
 * profile built by createUser waits in mNewUser until the listener's OnUserCreated gives it the
 * new auth uid, saves it and swaps in UserRegisterSuccessFragment. A failed creation hides the
 * busy indicator and shows the error as a toast.
 */
package layout.registration;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cysarel.com.sgbauction.Data;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.model.Country;
import cysarel.com.sgbauction.model.Telephone;
import cysarel.com.sgbauction.model.User;
import cysarel.com.sgbauction.security.ISecurityServiceListener;
import cysarel.com.sgbauction.security.LoginEvent;
import cysarel.com.sgbauction.security.SecurityService;
import cysarel.com.sgbauction.ui.DialCodeSpinnerAdapter;
import cysarel.com.sgbauction.ui.MainActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Registration form that collects name, email, cell and either a password or a phone verification
 * code, and checks each before showing the busy indicator and signing the new user up through
 * SecurityService; once the account exists the typed profile is saved for it.
 */
public class RegisterUserFragment extends Fragment {

    /**
     * Inflated only once, so each later onCreateView looks up widgets in the same tree and the
     * phone switch keeps its state; bindUI still clears the text fields each time.
     */
    private View mRootView;

    private TextInputEditText mTxtName;
    private TextInputEditText mTxtLastName;
    private TextInputEditText mTxtEmail;
    private TextInputEditText mTxtCellPhone;
    private TextInputEditText mTxtPassword;
    private TextInputEditText mTxtPasswordConfirm;
    private Switch mSwitchRegisterWithPhone;
    private TextInputEditText mTxtVerifyCode;
    private View mRegisterUsingEmail;

    private Spinner mSpinnerDialCodes;
    private ProgressBar mBusyIndicator;

    /**
     * Built in onCreateView and registered in onStart, so it exists before it is added; the
     * fragment lifecycle always calls onCreateView before onStart.
     */
    private ISecurityServiceListener mSecurityListener;
    /**
     * Set by createUser once email, cell, dial code and first name pass. OnUserCreated
     * dereferences it, so a creation event must only follow a createUser call. A later attempt
     * overwrites it.
     */
    private User mNewUser;

    public RegisterUserFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The container is not passed to inflate, so the tree is not attached here; the fragment
        // manager attaches the returned view.
        if (mRootView == null) {
            mRootView = inflater.inflate(
                    R.layout.fragment_register_user, null);
        }

        mRegisterUsingEmail = mRootView.findViewById(R.id.UserRegister_Email);
        mTxtEmail = (TextInputEditText) mRootView.findViewById(R.id.txtUserRegister_Email);
        mTxtName = (TextInputEditText) mRootView.findViewById(R.id.txtUserRegister_Name);
        mTxtLastName = (TextInputEditText) mRootView.findViewById(R.id.txtUserRegister_LastName);
        mTxtCellPhone = (TextInputEditText) mRootView.findViewById(R.id.txtUserRegister_Cell);
        mTxtPassword = (TextInputEditText) mRootView.findViewById(R.id.txtUserRegister_Password);
        mTxtPasswordConfirm = (TextInputEditText) mRootView.findViewById(R.id.txtUserRegister_PasswordConfirm);
        mTxtVerifyCode = (TextInputEditText) mRootView.findViewById(R.id.txtUserRegister_PhoneCode);

        mSpinnerDialCodes = (Spinner) mRootView.findViewById(R.id.spUserRegister_DialCodes);
        mSwitchRegisterWithPhone = (Switch) mRootView.findViewById(R.id.swUserRegister_EmailOrPhone);

        // The adapter's items are read back as Country in getTelephoneNumber and createUser, so it
        // must hold Country objects or those casts fail.
        DialCodeSpinnerAdapter adapter = new DialCodeSpinnerAdapter(getContext());
        mSpinnerDialCodes.setAdapter(adapter);

        Button btnCancel = (Button) mRootView.findViewById(R.id.btnUserRegister_Cancel);
        Button btnRegister = (Button) mRootView.findViewById(R.id.btnUserRegister_Register);
        Button btnViewTerms = (Button) mRootView.findViewById(R.id.btn_userregister_View_Terms);

        mBusyIndicator = (ProgressBar) mRootView.findViewById(R.id.pbUserRegister_Busy);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createUser();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes every activity of this task's affinity before MainActivity
                // starts, so Back cannot return to the registration flow.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                getActivity().finishAffinity();
                startActivity(intent);
            }
        });

        btnViewTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any app that handles ACTION_VIEW for this URI opens it; with no such app,
                // startActivity throws.
                Uri webpage = Uri.parse("https://registry.example/rules-of-auction");
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

                startActivity(intent);
            }
        });

        // Email entry is the default mode. The verification code field only appears while the phone
        // switch is on, which it stays across a view recreated from the kept root.
        mRegisterUsingEmail.setVisibility(mSwitchRegisterWithPhone.isChecked() ? View.GONE : View.VISIBLE);
        mTxtVerifyCode.setVisibility(mSwitchRegisterWithPhone.isChecked() ? View.VISIBLE : View.GONE);

        mSwitchRegisterWithPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning the switch on needs a number from getTelephoneNumber. An empty result
                // shows a toast and flips the switch back off, which runs this listener again with
                // b false and restores the email block.
                if (b) {
                    String telephone = getTelephoneNumber();
                    if (!telephone.equals("")) {
                        mRegisterUsingEmail.setVisibility(View.GONE);
                        mTxtVerifyCode.setVisibility(View.VISIBLE);

                        // Sends the code that createUser later reads from mTxtVerifyCode in phone
                        // mode.
                        SecurityService.getInstance().verifyPhoneNumber(getActivity(), telephone, false);
                    } else {
                        Toast.makeText(getActivity(), "Invalid telephone number", Toast.LENGTH_LONG).show();
                        compoundButton.setChecked(false);
                    }
                } else {
                    mRegisterUsingEmail.setVisibility(View.VISIBLE);
                    mTxtVerifyCode.setVisibility(View.GONE);
                }
            }
        });

        mSecurityListener = new ISecurityServiceListener() {
            @Override
            public void OnUserCreated() {
                // The current Firebase user at this point is the account just created, and its uid
                // becomes the profile id before UpdateUserRecord saves it. The busy indicator is
                // not hidden here, because the fragment is replaced next.
                mNewUser.id = FirebaseAuth.getInstance().getCurrentUser().getUid();
                SecurityService.getInstance().UpdateUserRecord(mNewUser);
                UserRegisterSuccessFragment fragment = new UserRegisterSuccessFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.placeholderRegister, fragment)
                        .addToBackStack(fragment.toString())
                        .commit();
            }

            @Override
            public void OnUserCreateFailed(String error) {
                // Hides the indicator so the form can be corrected and submitted again.
                stopBusy();
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            }

            // The remaining callbacks have no role on this screen and are left empty.
            @Override
            public void OnUserSentVerification(String error) {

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

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindUI();
    }

    // Added on every start and removed again in onStop, so results that arrive while the fragment
    // is stopped reach no handler here.
    @Override
    public void onStart() {
        super.onStart();
        SecurityService.getInstance().addSecurityServiceListener(mSecurityListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        SecurityService.getInstance().removeSecurityServiceListener(mSecurityListener);
    }
    /**
     * Shown just before each sign-up call; only OnUserCreateFailed hides it again.
     */
    private void showBusy() {
        mBusyIndicator.setVisibility(View.VISIBLE);
    }
    private void stopBusy() {
        mBusyIndicator.setVisibility(View.GONE);
    }
    /**
     * Runs on every view creation. Because the root view is reused, this resets the form, but the
     * verification code field is left as it was.
     */
    private void bindUI() {
        mTxtEmail.setText("");
        mTxtCellPhone.setText("");
        mTxtName.setText("");
        mTxtLastName.setText("");
        mTxtPassword.setText("");
        mTxtPasswordConfirm.setText("");
    }

    /**
     * Returns "" when no dial code is selected or Data.isCellValid rejects the cell; otherwise it
     * returns the Telephone's complete number. Example: "0821234567" loses its leading zero to
     * become "821234567" before the check, while "0" is kept as "0" because its length is not over
     * 1.
     */
    private String getTelephoneNumber() {
        String cell = mTxtCellPhone.getText().toString();
        if (cell.length() > 1 && cell.substring(0,1).equals("0")) {
            //strip the first zero off the cell
            cell = cell.substring(1);
        }

        if (mSpinnerDialCodes.getSelectedItem() != null) {
            String dialCode = ((Country) mSpinnerDialCodes.getSelectedItem()).getDiallingCode();
            if (Data.isCellValid(cell)) {
                return new Telephone(dialCode, cell).getCompleteNumber2();
            } else {
                return "";
            }
        }
        return "";
    }
    /**
     * The checks run in this order: email, cell, dial code, first name, then password or code. The
     * first failure shows its toast and stops, so only one message appears per tap. Last name is
     * never required.
     */
    private void createUser() {
        String emailAddress = mTxtEmail.getText().toString();
        String firstName = mTxtName.getText().toString();
        String lastName = mTxtLastName.getText().toString();
        String password = mTxtPassword.getText().toString();
        String passwordConfirm = mTxtPasswordConfirm.getText().toString();
        String cell = mTxtCellPhone.getText().toString();
        // Stays "" when the spinner has no selection, which the dial-code check below catches.
        String dialCode = "";

        if (mSpinnerDialCodes.getSelectedItem() != null) {
            dialCode = ((Country) mSpinnerDialCodes.getSelectedItem()).getDiallingCode();
        }

        // The same leading-zero rule as getTelephoneNumber; the two must stay in step or the
        // verified number and the saved Telephone will differ.
        if (cell.length() > 1 && cell.substring(0,1).equals("0")) {
            //strip the first zero off the cell
            cell = cell.substring(1);
        }

        if (!emailAddress.isEmpty()) {

            if (Data.isCellValid(cell)) {

                if (!dialCode.equals("")) {
                    if (!firstName.isEmpty()) {
                        User newUser = new User();
                        newUser.Email = emailAddress;
                        newUser.FirstName = firstName;
                        newUser.LastName = lastName;

                        newUser.Telephone = new Telephone(dialCode, cell);
                        mNewUser = newUser;

                        // Switch off means password mode. The verification code field is ignored
                        // here, and in phone mode the password fields are ignored.
                        if (!mSwitchRegisterWithPhone.isChecked()) {
                            if (!password.isEmpty()) {
                                if (password.equals(passwordConfirm)) {
                                    showBusy();
                                    // The busy indicator goes up before the call because the
                                    // result arrives later through mSecurityListener.
                                    SecurityService.getInstance().SignIn(getActivity(), emailAddress, password, true);
                                } else {
                                    Toast.makeText(getActivity(), "Passwords don't match", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), "Password is required", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Register using the phone code.
                            String verify = mTxtVerifyCode.getText().toString();
                            if (!verify.isEmpty()) {
                                showBusy();
                                // Uses the code sent when the switch was turned on; the email and
                                // password typed are only kept in mNewUser.
                                SecurityService.getInstance().signInWithPhoneCode(getActivity(), verify);
                            } else {
                                Toast.makeText(getActivity(), "Invalid code.", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "Name is required", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Dialing code is required", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), "Cell is required, or its format is invalid.", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "Email is required", Toast.LENGTH_LONG).show();
        }
    }
}
