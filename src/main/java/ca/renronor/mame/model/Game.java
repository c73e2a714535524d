/*
 * Defines an empty serializable game type with no state.
 */
package ca.renronor.mame.model;

import java.io.Serializable;

/**
 * Silences the warning about having no serialVersionUID declared.
 */
@SuppressWarnings("serial")
public class Game implements Serializable {
}
