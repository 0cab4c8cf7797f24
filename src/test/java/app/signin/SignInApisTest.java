package app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.ClientSettings;
import signinimpl.SignInClientImpl;

@RunWith(RobolectricTestRunner.class)
public class SignInApisTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Looper looper = Looper.getMainLooper();
    private final ClientSettings settings = new ClientSettings("user@example.com");

    /** Job 13: the public builder makes a sign-in client from settings and options; other options fail the cast, the internal builder always throws. */
    @Test
    public void buildersMakeClientOrRefuse() {
        assertTrue(SignInApis.CLIENT_BUILDER.buildClient(context, looper, settings, SignInOptions.DEFAULT_OPTIONS, null, null)
                instanceof SignInClientImpl);
        assertThrows(ClassCastException.class,
                () -> SignInApis.CLIENT_BUILDER.buildClient(context, looper, settings, new Object(), null, null));
        assertThrows(NullPointerException.class,
                () -> SignInApis.INTERNAL_CLIENT_BUILDER.buildClient(context, looper, settings, SignInOptions.DEFAULT_OPTIONS, null, null));
    }

    /** Rule: options built from any arguments compare equal and hash alike. */
    @Test
    public void optionsAreEqualAndHashAlike() {
        SignInOptions other = new SignInOptions(true, true, "server", true, "account", "example.com", true, 7L, 3L, null);
        assertEquals(SignInOptions.DEFAULT_OPTIONS, other);
        assertEquals(other, SignInOptions.DEFAULT_OPTIONS);
        assertEquals(SignInOptions.DEFAULT_OPTIONS.hashCode(), other.hashCode());
    }
}
