// Stand-in for the sign-in service's callback type that a sign-in client reports to.
package signinimpl;

public interface SignInCallbacks {
}
