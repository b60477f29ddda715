/*
 * Wraps Firebase Authentication and Realtime Database for the auction app, with a shared instance
 * from getInstance. It signs users in by email and password or by SMS code, creates accounts,
 * links and unlinks login providers, and writes profile, document, verification, token and
 * auction-registration records under users/<uid>. Results reach the UI mostly through registered
 * ISecurityServiceListener callbacks and partly through IGenericCallback. An auth-state listener
 * set up in the constructor keeps a value listener on the signed-in user's node, so mLoggedInUser
 * is rebuilt and OnUserUpdated fires after each change there. Phone flows need verifyPhoneNumber
 * to store a verification id before signInWithPhoneCode or linkEmailUserToCell can use it.
 */
package cysarel.com.sgbauction.security;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import cysarel.com.sgbauction.AppConstants;
import cysarel.com.sgbauction.interfaces.IGenericCallback;
import cysarel.com.sgbauction.model.User;
import cysarel.com.sgbauction.model.Verification;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SecurityService {

    //region Singleton
    private static final SecurityService service = new SecurityService();

    /**
     * Returns the instance created eagerly when the class loads, so the constructor's Firebase
     * setup runs the first time the class is used.
     */
    public static SecurityService getInstance() {
        return service;
    }
    //endregion

    //region Constants
    public static final String USER_TYPE_BROWSING = "browsing";
    public static final String USER_TYPE_REGISTERED = "registered";
    public static final String USER_TYPE_BIDDER = "active_bidder";
    //endregion

    //region Variables
    private List<ISecurityServiceListener> mListeners = new ArrayList<>();
    /**
     * Registered on mAuth in the constructor and removed in finalize; it decides which user node
     * createUserRef watches after each sign-in or sign-out.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;
    private FirebaseAuth mAuth;
    /**
     * Database node users/<uid> currently watched, or null when no user is signed in; it is
     * replaced each time createUserRef runs.
     */
    private DatabaseReference mUserReference;
    /**
     * Kept so that it can be detached from mUserReference before a new reference is made.
     */
    private ValueEventListener mUserListener;
    /**
     * Id saved by onCodeSent and paired with the typed SMS code by signInWithPhoneCode and
     * linkEmailUserToCell; it stays null until verifyPhoneNumber has had a code sent.
     */
    private String mPhoneVerificationId;
    //endregion

    //region Properties
    public User mLoggedInUser;
    //endregion

    //region Constructor
    public SecurityService() {

        // Subscribes this device to the general messaging topic; the outcome is only logged and
        // does not block anything below.
        subscribeToTopic();

        // Firebase calls this once after registration and whenever the signed-in user changes;
        // with a user it watches users/<uid>, without one it passes an empty id to clear the
        // watch, then tells listeners.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    createUserRef(user.getUid());
                    onLoginChanged(true);
                } else {
                    createUserRef("");
                    onLoginChanged(false);
                }
            }
        };

        mAuth = FirebaseAuth.getInstance();
        // Registered last, after mAuthListener exists, so the first callback finds the listener
        // built.
        mAuth.addAuthStateListener(mAuthListener);

    }
    //endregion

    //region Listeners
    public synchronized void addSecurityServiceListener(ISecurityServiceListener Listener) {
        // Duplicates are not checked, so adding the same listener twice makes it receive every
        // event twice.
        mListeners.add(Listener);
    }
    public synchronized void removeSecurityServiceListener(ISecurityServiceListener Listener) {
        // Removes one occurrence; removing a listener that was never added does nothing.
        mListeners.remove(Listener);
    }

    /**
     * Every on* dispatcher below works this way: it holds the instance lock, the same lock the add
     * and remove methods take, so another thread cannot change the list mid-iteration, and it
     * calls listeners in registration order on the calling thread.
     */
    private void onLoginChanged(boolean IsLoggedin) {
        synchronized (this) {
            // One event object is shared by every listener in this round.
            LoginEvent e = new LoginEvent(this, IsLoggedin);
            Iterator<ISecurityServiceListener> listeners = mListeners.iterator();
            while (listeners.hasNext()) {
                listeners.next().OnLoginChanged(e);
            }
        }
    }

    private void onLoginSuccess() {
        synchronized (this) {
            Iterator<ISecurityServiceListener> listeners = mListeners.iterator();
            while (listeners.hasNext()) {
                listeners.next().OnLoginSuccess();
            }
        }
    }

    private void onLoginFailed(String ErrorMessage) {
        synchronized (this) {
            Iterator<ISecurityServiceListener> listeners = mListeners.iterator();
            while (listeners.hasNext()) {
                listeners.next().OnLoginFailed(ErrorMessage);
            }
        }
    }

    private void onUserNotFound() {
        synchronized (this) {
            Iterator<ISecurityServiceListener> listeners = mListeners.iterator();
            while (listeners.hasNext()) {
                listeners.next().OnUserNotFound();
            }
        }
    }

    private void onSignout() {
        synchronized (this) {
            Iterator<ISecurityServiceListener> listeners = mListeners.iterator();
            while (listeners.hasNext()) {
                listeners.next().OnSignout();
            }
        }
    }

    private void onUserCreated() {
        synchronized (this) {
            Iterator<ISecurityServiceListener> listeners = mListeners.iterator();
            while (listeners.hasNext()) {
                listeners.next().OnUserCreated();
            }
        }
    }

    private void onUserCreateFailed(String ErrorMessage) {
        synchronized (this) {
            Iterator<ISecurityServiceListener> listeners = mListeners.iterator();
            while (listeners.hasNext()) {
                listeners.next().OnUserCreateFailed(ErrorMessage);
            }
        }
    }

    private void onUserUpdated() {
        synchronized (this) {
            Iterator<ISecurityServiceListener> listeners = mListeners.iterator();
            while (listeners.hasNext()) {
                listeners.next().OnUserUpdated();
            }
        }
    }

    private void onPasswordResetSent(boolean result) {
        synchronized (this) {
            Iterator<ISecurityServiceListener> listeners = mListeners.iterator();
            while (listeners.hasNext()) {
                listeners.next().OnPasswordResetSent(result);
            }
        }
    }

    /**
     * An empty message means the verification step succeeded; any other text is the error to show.
     */
    private void onUserVerificationSent(String ErrorMessage) {
        synchronized (this) {
            Iterator<ISecurityServiceListener> listeners = mListeners.iterator();
            while (listeners.hasNext()) {
                listeners.next().OnUserSentVerification(ErrorMessage);
            }
        }
    }

    private void onPhoneCodeSent() {
        synchronized (this) {
            Iterator<ISecurityServiceListener> listeners = mListeners.iterator();
            while (listeners.hasNext()) {
                listeners.next().OnPhoneCodeSent();
            }
        }
    }
    //endregion

    //region Private Methods
    @Override
    public void finalize() {
        // Undoes the constructor's registration so Firebase stops calling into this object, and
        // drops the cached profile.
        mAuth.removeAuthStateListener(mAuthListener);
        mLoggedInUser = null;

        try {
            // An error from the superclass finalizer is printed, not rethrown.
            super.finalize();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only from SignIn when the email is unknown and creation was requested; on success it
     * points the user watch at the new uid, stores the email under users/<uid>/Email, then fires
     * OnUserCreated.
     */
    private void createLogin(Activity CallingActivity, String UserName, String Password) {
        mAuth.createUserWithEmailAndPassword(UserName, Password)
                .addOnCompleteListener(CallingActivity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // The auth-state listener also reacts to the new account, so the watch
                            // may be set up twice; createUserRef detaches any earlier listener
                            // first.
                            createUserRef(mAuth.getCurrentUser().getUid());
                            FirebaseDatabase.getInstance().getReference("users/" + mAuth.getCurrentUser().getUid() + "/Email").setValue(UserName);
                            onUserCreated();
                        }
                        else {
                            // If creating the user fails, report the error to the listeners.
                            Exception e = task.getException();
                            // A failed task with no exception reports nothing, so listeners then
                            // get neither OnUserCreated nor OnUserCreateFailed.
                            if (e != null)
                                onUserCreateFailed(e.getMessage());
                        }
                    }
                });
    }

    public void sendPasswordReset(String UserName) {
        mAuth.sendPasswordResetEmail(UserName)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Listeners learn only success or failure here; the exception text is not
                        // passed on.
                        onPasswordResetSent(task.isSuccessful());
                    }
                });
    }

    /**
     * Second stage of email verification, run after the request record is written; it asks
     * Firebase to send its verification email to the given user.
     */
    private void sendVerificationEmail(FirebaseUser user) {
        user.sendEmailVerification()
            .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // Success is reported as an empty message, the same way the SMS path reports
                    // it.
                    if (task.isSuccessful()) {
                        onUserVerificationSent("");
                    } else {
                        onUserVerificationSent(task.getException().getLocalizedMessage());
                    }
                }
        });
    }

    /**
     * Only accounts with the password provider can verify by email: first a Verification record
     * with Method "email" is written, and only if that write succeeds is the email sent, so a
     * failed write surfaces as the write's own error text.
     */
    public void sendVerificationEmail() {
        if (getIsProviderUsed("password")) {
            queueVerification("email", new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        sendVerificationEmail(mAuth.getCurrentUser());
                    } else {
                        onUserVerificationSent(task.getException().getLocalizedMessage());
                    }
                }
            });
        }
        else {
            onUserVerificationSent("In order to do verification by email, you need to enable logging in via email in your profile");
        }
    }

    /**
     * Writes a Verification request with Method "mobile" and reports the write result; no SMS is
     * sent here. A missing telephone or an empty number is reported as a prompt to capture one.
     */
    public void sendVerificationSms() {
        if (mLoggedInUser.Telephone != null) {
            if (mLoggedInUser.Telephone.getCompleteNumber().equals("") || mLoggedInUser.Telephone.getCompleteNumber() == null) {
                onUserVerificationSent("Please capture a cell phone number in your profile.");
            } else {
                queueVerification("mobile", new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            onUserVerificationSent("");
                        } else {
                            onUserVerificationSent(task.getException().getLocalizedMessage());
                        }
                    }
                });
            }
        }
        else {
            onUserVerificationSent("Please capture a cell phone number in your profile.");
        }
    }

    /**
     * Detaches the old value listener before dropping the reference, so the previous user's
     * updates stop arriving. Example: switching from uid A to uid B removes the listener on
     * users/A, then attaches a new one on users/B; an empty id leaves nothing watched.
     */
    private void createUserRef(String FirebaseUserId) {
        if (mUserReference != null) {
            if (mUserListener != null)
                mUserReference.removeEventListener(mUserListener);
            mUserReference = null;
        }

        // The empty id is the signed-out case passed by the auth-state listener.
        if (!FirebaseUserId.equals("")) {
            mUserListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The first load and every later change to the node rebuild the whole User
                    // from the snapshot.
                    mLoggedInUser = new User(dataSnapshot);

                    // mLoggedInUser is assigned before listeners are told, so OnUserUpdated
                    // handlers read the new profile; the device token is refreshed each time as
                    // well.
                    updateUserAppToken();
                    onUserUpdated();
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            };

            String path = "users/" + FirebaseUserId;
            // Watches the whole user node, so changes to any child, such as Verification or
            // Documents, also rebuild the profile.
            mUserReference = FirebaseDatabase.getInstance().getReference(path);
            mUserReference.addValueEventListener(mUserListener);
        }
    }

    private void subscribeToTopic() {
        FirebaseMessaging.getInstance().subscribeToTopic("SGB-General")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("ContentValues", "subscribed");
                        } else {
                            Log.d("ContentValues", "could not subscribe");
                        }
                    }
                });
    }

    /**
     * Overwrites users/<uid>/Verification with a new request holding the method, the requested
     * state and a server timestamp, replacing any earlier record; the caller's listener receives
     * the write result.
     */
    private void queueVerification(String type, OnCompleteListener completeListener) {
        Verification verificationNode = new Verification();
        verificationNode.Method = type;
        verificationNode.State = AppConstants.USER_STATE_REQUESTED;
        verificationNode.RequestDate = ServerValue.TIMESTAMP;

        // The path is built from mLoggedInUser.id, so a loaded profile is needed before calling.
        FirebaseDatabase.getInstance().getReference()
                .child("users")
                .child(mLoggedInUser.id)
                .child("Verification")
                .setValue(verificationNode)
                .addOnCompleteListener(completeListener);
    }
    //endregion

    //region Public Methods
    public void UpdateUserRecord(User User) {
        // Sets each field by its full path in one multi-path update, so only these fields change
        // and other children of the user, such as Documents or Verification, are kept.
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> updates = new HashMap<>();

        // User.Telephone must be non-null, since both phone parts are read from it.
        updates.put("users/" + User.id + "/Telephone/DialingCode", User.Telephone.getDialingCode());
        updates.put("users/" + User.id + "/Telephone/PhoneNumber", User.Telephone.getPhoneNumber());
        updates.put("users/" + User.id + "/FirstName", User.FirstName);
        updates.put("users/" + User.id + "/LastName", User.LastName);
        updates.put("users/" + User.id + "/CompanyName", User.CompanyName);
        updates.put("users/" + User.id + "/Email", User.Email);
        updates.put("users/" + User.id + "/KnownAs", User.KnownAs);
        updates.put("users/" + User.id + "/VatNumber", User.VatNumber);
        updates.put("users/" + User.id + "/AddressLine1", User.AddressLine1);
        updates.put("users/" + User.id + "/AddressLine2", User.AddressLine2);
        updates.put("users/" + User.id + "/City", User.City);
        updates.put("users/" + User.id + "/Region", User.Region);
        updates.put("users/" + User.id + "/Country", User.Country);
        updates.put("users/" + User.id + "/BusinessType", User.BusinessType);

        // The outcome is only logged; no listener or callback hears of it.
        reference.updateChildren(updates).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d("ContentValues", "UpdateUserRecord:onComplete:" + task.isSuccessful());

                    FirebaseUser user = mAuth.getCurrentUser();

                    if (user != null)
                        Log.d("ContentValues", "UpdateUserRecord:onComplete:" + user.getUid());
                }
                else {
                    Log.d("ContentValues", "UpdateUserRecord:onComplete:Fail");
                }
            }
        });
    }

    /**
     * Records a document entry under users/<userId>/Documents/<docType> with the type as title,
     * the URI as text and a server timestamp; the file itself is not uploaded here.
     */
    public void UpdateUserDocument(String userId, String docType, Uri filePath) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> updates = new HashMap<>();

        String path = "users/" + userId + "/Documents/" + docType;
        updates.put(path + "/Title", docType);
        updates.put(path + "/OriginalUrl", filePath.toString());
        // ServerValue.TIMESTAMP is replaced with the server's time when the write is applied.
        updates.put(path + "/UploadedDate", ServerValue.TIMESTAMP);

        reference.updateChildren(updates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    Log.d("ContentValues", "Document update failed: " + databaseError.getMessage());
                }
            }
        });
    }

    /**
     * Removes the database entry first and deletes the stored file only if that succeeds, so a
     * failed database write leaves both in place; nothing happens when the URL for this type is
     * empty.
     */
    public void DeleteUserDocument(final User user, final String docType) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> updates = new HashMap<>();
        final String doc = user.getDocumentUrlOfType(docType);

        if (!doc.isEmpty()) {
            String path = "users/" + user.id + "/Documents/" + docType;
            // A null value in a multi-path update deletes that node.
            updates.put(path, null);

            reference.updateChildren(updates, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError != null) {
                        Log.d("ContentValues", "Document update failed: " + databaseError.getMessage());
                    } else {
                        StorageReference document = FirebaseStorage.getInstance().getReferenceFromUrl(doc);
                        // The result of the storage delete is not checked.
                        document.delete();
                    }
                }
            });
        }
    }

    /**
     * Email and password sign-in. Success fires OnLoginSuccess while the auth-state listener sets
     * up the profile watch separately; an unknown email either creates the account when CreateUser
     * is true or fires OnUserNotFound.
     */
    public void SignIn(Activity CallingActivity, String UserName, String Password, boolean CreateUser) {
        final boolean forceCreateUser = CreateUser;
        final Activity callingActivity = CallingActivity;
        final String username = UserName;
        final String password = Password;

        mAuth.signInWithEmailAndPassword(username, password)
                .addOnCompleteListener(callingActivity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            onLoginSuccess();
                        }
                        else {
                            if (task.getException() instanceof FirebaseAuthInvalidUserException) {
                                FirebaseAuthInvalidUserException e = (FirebaseAuthInvalidUserException)task.getException();
                                // Other invalid-user codes, such as a disabled account, go to
                                // OnLoginFailed with Firebase's message.
                                if (e.getErrorCode().equals("ERROR_USER_NOT_FOUND")) {
                                    if (forceCreateUser)
                                        createLogin(callingActivity, username, password);
                                    else
                                        onUserNotFound();
                                }
                                else
                                    onLoginFailed(e.getLocalizedMessage());
                            }
                            else if (task.getException() instanceof FirebaseNetworkException) {
                                // Network failures get this fixed message instead of the Firebase
                                // text.
                                onLoginFailed("Youre internet connection appears to be offline. Please check that you are connected to the internet and that the Example Auctions App is allowed to use mobile data if you are using a cellular network.");
                            }
                            else
                                onLoginFailed(task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Second step of SMS sign-in: combines the code the user typed with the id saved by
     * onCodeSent.
     */
    public void signInWithPhoneCode(Activity callingActivity, String code) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mPhoneVerificationId, code);
        signInWithPhoneAuthCredential(callingActivity, credential);
    }

    /**
     * Shared by typed-code and auto-verified sign-in. A new account fires OnUserCreated and an
     * existing one OnLoginSuccess; if the result or its additional info is missing, the watch is
     * still set up but no listener hears of success.
     */
    private void signInWithPhoneAuthCredential(Activity callingActivity, PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(callingActivity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult() != null) {
                                // Starts the watch at once; the auth-state listener will also do
                                // so on the same uid.
                                createUserRef(task.getResult().getUser().getUid());
                                if (task.getResult().getAdditionalUserInfo() != null) {
                                    if (task.getResult().getAdditionalUserInfo().isNewUser())
                                        onUserCreated();
                                    else
                                        onLoginSuccess();
                                }
                            }

                        } else {
                            // Sign in failed, report the error to the listeners
                            Log.w("ContentValues", "signInWithCredential:failure", task.getException());

                            onLoginFailed(task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Starts SMS verification for cell. When a code is sent its id is stored and OnPhoneCodeSent
     * fires; when the device verifies on its own, the user is signed in directly unless justVerify
     * is true, in which case that credential is dropped. Every failure goes to OnLoginFailed.
     */
    public void verifyPhoneNumber(Activity callingActivity, String cell, boolean justVerify) {
        final boolean useAsLinkVerify = justVerify;
        final Activity activity = callingActivity;
        PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // This callback will be invoked in two situations:
                // 1 - Instant verification. In some cases the phone number can be instantly
                //     verified without needing to send or enter a verification code.
                // 2 - Auto-retrieval. On some devices Google Play services can automatically
                //     detect the incoming verification SMS and perform verification without
                //     user action.

                if (!useAsLinkVerify)
                    signInWithPhoneAuthCredential(activity, credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // This callback is invoked in an invalid request for verification is made,
                // for instance if the the phone number format is not valid.

                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    onLoginFailed(e.getLocalizedMessage());
                    // Invalid request
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    onLoginFailed(e.getLocalizedMessage());
                    // The SMS quota for the project has been exceeded
                } else {
                    onLoginFailed(e.getLocalizedMessage());
                }
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.

                // Save verification ID so we can use it later

                mPhoneVerificationId = verificationId;

                // Listeners then collect the code and pass it to signInWithPhoneCode or
                // linkEmailUserToCell.
                onPhoneCodeSent();
            }
        };

        // Firebase waits up to 60 seconds for auto-retrieval, and the callbacks are bound to
        // callingActivity.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                cell,         // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                callingActivity,               // Activity (for callback binding)
                mCallbacks);        // OnVerificationStateChangedCallbacks
    }

    /**
     * Adds email and password as a further login on the signed-in user, which must exist. The
     * callback gets null on success or the error text otherwise.
     */
    public void linkCellUserToEmail(String Username, String Password, final IGenericCallback callback) {
        AuthCredential credential = EmailAuthProvider.getCredential(Username, Password);

        FirebaseAuth.getInstance().getCurrentUser().linkWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Null marks success here and in the other link methods, whereas
                            // registerForAuction uses an empty string.
                            callback.allDone(null);
                        } else {
                            callback.allDone(task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Adds the phone credential to the signed-in user; mPhoneVerificationId must come from a
     * verifyPhoneNumber call whose code matches the one given.
     */
    public void linkEmailUserToCell(String code, final IGenericCallback callback) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mPhoneVerificationId, code);

        FirebaseAuth.getInstance().getCurrentUser().linkWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            callback.allDone(null);
                        } else {
                            callback.allDone(task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Unlinks the provider with this id from the signed-in user, for example "password" or
     * "phone"; the callback gets null on success.
     */
    public void removeLoginMethod(String providerId, final IGenericCallback callback) {

        FirebaseAuth.getInstance().getCurrentUser().unlink(providerId)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            callback.allDone(null);
                        } else {
                            callback.allDone(task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Fires OnSignout at once; the signOut call also triggers the auth-state listener, which
     * clears the user watch and fires OnLoginChanged(false).
     */
    public void SignOut() {
        FirebaseAuth.getInstance().signOut();
        // Cleared before listeners are told, so handlers find no profile.
        mLoggedInUser = null;
        onSignout();
    }
    //endregion

    public boolean isUserAValidBidder(String AuctionID) {
        // True only when a profile is loaded, isOptedInToAuction returns non-null for AuctionID,
        // and State equals the verified state ignoring case. Example: a user who opted in but
        // whose State is still the requested state gets false.
        boolean retVal = false;

        if (mLoggedInUser != null) {
            if (mLoggedInUser.isOptedInToAuction(AuctionID) != null) {
                if (mLoggedInUser.State.toLowerCase().equals(AppConstants.USER_STATE_VERIFIED.toLowerCase()))
                    retVal = true;
            }
        }

        return retVal;
    }

    /**
     * Marks the loaded user verified in the Verification record, with server time, and in the
     * top-level State that isUserAValidBidder reads, all in one update; failures are only logged.
     */
    public void verifyUser() {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> updates = new HashMap<>();

        updates.put("users/" + mLoggedInUser.id + "/Verification/State", AppConstants.USER_STATE_VERIFIED);
        updates.put("users/" + mLoggedInUser.id + "/Verification/DateVerified", ServerValue.TIMESTAMP);
        updates.put("users/" + mLoggedInUser.id + "/State", AppConstants.USER_STATE_VERIFIED);

        reference.updateChildren(updates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    Log.d("ContentValues", "User Verification failed: " + databaseError.getMessage());
                }
            }
        });
    }

    /**
     * Fetches this install's messaging token and stores it with type Android under
     * users/<uid>/AppToken.
     */
    private void updateUserAppToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (task.isSuccessful()) {
                    // The uid is read when the token arrives, so if the user signed out meanwhile
                    // nothing is written.
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    if (user != null) {
                        String userId = user.getUid();
                        Map<String, Object> updates = new HashMap<>();

                        updates.put("users/" + userId + "/AppToken/TokenType", "Android");
                        updates.put("users/" + userId + "/AppToken/Token", task.getResult().getToken());
                        FirebaseDatabase.getInstance().getReference().updateChildren(updates);
                    }
                }
            }
        });

    }

    /**
     * Writes both sides of the registration together: the auction's Bidders entry with bidder
     * number and server time, and the user's Auctions entry holding the bidder number.
     */
    public void registerForAuction(String auctionId, Integer bidderNumber, final IGenericCallback callback) {
        Map<String, Object> registrationNodeValue = new HashMap<>();
        registrationNodeValue.put("BidderNumber", bidderNumber);
        registrationNodeValue.put("Time", ServerValue.TIMESTAMP);

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/auction/" + auctionId + "/Bidders/" + mLoggedInUser.id, registrationNodeValue);
        childUpdates.put("/users/" + mLoggedInUser.id + "/Auctions/"+auctionId, bidderNumber);

        FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    Log.d("ContentValues", "User registration failed: " + databaseError.getMessage());
                    // Failure passes the database message, and success passes an empty string.
                    callback.allDone(databaseError.getMessage());
                }
                else
                    callback.allDone("");
            }
        });
    }

    /**
     * Checks whether any of the signed-in user's providers has this id, for example "password"; a
     * signed-in user is required.
     */
    public boolean getIsProviderUsed(String providerId) {
        boolean used = false;

        List<? extends UserInfo> providerData = FirebaseAuth.getInstance().getCurrentUser().getProviderData();
        for (UserInfo userInfo : providerData) {
            if (userInfo.getProviderId().equals(providerId)) {
                used = true;
            }
        }

        return used;
    }

    /**
     * Counts sign-in methods on the signed-in user, leaving out the "firebase" entry; for example,
     * entries firebase, password and phone give 2.
     */
    public int getProviderCount() {
        int count = 0;

        List<? extends UserInfo> providerData = FirebaseAuth.getInstance().getCurrentUser().getProviderData();
        for (UserInfo userInfo : providerData) {
            if (!userInfo.getProviderId().equals("firebase"))
                count++;
        }

        return count;
    }
}
