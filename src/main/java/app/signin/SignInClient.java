/*
 * Sign-in client contract: an Api.Client that can disconnect and take callbacks.
 */
package app.signin;

import com.google.android.gms.common.api.Api;

import signinimpl.SignInCallbacks;

public interface SignInClient extends Api.Client
{
    void disconnect();
    
    void setCallback(SignInCallbacks cb);
}
