/* Stand-in for the Facebook SDK 3.x sign-in service (see com.facebook.Session): a user. */
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();

    String getUsername();
}
