package app.signin;

/** Callback type taken by the SignInOptions constructor. */
public interface OptionsCallback {
}
