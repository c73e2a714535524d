/*
 * Holds one selectable DIP switch setting with a name, a long value, a default flag and its own
 * ordered conditions.
 */
package ca.renronor.mame.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Dipvalue implements Serializable {
    private static final long serialVersionUID = 1L;

	public static enum DefaultEnum {
        no,
        yes
    }

    /**
     * Starts as no, so a value counts as non-default unless setDefault says otherwise; the
     * underscore avoids the reserved word default.
     */
    private DefaultEnum _default = DefaultEnum.no;  //attribute default
    private String name;
    private long value;
    private ArrayList<Condition> conditions = new ArrayList<>();

    public DefaultEnum getDefault() {
        return _default;
    }

    public void setDefault(DefaultEnum _default) {
        this._default = _default;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Uses the same long width as the Dipswitch mask.
     */
    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public Condition getCondition(int index) {
        return conditions.get(index);
    }

    /**
     * The view reflects later addCondition calls.
     */
    public List<Condition> getConditions() {
        return Collections.unmodifiableList(conditions);
    }

    /**
     * Appends in order.
     */
    public void addCondition(Condition condition) {
        conditions.add(condition);
    }
}
