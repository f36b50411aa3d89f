/*
 * Value object holding a group, user and union id, compared and hashed over all three fields with
 * null-safe Objects helpers. ProductManager hashes a bundle built from the account's ids and
 * stores that hash as the key of cached product data, so bundles with equal ids give the same key.
 */
package com.privetra.fui.net.entity.product;

import java.io.Serializable;
import java.util.Objects;

public class IDBundle implements Serializable {

    private String groupSourceID;

    private String userSourceID;

    private String unionID;

    /**
     * Arguments map in order to groupSourceID, userSourceID and unionID; none of them is checked
     * for null.
     */
    public IDBundle(String groupID, String userID, String unionID) {
        this.groupSourceID = groupID;
        this.userSourceID = userID;
        this.unionID = unionID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IDBundle idBundle = (IDBundle) o;
        return Objects.equals(groupSourceID, idBundle.groupSourceID) &&
                Objects.equals(userSourceID, idBundle.userSourceID) &&
                Objects.equals(unionID, idBundle.unionID);
    }

    @Override
    public int hashCode() {
        return Objects.hash(groupSourceID, userSourceID, unionID);
    }

    @Override
    public String toString() {
        return "IDBundle{" +
                "groupSourceID='" + groupSourceID + '\'' +
                ", userSourceID='" + userSourceID + '\'' +
                ", unionID='" + unionID + '\'' +
                '}';
    }
}
