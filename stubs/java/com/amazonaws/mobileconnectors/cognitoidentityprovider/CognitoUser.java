// Stand-in for com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser of the AWS Android
// Cognito Identity Provider SDK (not served here). Only getUserId() is called.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoUser {

    private final String userId;

    public CognitoUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
