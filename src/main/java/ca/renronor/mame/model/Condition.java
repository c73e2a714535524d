/*
 * Holds one condition as a tag, an int mask, a relation and an int value; the class only stores
 * these through plain getters and setters and does no evaluation itself.
 */
package ca.renronor.mame.model;

import java.io.Serializable;

public class Condition implements Serializable {
    private static final long serialVersionUID = 1L;

	private String tag;
    private int mask;
    /**
     * Stays null until setRelation is called, while mask and value start at 0.
     */
    private RelationEnum relation;   //attribute relation
    private int value;

    public static enum RelationEnum {
        eq,
        ne,
        gt,
        le,
        lt,
        ge
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public RelationEnum getRelation() {
        return relation;
    }

    public void setRelation(RelationEnum relation) {
        this.relation = relation;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
