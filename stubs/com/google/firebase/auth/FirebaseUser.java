// Stand-in for Firebase Auth: a signed-up user and the sign-in methods linked to it.
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseUser {
    private final String uid = FirebaseAuth.randomId(28);
    // provider id -> account (email or phone number)
    final Map<String, String> providers = new LinkedHashMap<>();
    String password;

    public String getUid() {
        return uid;
    }

    /**
     * Only logs the address; no email is sent, unlike Firebase Auth, which mails a verification
     * link.
     */
    public Task<Void> sendEmailVerification() {
        String email = providers.get("password");
        if (email == null) return Tasks.forException(new FirebaseAuthException("ERROR_MISSING_EMAIL", "This user has no email address."));
        Log.i(FirebaseAuth.TAG, "Verification email to " + email);
        return Tasks.forResult(null);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        try {
            String account = credential.account();
            if (providers.containsKey(credential.provider)) throw new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED", "User has already been linked to the given provider.");
            FirebaseAuth.getInstance().link(this, credential, account);
            return Tasks.forResult(new AuthResult(this, false));
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
    }

    public Task<AuthResult> unlink(String providerId) {
        String account = providers.remove(providerId);
        if (account == null) return Tasks.forException(new FirebaseAuthException("ERROR_NO_SUCH_PROVIDER", "User was not linked to an account with the given provider."));
        FirebaseAuth.getInstance().accounts.get(providerId).remove(account);
        return Tasks.forResult(new AuthResult(this, false));
    }

    public List<? extends UserInfo> getProviderData() {
        List<UserInfo> data = new ArrayList<>();
        data.add(new UserInfo("firebase"));
        for (String providerId : providers.keySet()) data.add(new UserInfo(providerId));
        return data;
    }
}
