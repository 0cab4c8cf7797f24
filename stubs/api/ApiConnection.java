// Stand-in for the sign-in service's connection callback types.
package api;

public interface ApiConnection {
    interface ConnectionCallbacks {
    }

    interface ConnectionFailedListener {
    }
}
