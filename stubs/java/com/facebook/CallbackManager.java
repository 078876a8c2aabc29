// Plain stand-in for the Facebook SDK: no Facebook activity runs here, so there is never a result
// to take from onActivityResult (the stand-in LoginManager answers its callback itself).
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
