/*
 * Adds nothing to Diplocation except its own serialVersionUID.
 */
package ca.renronor.mame.model;

public class Conflocation extends Diplocation {
    private static final long serialVersionUID = 1L;
}
