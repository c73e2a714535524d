/*
 * Records one emulated feature by type, with a status and an overall rating, each taken from its
 * own enum; all three stay null until set.
 */
package ca.renronor.mame.model;

import java.io.Serializable;

public class Feature implements Serializable {
    private static final long serialVersionUID = 1L;

	public static enum TypeEnum {
        protection,
        palette,
        graphics,
        sound,
        controls,
        keyboard,
        mouse,
        microphone,
        camera,
        disk,
        printer,
        lan,
        wan,
        timing
    }

    /**
     * StatusEnum and OverallEnum share constant names but are distinct types, so a status value
     * cannot be assigned to overall or compare equal to an overall value.
     */
    public static enum StatusEnum {
        unemulated,
        imperfect
    }

    public static enum OverallEnum {
        unemulated,
        imperfect
    }

    private TypeEnum type;  //attribute type
    private StatusEnum status;  //attribute status
    private OverallEnum overall;    //attribute overall

    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    public StatusEnum getStatus() {
        return status;
    }

    public void setStatus(StatusEnum status) {
        this.status = status;
    }

    public OverallEnum getOverall() {
        return overall;
    }

    public void setOverall(OverallEnum overall) {
        this.overall = overall;
    }
}
