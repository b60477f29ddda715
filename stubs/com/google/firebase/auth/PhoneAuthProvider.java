// Stand-in for Firebase phone sign-in: the SMS code is written to the log instead of sent.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    // verification id -> {phone number, code}
    static final Map<String, String[]> sent = new HashMap<>();
    private static final PhoneAuthProvider instance = new PhoneAuthProvider();

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /**
     * Timeout and activity are ignored, and only onCodeSent is ever called; Firebase can also
     * report failure or instant verification through the other callbacks.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity, OnVerificationStateChangedCallbacks callbacks) {
        String verificationId = FirebaseAuth.randomId(32);
        String code = String.format(Locale.ROOT, "%06d", FirebaseAuth.RANDOM.nextInt(1000000));
        sent.put(verificationId, new String[] {phoneNumber, code});
        Log.i(FirebaseAuth.TAG, "SMS to " + phoneNumber + ": verification code " + code);
        new Handler(Looper.getMainLooper()).post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }
}
