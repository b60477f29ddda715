/*
 * Carries a sign-in outcome as an event whose source is the sender and whose flag reports success.
 */
package cysarel.com.sgbauction.security;

import java.util.EventObject;

public class SigninEvent extends EventObject {

    private Boolean mIsSuccessfull = false;

    public SigninEvent(Object source, Boolean isSuccessfull) {
        super(source);
        mIsSuccessfull = isSuccessfull;
    }

    public Boolean getIsSuccessfull() {
        return this.mIsSuccessfull;
    }
}
