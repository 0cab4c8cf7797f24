package app.signin;

import api.ServiceApi;
import signinimpl.SignInCallbacks;

/**
 * Adds disconnect and callback registration to the base client contract.
 */
public interface SignInClient extends ServiceApi.Client
{
    void disconnect();
    
    void setCallback(SignInCallbacks cb);
}
