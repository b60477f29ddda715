/*
 * Callbacks that SecurityService fires for login, account creation, sign-out, profile updates,
 * password resets, verification and phone-code results.
 */
package cysarel.com.sgbauction.security;

public interface ISecurityServiceListener {
    void OnLoginChanged(LoginEvent loginEvent);
    void OnLoginSuccess();
    void OnLoginFailed(String ErrorMessage);
    void OnUserNotFound();
    void OnUserCreated();
    void OnUserCreateFailed(String ErrorMessage);
    void OnSignout();
    void OnUserUpdated();
    void OnPasswordResetSent(boolean result);
    void OnUserSentVerification(String errorMessage);
    void OnPhoneCodeSent();
}
