package ca.renronor.mame.model;

import java.io.Serializable;

/**
 * Kept for the machine's structure; the program reads none of its attributes.
 */
public class Ramoption implements Serializable {
	private static final long serialVersionUID = 1L;
}
