/*
 * Carries a source object and a message string, which the constructor assigns and getMessage
 * returns unchanged.
 */
package cysarel.com.sgbauction.security;

import java.util.EventObject;

public class CreateUserEvent extends EventObject {

    private String mMessage = "";

    public CreateUserEvent(Object source, String Message) {
        super(source);
        mMessage = Message;
    }

    public String getMessage() {
        return mMessage;
    }
}
