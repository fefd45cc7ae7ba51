/*
 * Static login entry points, each taking an AccountLoginProvider: start login, logout, token
 * login, login check, account binding, verification, token delivery and refresh. Every method body
 * is empty, so each call returns at once without reading its arguments or touching any state.
 */
package account.login;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.route.account.AccountLoginProvider;

/**
 * Final and made only of static methods, so callers use it without creating an instance.
 */
public final class AccountLoginHelper {
    public static void startLogin(AccountLoginProvider provider,@NonNull Activity activity, @Nullable Bundle bundle) {

    }

    public static void logout(AccountLoginProvider provider) {

    }

    public static void loginWithToken(AccountLoginProvider provider, String openId, String token, boolean isManual) {

    }

    public static void checkLogin(AccountLoginProvider provider) {

    }

    public static void bindAccount(AccountLoginProvider provider, String accountId, String token) {

    }

    public static void verifyAccount(AccountLoginProvider provider, String openId, String token) {

    }

    public static void onLoginToken(AccountLoginProvider provider, String token) {

    }

    public static void refreshLogin(AccountLoginProvider provider) {

    }

}
