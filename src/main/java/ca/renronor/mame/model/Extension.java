/*
 * Serializable holder of one name, left null until setName gives it a value.
 */
package ca.renronor.mame.model;

import java.io.Serializable;

public class Extension implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
