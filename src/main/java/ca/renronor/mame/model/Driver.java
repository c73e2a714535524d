/*
 * Serializable record of a driver's ratings and palette size, each set separately with no checks
 * between them.
 */
package ca.renronor.mame.model;

import java.io.Serializable;

public class Driver implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The four enums list the same three constants but are distinct types, so a StatusEnum value
	 * cannot be passed where a ColorEnum or SoundEnum is expected.
	 */
	public static enum StatusEnum {
		good, imperfect, preliminary
	};

	public static enum ColorEnum {
		good, imperfect, preliminary
	};

	public static enum SoundEnum {
		good, imperfect, preliminary
	};

	public static enum CocktailEnum {
		good, imperfect, preliminary
	};

	/**
	 * All stay null when the listing leaves them out.
	 */
	private StatusEnum status;
	private ColorEnum color;
	private SoundEnum sound;
	private CocktailEnum cocktail;
	/**
	 * Held as a String; nothing here parses it or checks that it is a number.
	 */
	private String palettesize;

	public StatusEnum getStatus() {
		return status;
	}

	public void setStatus(StatusEnum status) {
		this.status = status;
	}

	public ColorEnum getColor() {
		return color;
	}

	public void setColor(ColorEnum color) {
		this.color = color;
	}

	public SoundEnum getSound() {
		return sound;
	}

	public void setSound(SoundEnum sound) {
		this.sound = sound;
	}

	public CocktailEnum getCocktail() {
		return cocktail;
	}

	public void setCocktail(CocktailEnum cocktail) {
		this.cocktail = cocktail;
	}

	public String getPalettesize() {
		return palettesize;
	}

	public void setPalettesize(String palettesize) {
		this.palettesize = palettesize;
	}
}
