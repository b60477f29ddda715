/*
 * Lets the signed-in user edit profile fields, turn email and phone on or off as login methods,
 * and photograph and upload an identity document. bindUI copies SecurityService's logged-in User
 * into the form. save validates the form, writes it back into that same User object and calls
 * UpdateUserRecord. Most actions call save first and go ahead only when it returns true. A
 * security listener, added in onStart and removed in onStop and onDetach, rebinds the form on
 * updates and runs the phone code dialog. The camera writes to getCameraFile, and onActivityResult
 * reads that file back, compresses it, uploads it to Firebase Storage and records the download
 * URL.
 */
package layout.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import cysarel.com.sgbauction.AppConstants;
import cysarel.com.sgbauction.Data;
import cysarel.com.sgbauction.PermissionUtils;
import cysarel.com.sgbauction.R;
import cysarel.com.sgbauction.interfaces.IGenericCallback;
import cysarel.com.sgbauction.model.Country;
import cysarel.com.sgbauction.model.Telephone;
import cysarel.com.sgbauction.model.User;
import cysarel.com.sgbauction.security.ISecurityServiceListener;
import cysarel.com.sgbauction.security.LoginEvent;
import cysarel.com.sgbauction.security.SecurityService;
import cysarel.com.sgbauction.ui.BasicSpinnerAdapter;
import cysarel.com.sgbauction.ui.DialCodeSpinnerAdapter;
import cysarel.com.sgbauction.ui.UserActivity;
import cysarel.com.sgbauction.uihelpers.UIDialogHelper;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserDetailsFragment extends Fragment {

    /**
     * onActivityResult matches CAMERA_IMAGE_REQUEST, and CAMERA_PERMISSIONS_REQUEST is passed to
     * PermissionUtils. FILE_NAME is fixed, so each capture overwrites the previous photo in the
     * same folder.
     */
    public static final int CAMERA_PERMISSIONS_REQUEST = 2;
    public static final int CAMERA_IMAGE_REQUEST = 3;
    public static final String FILE_NAME = "temp.jpg";

    private static final String SCREEN_NAME = "USER_PROFILE";

    private OnUserDetailsMenuListener mListener;
    private View mRootView;
    /**
     * Set only by bindUI when a user exists. uploadImage uses it both as the storage path segment
     * and as the owner of the document record.
     */
    private String mLoggedInUserId;
    private BasicSpinnerAdapter mCountrySpinnerAdapter;
    private BasicSpinnerAdapter mBusinessTypeSpinnerAdapter;
    private SimpleDateFormat mDateFormat;
    private ProgressBar mProgressBar;
    /**
     * Created in onCreateView, added to SecurityService in onStart and removed in onStop and
     * onDetach, so it only hears events while the fragment is started.
     */
    private ISecurityServiceListener mSecurityListener;
    private FirebaseAnalytics mFirebaseAnalytics;

    private Switch mUseEmailLogin, mUsePhoneLogin;
    private TextInputEditText mTxtEmail, mTxtCellPhone, mTxtKnownAs,
            mTxtCompanyName, mTxtVatNumber,
            mTxtAddressLine1, mTxtAddressLine2, mTxtCity, mTxtRegion,
            mTxtName, mTxtLastName;
    private Spinner mSpinnerCountry, mSpinnerBusinessType, mSpinnerDialCodes;
    private EditText mTxtUserDocumentUpload;
    private LinearLayout mDocumentButtonsLayout;
    private Button mBtnUploadDocument;


    public UserDetailsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the Save menu item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // Tags the analytics session with this screen's name each time the view is created.
        mFirebaseAnalytics.setCurrentScreen(this.getActivity(), SCREEN_NAME, null);

        // Only a UserActivity host has a toolbar title setter; other hosts keep their own title.
        if  (getActivity() instanceof UserActivity) {
            ((UserActivity) getActivity()).setToolbarTitle("Edit Profile");
        }

        mDateFormat = new SimpleDateFormat(AppConstants.LONG_DATE_FORMAT);

        // The root view is kept across view recreations and inflated only once. Later calls reuse
        // it but still look up views and build new adapters. With no parent passed, layout params
        // from the container are not applied to the root.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_user_details, null);
        }

        mUseEmailLogin = mRootView.findViewById(R.id.swUserDetails_UserEmail);
        mUsePhoneLogin = mRootView.findViewById(R.id.swUserDetails_UserPhone);

        mTxtEmail = mRootView.findViewById(R.id.txtUserDetails_Email);
        mTxtName = mRootView.findViewById(R.id.txtUserDetails_Name);
        mTxtLastName = mRootView.findViewById(R.id.txtUserDetails_LastName);
        mTxtCellPhone = mRootView.findViewById(R.id.txtUserDetails_Cell);
        mSpinnerDialCodes = mRootView.findViewById(R.id.spUserDetails_DialCodes);
        mTxtCompanyName = mRootView.findViewById(R.id.txtUserDetails_CompanyName);
        mTxtKnownAs = mRootView.findViewById(R.id.txtUserDetails_KnownAs);
        mTxtVatNumber = mRootView.findViewById(R.id.txtUserDetails_VatNumber);
        mTxtAddressLine1 = mRootView.findViewById(R.id.txtUserDetails_AddressLine1);
        mTxtAddressLine2 = mRootView.findViewById(R.id.txtUserDetails_AddressLine2);
        mTxtCity = mRootView.findViewById(R.id.txtUserDetails_City);
        mTxtRegion = mRootView.findViewById(R.id.txtUserDetails_Region);

        mSpinnerBusinessType = mRootView.findViewById(R.id.spUserDetails_BusinessType);
        // bindUI later picks the user's stored business type by looking it up in this adapter with
        // getPosition.
        mBusinessTypeSpinnerAdapter = new BasicSpinnerAdapter(getContext(), R.layout.spinner_item, Data.getBusinessTypes());
        mBusinessTypeSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
        mSpinnerBusinessType.setAdapter(mBusinessTypeSpinnerAdapter);

        mSpinnerCountry = mRootView.findViewById(R.id.spUserDetails_Country);
        // save reads the country selection back with a String cast, and bindUI selects it with
        // getPosition on the user's Country value.
        mCountrySpinnerAdapter = new BasicSpinnerAdapter(getContext(), R.layout.spinner_item, Data.getDialCodeCountries());
        mCountrySpinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
        mSpinnerCountry.setAdapter(mCountrySpinnerAdapter);

        mTxtUserDocumentUpload = mRootView.findViewById(R.id.txtUserDetails_IdDoc);
        mProgressBar = mRootView.findViewById(R.id.pbUserDetails_Progress);

        // The items are Country objects, because save casts the selection to Country. bindUI picks
        // the position by index in Data.dialCodes, so this adapter's order has to line up with
        // that list.
        DialCodeSpinnerAdapter adapter = new DialCodeSpinnerAdapter(getContext());
        mSpinnerDialCodes.setAdapter(adapter);

        mDocumentButtonsLayout = mRootView.findViewById(R.id.layoutUserDetails_DocumentButtons);
        mBtnUploadDocument = mRootView.findViewById(R.id.btnUserDetails_UploadId);
        // Logs an analytics event with the user's id, then saves the form. The camera opens only
        // when validation passes, so an invalid form blocks the upload.
        mBtnUploadDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // firebase Analytics
                Bundle bundle = new Bundle();
                bundle.putString("event_name", "UploadId");
                bundle.putString("event_value", SecurityService.getInstance().mLoggedInUser.id);
                mFirebaseAnalytics.logEvent("SGB_EVENT", bundle);

                if (save()) {
                    startCamera();
                }
            }
        });

        Button btnViewDocument = mRootView.findViewById(R.id.btnUserDetails_ViewDocument);
        btnViewDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User loggedInUser = SecurityService.getInstance().mLoggedInUser;
                // Acts only when a user exists and has a non-empty identity document URL. Showing
                // the image is left to the host listener, and nothing happens if there is none.
                if (loggedInUser != null && !loggedInUser.getDocumentUrlOfType(AppConstants.USER_DOCUMENT_TYPE_IDENTITY).equals("")) {
                    String url = loggedInUser.getDocumentUrlOfType(AppConstants.USER_DOCUMENT_TYPE_IDENTITY);
                    if (mListener != null) mListener.onViewDocumentImage(url);
                }
            }
        });

        ImageButton btnDeleteDocument = mRootView.findViewById(R.id.btnUserDetails_DeleteDocument);
        btnDeleteDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User loggedInUser = SecurityService.getInstance().mLoggedInUser;
                if (loggedInUser == null) return;

                // The form is saved first. The document is deleted only if validation passes;
                // otherwise save has already shown its error toast.
                if (save()) {
                    SecurityService.getInstance().DeleteUserDocument(loggedInUser, AppConstants.USER_DOCUMENT_TYPE_IDENTITY);
                }
            }
        });

        // The touch is consumed by returning true, so the switch never toggles itself. Its checked
        // state changes only through bindUI, which reads provider use from SecurityService. On
        // ACTION_DOWN, isChecked still shows the current state: unchecked means link the phone,
        // checked means unlink it.
        mUsePhoneLogin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    if (save()) {
                        if (!mUsePhoneLogin.isChecked()) {
                            // Linking starts phone verification with the saved number. When the
                            // code arrives, OnPhoneCodeSent in the listener asks for it and
                            // finishes the link with linkEmailUserToCell.
                            if (SecurityService.getInstance().mLoggedInUser.hasValidTelephoneNumber()) {
                                SecurityService.getInstance().verifyPhoneNumber(getActivity(), SecurityService.getInstance().mLoggedInUser.Telephone.getCompleteNumber2(), true);
                            } else {
                                Toast.makeText(getContext(), "Invalid phone number.", Toast.LENGTH_LONG).show();
                                bindUI();
                                mProgressBar.setVisibility(View.GONE);
                            }
                        } else {
                            // check we have more than one method
                            if (SecurityService.getInstance().getProviderCount() > 1) {
                                SecurityService.getInstance().removeLoginMethod("phone", new IGenericCallback() {
                                    @Override
                                    public void allDone(Object result) {
                                        // The callback is asynchronous. If the fragment has
                                        // detached by then, getContext is null and the UI work is
                                        // skipped.
                                        if (getContext() == null) return;
                                        // A null result means success; any other value is the
                                        // error, shown through its toString.
                                        if (result == null) {
                                            Toast.makeText(getContext(), "Phone number removed from login.", Toast.LENGTH_LONG).show();
                                        } else {
                                            String msg = String.format("Linking failed: %s", result.toString());
                                            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                                        }
                                        bindUI();
                                        mProgressBar.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                Toast.makeText(getContext(), "You need at least one login method.", Toast.LENGTH_LONG).show();
                                bindUI();
                                mProgressBar.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        // Validation failed. bindUI reloads the stored user values, which replaces
                        // the unsaved edits, and the progress bar shown on touch is hidden again.
                        bindUI();
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });

        // Uses the same consume-the-touch pattern as the phone switch, with the "password"
        // provider standing for email login.
        mUseEmailLogin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    mProgressBar.setVisibility(View.VISIBLE);

                    if (save()) {
                        if (!mUseEmailLogin.isChecked()) {
                            // linking, so capture a password

                            mProgressBar.setVisibility(View.GONE);
                            UIDialogHelper.showCaptureDialog(getActivity(), "Email login", "Please capture a password for that email address.", "OK", "CANCEL", new UIDialogHelper.OnCaptureDialogClickListener() {
                                @Override
                                public void onClick(String result) {
                                    if (result != null && !result.equals("")) {
                                        mProgressBar.setVisibility(View.VISIBLE);
                                        // Links the email that save has just written into
                                        // mLoggedInUser.Email, using the captured password.
                                        SecurityService.getInstance().linkCellUserToEmail(SecurityService.getInstance().mLoggedInUser.Email, result, new IGenericCallback() {
                                            @Override
                                            public void allDone(Object result) {
                                                if (getContext() == null) return;
                                                if (result == null) {
                                                    Toast.makeText(getContext(), "Email linked, you can now use it to login.", Toast.LENGTH_LONG).show();
                                                } else {
                                                    String msg = String.format("Linking failed: %s", result.toString());
                                                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                                                }
                                                bindUI();
                                                mProgressBar.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                // Cancelling rebinds the form so the switch shows the real
                                // provider state.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    bindUI();
                                }
                            });
                        } else {
                            // Same rule as for the phone: email login can be removed only while
                            // another provider remains.
                            if (SecurityService.getInstance().getProviderCount() > 1) {
                                // unlinking
                                SecurityService.getInstance().removeLoginMethod("password", new IGenericCallback() {
                                    @Override
                                    public void allDone(Object result) {
                                        if (getContext() == null) return;
                                        if (result == null) {
                                            Toast.makeText(getContext(), "Email removed from login.", Toast.LENGTH_LONG).show();
                                        } else {
                                            String msg = String.format("Linking failed: %s", result.toString());
                                            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                                        }
                                        bindUI();
                                        mProgressBar.setVisibility(View.GONE);
                                    }
                                });

                            } else {
                                Toast.makeText(getContext(), "You need at least one login method.", Toast.LENGTH_LONG).show();
                                bindUI();
                                mProgressBar.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        bindUI();
                        mProgressBar.setVisibility(View.GONE);
                    }


                }
                return true;
            }
        });


        // Only four callbacks act: OnLoginFailed, OnUserUpdated, OnPhoneCodeSent and
        // OnUserSentVerification. The others are empty.
        mSecurityListener = new ISecurityServiceListener() {
            @Override
            public void OnUserCreated() {

            }

            @Override
            public void OnUserNotFound() {

            }

            @Override
            public void OnLoginSuccess() {

            }

            @Override
            public void OnLoginFailed(String error) {
                // Shows the login error text from SecurityService as it was received.
                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void OnSignout() {

            }

            @Override
            public void OnUserCreateFailed(String error) {

            }

            @Override
            public void OnUserUpdated() {
                // Rebinds after UpdateUserRecord or a document change, so the form and the
                // document buttons show the stored record.
                bindUI();
            }

            @Override
            public void OnLoginChanged(LoginEvent event) {

            }

            @Override
            public void OnPasswordResetSent(boolean result) {

            }

            @Override
            public void OnPhoneCodeSent() {

                // Hides the progress bar started by the phone switch touch. Cancelling or entering
                // a blank code does nothing further and does not rebind the form.
                mProgressBar.setVisibility(View.GONE);
                UIDialogHelper.showCaptureDialog(getActivity(), "Capture the code sent to you", "Code", "OK", "CANCEL", new UIDialogHelper.OnCaptureDialogClickListener() {
                    @Override
                    public void onClick(String result) {
                        if (result != null && !result.equals("")) {
                            // The entered verification code finishes linking the phone provider.
                            // Success or failure is shown as a toast, then the form is rebound so
                            // the phone switch reflects the result.
                            SecurityService.getInstance().linkEmailUserToCell(result, new IGenericCallback() {
                                @Override
                                public void allDone(Object param) {
                                    if (getContext() == null) return;
                                    if (param == null) {
                                        Toast.makeText(getContext(), "Phone number linked, you can now use it to login.", Toast.LENGTH_LONG).show();
                                    } else {
                                        String msg = String.format("Linking failed: %s", param.toString());
                                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                                    }
                                    bindUI();
                                }
                            });
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }

            @Override
            public void OnUserSentVerification(String message) {
                // Shows the error message when one is given, else a generic message.
                mProgressBar.setVisibility(View.GONE);
                if (message != null && !message.equals("")) {
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "Verification sent.", Toast.LENGTH_LONG).show();
                }
            }


        };

        return mRootView;
    }

    // Implemented by the host activity to show an uploaded document image
    public interface OnUserDetailsMenuListener {
        void onViewDocumentImage(String url);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mListener is set only when the host implements the interface. Otherwise it stays null
        // and the view-document button does nothing.
        if (context instanceof OnUserDetailsMenuListener) {
            mListener = (UserDetailsFragment.OnUserDetailsMenuListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removed again in case the fragment detaches without passing through onStop.
        SecurityService.getInstance().removeSecurityServiceListener(mSecurityListener);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // the camera wrote the photo to the camera file
        if (requestCode == CAMERA_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {

            // Reads back the same file that startCamera gave the camera, so both places must keep
            // going through getCameraFile. The image is always stored as the identity document.
            uploadImage(Uri.fromFile(getCameraFile()), AppConstants.USER_DOCUMENT_TYPE_IDENTITY, AppConstants.USER_DOCUMENT_DEFAULT_NAME_IDENTITY);

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // menu_user_edit supplies miUserDetails_Save, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_user_edit, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.miUserDetails_Save) {
            // Goes back only after a valid save. If save fails, the user stays on the form with
            // save's toast.
            if (save()) {
                // go back
                getActivity().onBackPressed();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The form is refreshed from the user record on every start. The listener is added here and
     * removed in onStop, so events between onStop and the next onStart are not received.
     */
    @Override
    public void onStart() {
        super.onStart();

        bindUI();

        SecurityService.getInstance().addSecurityServiceListener(mSecurityListener);
    }

    @Override
    public void onStop() {
        SecurityService.getInstance().removeSecurityServiceListener(mSecurityListener);

        super.onStop();
    }

    /**
     * Copies mLoggedInUser into every field and switch. It runs on start, after each link or
     * unlink outcome, on OnUserUpdated and after failed validation. With no user it only shows a
     * toast.
     */
    private void bindUI() {

        User loggedInUser = SecurityService.getInstance().mLoggedInUser;

        if (loggedInUser != null) {
            mLoggedInUserId = loggedInUser.id;
            // email and cell number are locked while they are used as login methods

            mUseEmailLogin.setChecked(SecurityService.getInstance().getIsProviderUsed("password"));
            mUsePhoneLogin.setChecked(SecurityService.getInstance().getIsProviderUsed("phone"));

            mTxtEmail.setText(loggedInUser.Email);

            if (SecurityService.getInstance().getIsProviderUsed("password")) {
                mTxtEmail.setEnabled(false);
            } else {
                mTxtEmail.setEnabled(true);
            }

            if (loggedInUser.Telephone != null) {
                mTxtCellPhone.setText(loggedInUser.Telephone.getPhoneNumber());
                // Scans all of Data.dialCodes, and the last matching code wins. If nothing
                // matches, position stays 0. For example, if matches sit at index 3 and 7, index 7
                // is selected.
                int position = 0;
                int count = 0;
                for (Country country : Data.dialCodes) {
                    if (loggedInUser.Telephone.getDialingCode().equals(country.getDiallingCode())) {
                        position = count;
                    }
                    count++;
                }
                // When the user has no Telephone, the dial code spinner and cell field are left as
                // they were.
                mSpinnerDialCodes.setSelection(position);
            }

            if (SecurityService.getInstance().getIsProviderUsed("phone")) {
                mTxtCellPhone.setEnabled(false);
                mSpinnerDialCodes.setEnabled(false);
            } else {
                mTxtCellPhone.setEnabled(true);
                mSpinnerDialCodes.setEnabled(true);
            }

            mTxtName.setText(loggedInUser.FirstName);
            mTxtLastName.setText(loggedInUser.LastName);
            mTxtCompanyName.setText(loggedInUser.CompanyName);
            mTxtKnownAs.setText(loggedInUser.KnownAs);
            mTxtVatNumber.setText(loggedInUser.VatNumber);
            mTxtAddressLine1.setText(loggedInUser.AddressLine1);
            mTxtAddressLine2.setText(loggedInUser.AddressLine2);
            mTxtCity.setText(loggedInUser.City);
            mTxtRegion.setText(loggedInUser.Region);

            // getPosition returns -1 when the stored value is not among the adapter's items, and
            // the spinner then keeps its current selection.
            int position = mCountrySpinnerAdapter.getPosition(loggedInUser.Country);
            if (position > -1) mSpinnerCountry.setSelection(position);

            position = mBusinessTypeSpinnerAdapter.getPosition(loggedInUser.BusinessType);
            if (position > -1) mSpinnerBusinessType.setSelection(position);

            // An empty identity URL means no document, so only the upload button shows. Otherwise
            // the upload date and the view and delete buttons show.
            if (loggedInUser.getDocumentUrlOfType(AppConstants.USER_DOCUMENT_TYPE_IDENTITY).equals("")) {
                mDocumentButtonsLayout.setVisibility(View.GONE);
                mBtnUploadDocument.setVisibility(View.VISIBLE);
                mTxtUserDocumentUpload.setText("");
            } else {
                // A document without a parseable upload date shows "(no date)" instead of a
                // formatted date.
                Date date = loggedInUser.getDocumentOfType(AppConstants.USER_DOCUMENT_TYPE_IDENTITY).getUploadedDateAsDate();
                if (date != null) {
                    mTxtUserDocumentUpload.setText("Uploaded: " + mDateFormat.format(date));
                } else {
                    mTxtUserDocumentUpload.setText("Uploaded: (no date)");
                }
                mDocumentButtonsLayout.setVisibility(View.VISIBLE);
                mBtnUploadDocument.setVisibility(View.GONE);
            }

        } else {
            Toast.makeText(getContext(), "User not found.", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Checks, in order, email, dial code, cell format and first name. The first failure shows a
     * toast and returns false without touching the user. On success it changes the shared
     * mLoggedInUser in place, so other readers see the new values at once, then asks
     * SecurityService to update the record.
     */
    private boolean save() {

        String email = mTxtEmail.getText().toString();
        String name = mTxtName.getText().toString();
        String lastName = mTxtLastName.getText().toString();
        String number = mTxtCellPhone.getText().toString();
        // The dial code spinner holds Country items, and only the dialling code string is kept.
        String dialCode = ((Country)mSpinnerDialCodes.getSelectedItem()).getDiallingCode();

        // Removes one leading zero when there is more than one character. For example,
        // "0821234567" becomes "821234567", while a lone "0" is kept and then judged by
        // isCellValid.
        if (number.length() > 1 && number.substring(0,1).equals("0")) number = number.substring(1);

        if (email.isEmpty()) {
            Toast.makeText(getContext(), "Email is required", Toast.LENGTH_LONG).show();
            return false;
        }

        if (dialCode == null || dialCode.equals("")) {
            Toast.makeText(getContext(), "Please select a dialing code.", Toast.LENGTH_LONG).show();
            return false;
        }

        if (!Data.isCellValid(number)) {
            Toast.makeText(getContext(), "Cell is required or in an invalid format.", Toast.LENGTH_LONG).show();
            return false;
        }

        if (name.isEmpty()) {
            Toast.makeText(getContext(), "Name is required", Toast.LENGTH_LONG).show();
            return false;
        }

        User user = SecurityService.getInstance().mLoggedInUser;
        user.FirstName = name;
        user.LastName = lastName;
        user.Email = email;
        // A new Telephone is built from the selected dial code and the trimmed number. This is
        // what hasValidTelephoneNumber and verifyPhoneNumber later read.
        user.Telephone = new Telephone(dialCode, number);
        user.CompanyName = mTxtCompanyName.getText().toString();
        user.KnownAs = mTxtKnownAs.getText().toString();
        user.VatNumber = mTxtVatNumber.getText().toString();
        user.AddressLine1 = mTxtAddressLine1.getText().toString();
        user.AddressLine2 = mTxtAddressLine2.getText().toString();
        user.City = mTxtCity.getText().toString();
        user.Region = mTxtRegion.getText().toString();
        // These String casts depend on the two BasicSpinnerAdapters holding String items.
        user.Country = (String)mSpinnerCountry.getSelectedItem();
        user.BusinessType = (String)mSpinnerBusinessType.getSelectedItem();

        SecurityService.getInstance().UpdateUserRecord(user);

        return true;
    }

    /**
     * Closes the host activity without calling save, so any edits are lost.
     */
    private void cancel() {
        // do not save, just go back
        getActivity().finish();
    }

    public void startCamera() {
        // The camera opens only when PermissionUtils.requestPermission returns true for storage
        // read and camera access.
        if (PermissionUtils.requestPermission(this.getActivity(), CAMERA_PERMISSIONS_REQUEST, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app gets a content URI from the FileProvider; a file URI may not leave the app.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", getCameraFile()));
            startActivityForResult(intent, CAMERA_IMAGE_REQUEST);
        }
    }

    public File getCameraFile() {
        // The app's own external Pictures folder. Each call returns the same path, so capture and
        // upload agree on the file.
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(dir, FILE_NAME);
    }


    /**
     * Decodes the image, compresses it to JPEG at quality 70 in memory, and uploads the bytes to
     * users/<mLoggedInUserId>/<type>/<nameInServer>. It then asks for the download URL and records
     * it on the user. The continuation rethrows an upload failure, so the completion listener sees
     * it as a failed task instead of asking for a URL.
     */
    public void uploadImage(final Uri uri, final String type, final String nameInServer) {
        if(uri != null){
            try {
                Bitmap bm = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
                final StorageReference imagesRef = FirebaseStorage.getInstance().getReference().child("users/" + mLoggedInUserId + "/" + type + "/" + nameInServer);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                byte[] fileInBytes = baos.toByteArray();

                mProgressBar.setVisibility(View.VISIBLE);
                imagesRef.putBytes(fileInBytes).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                        if (!task.isSuccessful()) {
                            throw task.getException();
                        }
                        // Continue with the task to get the download URL
                        return imagesRef.getDownloadUrl();
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(@NonNull Task<Uri> task) {
                        // Hidden on both success and failure. The record is then stored under the
                        // identity document type, and the resulting update reaches the form
                        // through OnUserUpdated.
                        mProgressBar.setVisibility(View.GONE);
                        if (task.isSuccessful()) {
                            Uri downloadUri = task.getResult();
                            SecurityService.getInstance().UpdateUserDocument(mLoggedInUserId, AppConstants.USER_DOCUMENT_TYPE_IDENTITY, downloadUri);

                        } else if (getContext() != null) {
                            // Handle failures
                            Toast.makeText(getContext(), task.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });

            } catch (IOException ioe) {
                // getBitmap throws IOException when the file cannot be read, for example when
                // nothing was written. The message is shown and no upload starts.
                Toast.makeText(getContext(), ioe.getMessage(), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                // Any other failure while preparing the upload is shown the same way, and no
                // upload starts.
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            // A null URI skips the upload entirely.
            Toast.makeText(getContext(), "Image picker gave us a null image.", Toast.LENGTH_LONG).show();
        }

    }

}
