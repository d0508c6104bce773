/*
 * A single process-wide instance, created lazily, reads the default account from a private
 * preferences file. getDefaultSignInAccount makes two reads: first the default account id, then
 * the account JSON stored under a key built from that id, which GoogleSignInAccount.zab parses.
 * Each preferences read holds the instance lock.
 */
package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import com.google.android.gms.common.internal.Preconditions;

import org.json.JSONException;

/**
 * Reads Google Sign-In account information kept in shared preferences.
 * Tracks one default account.
 */
public class SignInAccountStore {

  private final SharedPreferences preferences;

  /**
   * Guards every preferences read made through readString.
   */
  private final Lock lock = new ReentrantLock();

  private static SignInAccountStore instance;

  /**
   * Guards creation of instance, so concurrent first calls to getInstance build only one store.
   */
  private static final Lock instanceLock = new ReentrantLock();

  private static final String SHARED_PREFS_NAME = "com.google.android.gms.signin";

  private static final String DEFAULT_GOOGLE_SIGN_IN_ACCOUNT_KEY = "defaultGoogleSignInAccount";

  private static final String GOOGLE_SIGN_IN_ACCOUNT_KEY = "googleSignInAccount";

  SignInAccountStore(Context context) {
    preferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
  }

  public static SignInAccountStore getInstance(Context context) {
    Preconditions.checkNotNull(context);
    instanceLock.lock();
    try {
      if (instance == null) {
        // Later calls with other contexts return this first instance unchanged; the context only
        // matters when the store is first created and opens its preferences.
        instance = new SignInAccountStore(context.getApplicationContext());
      }
      return instance;
    } finally {
      instanceLock.unlock();
    }
  }

  public GoogleSignInAccount getDefaultSignInAccount() {
    // A missing or empty id returns null without a second read.
    String defaultAccountId = readString(DEFAULT_GOOGLE_SIGN_IN_ACCOUNT_KEY);
    if (!TextUtils.isEmpty(defaultAccountId)) {
      // For an id "abc" the account JSON is read from the key "googleSignInAccount:abc".
      String accountJson = readString(buildKey(GOOGLE_SIGN_IN_ACCOUNT_KEY, defaultAccountId));
      if (accountJson != null) {
        try {
          return GoogleSignInAccount.zab(accountJson);
        } catch (JSONException ignored) {
          // an unparsable stored account is treated as absent
        }
      }
    }
    // Null also covers a missing or empty id and an id with no stored account JSON.
    return null;
  }

  protected final String readString(String key) {
    lock.lock();
    try {
      return preferences.getString(key, null);
    } finally {
      lock.unlock();
    }
  }

  private static final String buildKey(String primaryKey, String secondaryKey) {
    return primaryKey + ":" + secondaryKey;
  }

}
