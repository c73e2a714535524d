/*
 * Collects a configuration's tag, name and mask together with three ordered lists of settings,
 * locations and conditions. Entries are only appended through the add methods, and the list
 * getters hand out read-only views, so callers can read the contents but must change them through
 * this class.
 */
package ca.renronor.mame.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Configuration implements Serializable {
    private static final long serialVersionUID = 1L;

    private String tag;
    private String name;
    private String mask;
    /**
     * Each list keeps insertion order and accepts duplicates and nulls, since the add methods do
     * no checks.
     */
    private ArrayList<Confsetting> confsettings = new ArrayList<>();
    private ArrayList<Conflocation> conflocations = new ArrayList<>();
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

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    /**
     * Index-based access throws IndexOutOfBoundsException when the index is negative or not below
     * the list size.
     */
    public Confsetting getConfsetting(int index) {
        return confsettings.get(index);
    }

    /**
     * The returned view is not a copy, so later addConfsetting calls show up in it.
     */
    public List<Confsetting> getConfsettings() {
        return Collections.unmodifiableList(confsettings);
    }

    public void addConfsetting(Confsetting confsetting) {
        confsettings.add(confsetting);
    }

    public Conflocation getConflocation(int index) {
        return conflocations.get(index);
    }

    public List<Conflocation> getConflocations() {
        return Collections.unmodifiableList(conflocations);
    }

    public void addConflocation(Conflocation conflocation) {
        conflocations.add(conflocation);
    }

    public Condition getCondition(int index) {
        return conditions.get(index);
    }

    public List<Condition> getConditions() {
        return Collections.unmodifiableList(conditions);
    }

    public void addCondition(Condition condition) {
        conditions.add(condition);
    }
}
