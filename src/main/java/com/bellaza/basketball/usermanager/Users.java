package com.bellaza.basketball.usermanager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The users of this device: the current user, whose height sets the release height of a shot,
 * and the address of the basketball to connect at start, kept across starts.
 */
public class Users {

    private static final String PREFERENCES = "users";
    private static final String DEFAULT_BASKETBALL_DEVICE_ADDRESS = "default_basketball_device_address";
    private static Users USERS;

    private final SharedPreferences mPreferences;
    private final User mCurrentUser = new User();

    private Users(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void initUsers(Context context) {
        if (USERS == null) {
            USERS = new Users(context.getApplicationContext());
        }
    }

    /** Null until initUsers has run. */
    public static Users getUsers() {
        return USERS;
    }

    public User getCurrentUser() {
        return mCurrentUser;
    }

    /** Empty while no basketball has been connected. */
    public String getDefaultBasketballDeviceAddress() {
        return mPreferences.getString(DEFAULT_BASKETBALL_DEVICE_ADDRESS, "");
    }

    public void setDefaultBasketballDeviceAddress(String address) {
        mPreferences.edit().putString(DEFAULT_BASKETBALL_DEVICE_ADDRESS, address).commit();
    }

    public static class User {

        private int height_CM = 170;

        public void setHeight_CM(int height_CM) {
            this.height_CM = height_CM;
        }

        /** The ball leaves the hands at about 1.2 times the player's height. */
        public int getGroundShotHeight_CM() {
            return height_CM * 6 / 5;
        }

        public double getGroundShotHeight_M() {
            return getGroundShotHeight_CM() / 100.0;
        }
    }
}
