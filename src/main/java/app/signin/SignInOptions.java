/*
 * Options object for the sign-in API whose nine fields are always set to fixed defaults, so every
 * instance, DEFAULT_OPTIONS included, carries the same values. Equality and hashing compare all
 * nine fields, which makes any two instances equal and gives them one shared hash code.
 */
package app.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

/** class for sign in api config data */
public final class SignInOptions implements Api.ApiOptions.Optional {

  /** default settings for configuration */
  public static final SignInOptions DEFAULT_OPTIONS =
      new SignInOptions(
          /* requestIdToken= */ false,
          /* requestServerAuthCode= */ false,
          /* serverClientId= */ null,
          /* requestEmail= */ false,
          /* accountName= */ null,
          /* hostedDomain= */ null,
          /* forceCodeForRefreshToken= */ false,
          /* clientUserId= */ null,
          /* scopeCount= */ null,
          /* callback= */ null);

  private final boolean requestIdToken;
  private final boolean requestServerAuthCode;
  private final String serverClientId;
  private final boolean forceCodeForRefreshToken;
  private final String hostedDomain;
  private final String accountName;
  private final boolean requestEmail;
  private final Long clientUserId;
  private final Long scopeCount;

  SignInOptions(
      boolean requestIdToken,
      boolean requestServerAuthCode,
      String serverClientId,
      boolean requestEmail,
      String accountName,
      String hostedDomain,
      boolean forceCodeForRefreshToken,
      Long clientUserId,
      Long scopeCount,
      OptionsCallback cb) {

    // every instance holds the default values; the arguments are ignored
    this.requestIdToken = false;
    this.requestEmail = false;
    this.requestServerAuthCode = false;
    this.serverClientId = null;
    this.forceCodeForRefreshToken = false;
    this.accountName = null;
    this.hostedDomain = null;

    // The two Long fields are boxed, so null can stand for no value; a primitive long could not
    // hold it.
    this.clientUserId = null;
    this.scopeCount = null;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    // A null argument fails this instanceof test and yields false.
    if (!(other instanceof SignInOptions)) {
      return false;
    }
    SignInOptions signInOptions = (SignInOptions) other;
    // Booleans are compared with ==, while strings and Longs go through Objects.equal, which
    // counts two nulls as equal and otherwise calls equals.
    return this.requestIdToken == signInOptions.requestIdToken
        && this.requestServerAuthCode == signInOptions.requestServerAuthCode
        && this.requestEmail == signInOptions.requestEmail
        && this.forceCodeForRefreshToken == signInOptions.forceCodeForRefreshToken
        && Objects.equal(this.serverClientId, signInOptions.serverClientId)
        && Objects.equal(this.accountName, signInOptions.accountName)
        && Objects.equal(this.hostedDomain, signInOptions.hostedDomain)
        && Objects.equal(this.clientUserId, signInOptions.clientUserId)
        && Objects.equal(this.scopeCount, signInOptions.scopeCount);
  }

  @Override
  public final int hashCode() {
    // Holds the same nine fields that equals compares, with booleans boxed, so instances that are
    // equal always produce the same hash.
    Object[] objArr = {
      this.requestIdToken,
      this.requestServerAuthCode,
      this.serverClientId,
      this.requestEmail,
      this.forceCodeForRefreshToken,
      this.accountName,
      this.hostedDomain,
      this.clientUserId,
      this.scopeCount
    };
    // Folds the array into one int; with the fixed defaults every instance lands on the same
    // value.
    return Objects.hashCode(objArr);
  }
}
