/*
 * Immutable login token parsed from the server's JSON answer and turned back into JSON for the
 * game; success is worked out once, at construction.
 */
package com.taldalia.sdk.verify;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login token: the server's answer to the channel's login data.
 */
public class UToken {
    private final boolean suc;
    private final String userID;
    private final String sdkUserID;
    private final String username;
    private final String sdkUsername;
    private final String token;
    private final String extension;

    /** From the server's answer; without a userID and token the login failed. */
    public UToken(JSONObject data) {
        // optString yields an empty string for a missing key, so no field is null and the isEmpty
        // checks below cannot throw.
        userID = data.optString("userID");
        sdkUserID = data.optString("sdkUserID");
        username = data.optString("username");
        sdkUsername = data.optString("sdkUsername");
        token = data.optString("token");
        extension = data.optString("extension");
        // Both userID and token must be present: {"userID":"7"} alone gives suc false.
        suc = !userID.isEmpty() && !token.isEmpty();
    }

    public boolean isSuc() {
        return suc;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    /** The JSON the game gets. */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // suc goes out as the text "1" or "0", not as a JSON boolean.
            json.put("suc", suc ? "1" : "0");
            json.put("userID", userID);
            json.put("sdkUserID", sdkUserID);
            json.put("username", username);
            json.put("sdkUsername", sdkUsername);
            json.put("token", token);
            json.put("extension", extension);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
