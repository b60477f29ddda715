/*
 * Event passed to OnLoginChanged, carrying its source and whether a user is now signed in, as a
 * boxed Boolean.
 */
package cysarel.com.sgbauction.security;

import java.util.EventObject;

public class LoginEvent extends EventObject {

    private Boolean mIsLoggedIn = false;

    public LoginEvent (Object source, Boolean IsLoggedIn) {
        super(source);
        mIsLoggedIn = IsLoggedIn;
    }

    public Boolean getIsLoggedIn() {
        return mIsLoggedIn;
    }
}
