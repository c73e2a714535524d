package ca.renronor.mame.model;

import java.io.Serializable;

/**
 * Kept for the switch's structure; the program reads none of its attributes. Conflocation extends
 * it.
 */
public class Diplocation implements Serializable {
	private static final long serialVersionUID = 1L;
}
