/*
 * Response body of InternalApi.getVerifyRepItems: flags, rep_status and an errors map at the top
 * level, with the rep record nested below.
 */
package com.jalvinix.avonsmc.network.model;

import java.util.HashMap;

public class VerifyRepItems {
    public boolean success;
    public String rep_status;
    public boolean status;
    public HashMap<String,String> errors;
    public VerifyRepData rep;

    /**
     * Uses a subset of CreateRepResponseItemData's field names, with the same types.
     */
    public class VerifyRepData
    {
        public String id;
        public String market_id;
        public String rep_photo;
        public boolean rep_photo_unbadged;
        public String rep_email;
        public String rep_username;
        public String rep_fname;
        public String rep_lname;
        public String pubkey;
        public String rep_phone;
        public boolean full_rep_object_fields_loaded;
        public String created_at;
        public String updated_at;
        public String rep_datetime_updated;
    }
}
