/*
 * Robolectric tests for the two SignInApis client builders and for equality of SignInOptions. The
 * fields are fixtures shared by the builder test: the application context, the main looper,
 * default client settings and do-nothing connection callbacks. They only need to be valid
 * arguments.
 */
package app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInApisTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Looper looper = Looper.getMainLooper();
    /**
     * Default settings built from the application context, enough for buildClient to accept them.
     */
    private final ClientSettings settings = ClientSettings.createDefault(context);
    private final GoogleApiClient.ConnectionCallbacks callbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle connectionHint) {
        }

        @Override
        public void onConnectionSuspended(int cause) {
        }
    };
    private final GoogleApiClient.OnConnectionFailedListener listener = result -> {
    };

    /** Job 13: the public builder makes a sign-in client from settings and options; other options fail the cast, the internal builder always throws. */
    @Test
    public void buildersMakeClientOrRefuse() {
        // Valid settings plus the default options produce a SignInClientImpl.
        assertTrue(SignInApis.CLIENT_BUILDER.buildClient(context, looper, settings, SignInOptions.DEFAULT_OPTIONS, callbacks, listener)
                instanceof SignInClientImpl);
        // A plain Object as options fails with ClassCastException, so the builder casts that
        // argument.
        assertThrows(ClassCastException.class,
                () -> SignInApis.CLIENT_BUILDER.buildClient(context, looper, settings, new Object(), callbacks, listener));
        // The internal builder fails with NullPointerException even with the same valid arguments
        // that work for the public builder.
        assertThrows(NullPointerException.class,
                () -> SignInApis.INTERNAL_CLIENT_BUILDER.buildClient(context, looper, settings, SignInOptions.DEFAULT_OPTIONS, callbacks, listener));
    }

    /** Rule: options built from any arguments compare equal and hash alike. */
    @Test
    public void optionsAreEqualAndHashAlike() {
        // Every argument differs from the defaults, yet equals holds in both directions and the
        // hash codes match, as the equals/hashCode contract requires of equal objects.
        SignInOptions other = new SignInOptions(true, true, "server", true, "account", "example.com", true, 7L, 3L, null);
        assertEquals(SignInOptions.DEFAULT_OPTIONS, other);
        assertEquals(other, SignInOptions.DEFAULT_OPTIONS);
        assertEquals(SignInOptions.DEFAULT_OPTIONS.hashCode(), other.hashCode());
    }
}
