// Stand-in for the Appodeal SDK's store of the one user data holder.
package com.appodeal.ads;

public class UserDataStore {

    private static final UserData userData = new UserData();

    public static UserData getUserData() {
        return userData;
    }
}
