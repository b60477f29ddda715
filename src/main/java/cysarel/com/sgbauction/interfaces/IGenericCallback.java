/*
 * Single-method callback that hands one result back as a plain Object for the receiver to cast.
 */
package cysarel.com.sgbauction.interfaces;

public interface IGenericCallback {

    void allDone(Object object);

}
