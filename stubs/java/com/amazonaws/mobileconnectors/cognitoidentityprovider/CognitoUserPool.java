// Stand-in for com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool of the AWS
// Android Cognito Identity Provider SDK (not served here; sign-in is not part of this build). Only
// getCurrentUser() is called: it gives the user that the app stored at start.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoUserPool {

    private final String currentUserId;

    public CognitoUserPool(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public CognitoUser getCurrentUser() {
        return new CognitoUser(currentUserId);
    }
}
