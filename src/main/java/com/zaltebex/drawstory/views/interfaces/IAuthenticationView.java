/*
 * Authentication screen: success and error callbacks on top of the data-error and counter
 * callbacks.
 */
package com.zaltebex.drawstory.views.interfaces;

public interface IAuthenticationView extends IDataView, ICounterView {

    void onAuthenticationSuccess();

    void onAuthenticationError();
}
