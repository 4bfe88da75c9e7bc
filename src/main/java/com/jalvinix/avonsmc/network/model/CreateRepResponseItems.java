/*
 * Response body of InternalApi.createRep: top-level success and status flags and an errors map,
 * with the rep record nested in CreateRepResponseItemData.
 */
package com.jalvinix.avonsmc.network.model;

import java.util.HashMap;

public class CreateRepResponseItems {
    public boolean success;
    public boolean status;
    /**
     * Errors map string keys to string messages; the field stays null when the response carries
     * none.
     */
    public HashMap<String,String> errors;
    /**
     * This stays null when the response has no rep object, so check the flags before reading it.
     */
    public CreateRepResponseItemData rep;

    public class CreateRepStatsData {
        public String rep_status;
    }

    public class CreateRepResponseItemData
    {
        public String id;
        public String market_id;
        public String rep_photo;
        /**
         * rep_photo_unbadged and full_rep_object_fields_loaded are the only booleans in this
         * record; ids and timestamps are all kept as strings.
         */
        public boolean rep_photo_unbadged;
        public String rep_email;
        public String rep_username;
        public String rep_fname;
        public String rep_lname;
        public String find_rep_opt_in;
        public String rep_phone;
        public String pubkey;
        public String rep_last_visit;
        public String estore_url;
        public String privacy_policy_accepted_rep;
        public String privacy_policy_accepted_sm;
        public String privacy_policy_accepted_dm;
        public String privacy_policy_accepted_sl;
        public String privacy_policy_accepted_zm;
        public String privacy_policy_accepted_preview;
        public String created_at;
        public String updated_at;
        public boolean full_rep_object_fields_loaded;
        public String full_rep_object_created_at;
        public String full_rep_object_updated_at;
        public String rep_datetime_updated;
    }
}
