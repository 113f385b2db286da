/*
 * Models with an Integer index that copy values from another model.
 */
package net.alberex.android.model;

public interface IndexedModel {
    Integer getIndex();

    void copyValuesFrom(IndexedModel source);
}
