/*
 * Stand-in for Facebook's CallbackManager: hands the result of the login page (request code 64206)
 * to the callback that com.facebook.login.LoginManager registered with it.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new Impl();
        }
    }

    interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    final class Impl implements CallbackManager {
        public static final int LOGIN_REQUEST_CODE = 64206;
        private Callback login;

        public void register(Callback callback) {
            login = callback;
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != LOGIN_REQUEST_CODE || login == null) {
                return false;
            }
            login.onActivityResult(resultCode, data);
            return true;
        }
    }
}
