/*
 * Client builder for the internal sign-in API that refuses to build anything: each call throws
 * NullPointerException, so a caller asking it for a client gets that exception instead.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class UnavailableClientBuilder extends Api.AbstractClientBuilder {
  @Override
  public final Api.Client buildClient(
      Context context,
      Looper looper,
      ClientSettings commonSettings,
      Object apiOptions,
      GoogleApiClient.ConnectionCallbacks callbacks,
      GoogleApiClient.OnConnectionFailedListener listener) {
    // this builder never creates a client
    throw new NullPointerException();
  }
}
