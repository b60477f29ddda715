// Stand-in for Firebase Auth: accounts in memory, SMS code written to the log.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    static final String TAG = "FirebaseAuthStub";
    static final SecureRandom RANDOM = new SecureRandom();
    private static final String NO_USER = "There is no user record corresponding to this identifier.";
    private static final FirebaseAuth instance = new FirebaseAuth();
    // provider id ("password", "phone") -> account (email, phone number) -> user
    final Map<String, Map<String, FirebaseUser>> accounts = Map.of("password", new HashMap<>(), "phone", new HashMap<>());
    private final List<AuthStateListener> listeners = new ArrayList<>();
    /**
     * Held only in memory, so a restart leaves no one signed in, whereas Firebase Auth restores
     * the signed-in user.
     */
    private FirebaseUser current;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    static String randomId(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        while (id.length() < length) id.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return id.toString();
    }

    public FirebaseUser getCurrentUser() {
        return current;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void post(AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    void link(FirebaseUser user, AuthCredential credential, String account) throws FirebaseAuthException {
        Map<String, FirebaseUser> users = accounts.get(credential.provider);
        if (users.containsKey(account)) {
            if (credential instanceof PhoneAuthCredential) throw new FirebaseAuthException("ERROR_CREDENTIAL_ALREADY_IN_USE", "This credential is already associated with a different user account.");
            throw new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        }
        users.put(account, user);
        user.providers.put(credential.provider, account);
        if (!(credential instanceof PhoneAuthCredential)) user.password = credential.secret;
    }

    /**
     * Email format and password strength are not checked here; Firebase rejects a malformed email
     * or a password under six characters.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        FirebaseUser user = new FirebaseUser();
        try {
            link(user, EmailAuthProvider.getCredential(email, password), email);
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
        // The returned task is already complete, while Firebase's finishes only after the server
        // replies.
        return signIn(user, true);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signInWithCredential(EmailAuthProvider.getCredential(email, password));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String account = credential.account();
            FirebaseUser user = accounts.get(credential.provider).get(account);
            boolean phone = credential instanceof PhoneAuthCredential;
            if (user == null && phone) {
                link(user = new FirebaseUser(), credential, account);
                return signIn(user, true);
            }
            if (user == null) throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", NO_USER);
            if (!phone && !user.password.equals(credential.secret)) throw new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid.");
            return signIn(user, false);
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
    }

    private Task<AuthResult> signIn(FirebaseUser user, boolean isNewUser) {
        current = user;
        for (AuthStateListener listener : listeners) post(listener);
        return Tasks.forResult(new AuthResult(user, isNewUser));
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.get("password").containsKey(email)) return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", NO_USER));
        Log.i(TAG, "Password reset email to " + email);
        return Tasks.forResult(null);
    }

    public void signOut() {
        current = null;
        for (AuthStateListener listener : listeners) post(listener);
    }
}
