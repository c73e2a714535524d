/*
 * Models one DIP switch with a tag, a name and a long mask, plus ordered lists of its selectable
 * values, physical locations and conditions. Values are appended with addDipvalue and read by
 * index or through read-only views; nothing here checks the mask against the values.
 */
package ca.renronor.mame.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Dipswitch implements Serializable {
    private static final long serialVersionUID = 1L;

    private String tag;
    private String name;
    /**
     * Is a long rather than an int, unlike the int mask in Condition, so masks wider than 32 bits
     * fit.
     */
    private long mask;
    private ArrayList<Dipvalue> dipvalues = new ArrayList<>();
    private ArrayList<Diplocation> diplocations = new ArrayList<>();
    private ArrayList<Condition> conditions = new ArrayList<>();
    
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getMask() {
        return mask;
    }

    public void setMask(long mask) {
        this.mask = mask;
    }

    /**
     * Index order is addition order, so index 0 is the first value added; out-of-range indexes
     * throw IndexOutOfBoundsException.
     */
    public Dipvalue getDipvalue(int index) {
        return dipvalues.get(index);
    }

    public List<Dipvalue> getDipvalues() {
        return Collections.unmodifiableList(dipvalues);
    }

    public void addDipvalue(Dipvalue dipvalue) {
        dipvalues.add(dipvalue);
    }

    public Diplocation getDiplocation(int index) {
        return diplocations.get(index);
    }

    /**
     * Returns a live read-only view, not a snapshot.
     */
    public List<Diplocation> getDiplocations() {
        return Collections.unmodifiableList(diplocations);
    }

    public void addDiplocation(Diplocation diplocation) {
        diplocations.add(diplocation);
    }

    public Condition getCondition(int index) {
        return conditions.get(index);
    }

    public List<Condition> getConditions() {
        return Collections.unmodifiableList(conditions);
    }

    /**
     * Conditions keep insertion order.
     */
    public void addCondition(Condition condition) {
        conditions.add(condition);
    }
}
