// Stand-in for the sign-in service's API descriptor: a named API with its client builder and key.
package api;

import android.content.Context;
import android.os.Looper;

import common.ClientSettings;

public class ServiceApi {
    /** Identifies the clients of one API. */
    public static class ClientKey {
    }

    /** Marks a connected client. */
    public interface Client {
    }

    /** Marks the options an API takes. */
    public interface Options {
    }

    public abstract static class ClientBuilder {
        public abstract Client buildClient(Context context, Looper looper, ClientSettings settings,
                Object options, ApiConnection.ConnectionCallbacks callbacks,
                ApiConnection.ConnectionFailedListener listener);
    }

    private final String name;
    private final ClientBuilder clientBuilder;
    private final ClientKey clientKey;

    public ServiceApi(String name, ClientBuilder clientBuilder, ClientKey clientKey) {
        this.name = name;
        this.clientBuilder = clientBuilder;
        this.clientKey = clientKey;
    }
}
