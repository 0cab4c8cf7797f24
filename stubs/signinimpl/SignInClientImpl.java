// Stand-in for the sign-in service's client: keeps its settings, connection state and callback.
package signinimpl;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import api.ApiConnection;
import app.signin.SignInClient;
import common.ClientSettings;

public class SignInClientImpl implements SignInClient {
    public static final int VERSION = 1;

    private final ClientSettings settings;
    private final Bundle signInOptions;
    private boolean connected = true;
    private SignInCallbacks callback;

    public SignInClientImpl(Context context, Looper looper, boolean requireSignIn,
            ClientSettings settings, Bundle signInOptions,
            ApiConnection.ConnectionCallbacks callbacks,
            ApiConnection.ConnectionFailedListener listener) {
        this.settings = settings;
        this.signInOptions = signInOptions;
    }

    /** The settings' account name, under the key "account_name". */
    public static Bundle bundleFromSettings(ClientSettings settings) {
        Bundle bundle = new Bundle();
        if (settings != null) {
            bundle.putString("account_name", settings.getAccountName());
        }
        return bundle;
    }

    @Override
    public void disconnect() {
        connected = false;
        callback = null;
    }

    @Override
    public void setCallback(SignInCallbacks cb) {
        callback = cb;
    }
}
