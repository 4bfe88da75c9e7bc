/*
 * Stand-in for the Urban Airship push SDK's named user: the id the device's pushes are sent to.
 */
package com.urbanairship.push;

public class NamedUser {

    private String id;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
