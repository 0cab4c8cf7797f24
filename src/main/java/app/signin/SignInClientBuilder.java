package app.signin;

import android.content.Context;
import android.os.Looper;

import api.ApiConnection;
import api.ServiceApi;
import common.ClientSettings;
import signinimpl.SignInClientImpl;

final class SignInClientBuilder extends ServiceApi.ClientBuilder {

  @Override
  public final ServiceApi.Client buildClient(
      Context context,
      Looper looper,
      ClientSettings commonSettings,
      Object options,
      ApiConnection.ConnectionCallbacks callbacks,
      ApiConnection.ConnectionFailedListener listener) {
    // The cast fails with ClassCastException if options is not a SignInOptions; the cast value is
    // not used after it.
    SignInOptions signInOptions = (SignInOptions) options;
    // The client is built from commonSettings alone, with the boolean flag always true.
    return new SignInClientImpl(
        context,
        looper,
        true,
        commonSettings,
        SignInClientImpl.bundleFromSettings(commonSettings),
        callbacks,
        listener);
  }
}
