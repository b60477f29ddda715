// Stand-in for Firebase Auth: the outcome of a sign-in or link.
package com.google.firebase.auth;

public class AuthResult {
    /**
     * Only the new-user flag; Firebase's also gives provider id, profile and username.
     */
    public static class AdditionalUserInfo {
        private final boolean isNewUser;

        AdditionalUserInfo(boolean isNewUser) {
            this.isNewUser = isNewUser;
        }

        public boolean isNewUser() {
            return isNewUser;
        }
    }

    private final FirebaseUser user;
    private final AdditionalUserInfo additionalUserInfo;

    AuthResult(FirebaseUser user, boolean isNewUser) {
        this.user = user;
        additionalUserInfo = new AdditionalUserInfo(isNewUser);
    }

    public FirebaseUser getUser() {
        return user;
    }

    public AdditionalUserInfo getAdditionalUserInfo() {
        return additionalUserInfo;
    }
}
