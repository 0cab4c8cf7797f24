package app.signin;

import android.content.Context;
import android.os.Looper;

import api.ApiConnection;
import api.ServiceApi;
import common.ClientSettings;
import signinimpl.SignInClientImpl;

final class UnavailableClientBuilder extends ServiceApi.ClientBuilder {
  @Override
  public final ServiceApi.Client buildClient(
      Context context,
      Looper looper,
      ClientSettings commonSettings,
      Object apiOptions,
      ApiConnection.ConnectionCallbacks callbacks,
      ApiConnection.ConnectionFailedListener listener) {
    // Reads the version constant before throwing; every call to this method fails.
    int version = SignInClientImpl.VERSION;
    // this builder never creates a client
    throw null;
  }
}
