// Stand-in for the Appodeal SDK's user data holder.
package com.appodeal.ads;

public class UserData {
}
