/*
 * Builds the client behind the SignIn API: every buildClient call returns a new SignInClientImpl
 * wired to the caller's context, looper, client settings and connection callbacks, with a settings
 * bundle derived from those same client settings.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

final class SignInClientBuilder extends Api.AbstractClientBuilder {

  @Override
  public final Api.Client buildClient(
      Context context,
      Looper looper,
      ClientSettings commonSettings,
      Object options,
      GoogleApiClient.ConnectionCallbacks callbacks,
      GoogleApiClient.OnConnectionFailedListener listener) {
    // Options must be null or a SignInOptions, or this cast throws ClassCastException.
    SignInOptions signInOptions = (SignInOptions) options;
    return new SignInClientImpl(
        context,
        looper,
        true,
        commonSettings,
        SignInClientImpl.createBundleFromClientSettings(commonSettings),
        callbacks,
        listener);
  }
}
