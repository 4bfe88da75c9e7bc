/*
 * Response body of InternalApi.loginUser; the auth result sits two levels down, at data.auth,
 * beside the top-level success, status and errors.
 */
package com.jalvinix.avonsmc.network.model;

import java.util.HashMap;

public class LoginResponseItems {

    public boolean success;
    public boolean status;
    public HashMap<String,String> errors;
    public LoginResponseItemData data;

    public class LoginResponseItemDataAuth
    {
        public boolean success;
        public String code;
        public String msg;
        public String timeStamp;
        public String _elapsedTime;
        public String userId;
        /**
         * acctNr is the only int in the auth block; apart from success, every other field is a
         * string.
         */
        public int acctNr;
        public String token;
        public String marktCd;
    }

    public class LoginResponseItemData
    {
        public LoginResponseItemDataAuth auth;
    }
}
