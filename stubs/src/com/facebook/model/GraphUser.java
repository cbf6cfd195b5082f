// Stands in for com.facebook.model.GraphUser: the graph answer about a user.
package com.facebook.model;

public interface GraphUser extends GraphObject {
}
