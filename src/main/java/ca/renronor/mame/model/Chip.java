/*
 * Serializable record of one chip, typed by TypeEnum as cpu or audio, with plain getters and
 * setters and no checks; unset fields stay null.
 */
package ca.renronor.mame.model;

import java.io.Serializable;

public class Chip implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The constants are lowercase, so name() gives "cpu" and "audio" exactly, and valueOf accepts
	 * only those spellings.
	 */
	public static enum TypeEnum {
		cpu, audio
	};

	private String name;
	private String tag;
	private TypeEnum type;
	/**
	 * In Hz; 0 when the listing gives none.
	 */
	private int clock;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public TypeEnum getType() {
		return type;
	}

	public void setType(TypeEnum type) {
		this.type = type;
	}

	public int getClock() {
		return clock;
	}

	public void setClock(int clock) {
		this.clock = clock;
	}
}
