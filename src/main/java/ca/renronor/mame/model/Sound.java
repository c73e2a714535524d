/*
 * Serializable holder of a channel count, which is 0 until setChannels is called.
 */
package ca.renronor.mame.model;

import java.io.Serializable;

public class Sound implements Serializable {
	private static final long serialVersionUID = 1L;

	private int channels;

	public int getChannels() {
		return channels;
	}

	public void setChannels(int channels) {
		this.channels = channels;
	}
}
