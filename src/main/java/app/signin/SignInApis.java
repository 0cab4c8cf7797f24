package app.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

/** Definitions of the SignIn services. */
public abstract class SignInApis {
  /** Key of the sign in client. */
  public static final Api.ClientKey SIGN_IN_API_CLIENT_BUILDER_HOLDER =
      new Api.ClientKey();
  /** Key of the internal sign in client. */
  public static final Api.ClientKey SIGN_IN_INTERNAL_CLIENT_BUILDER_HOLDER =
      new Api.ClientKey();

  /** sign in client constructor without any additional scopes. */
  public static final Api.AbstractClientBuilder CLIENT_BUILDER =
      new SignInClientBuilder();

  /**
   * Package-private builder whose buildClient always throws, so clients for the internal API
   * cannot be created through it.
   */
  static final Api.AbstractClientBuilder INTERNAL_CLIENT_BUILDER =
      new UnavailableClientBuilder();

  /** Signin profile scope. */
  public static final Scope PROFILE_SCOPE = new Scope("profile");

  /** Signin email scope. */
  public static final Scope EMAIL_SCOPE = new Scope("email");

  /** Sign in API. */
  public static final Api SIGN_IN_API =
      new Api(
          "SignIn.API", CLIENT_BUILDER, SIGN_IN_API_CLIENT_BUILDER_HOLDER);

  /**
   * Pairs the internal builder with its own key, kept separate from the public sign in key.
   */
  public static final Api SIGN_IN_INTERNAL_API =
      new Api(
          "SignIn.INTERNAL_API", INTERNAL_CLIENT_BUILDER, SIGN_IN_INTERNAL_CLIENT_BUILDER_HOLDER);
}
