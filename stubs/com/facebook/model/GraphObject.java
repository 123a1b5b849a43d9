/* Stand-in for the Facebook SDK 3.x sign-in service (see com.facebook.Session): a graph object. */
package com.facebook.model;

public interface GraphObject {
    Object getProperty(String propertyName);
}
