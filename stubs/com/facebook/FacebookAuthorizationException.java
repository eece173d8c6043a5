// Stand-in for the Facebook SDK's FacebookAuthorizationException: the authorization error the app checks for on login.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
}
