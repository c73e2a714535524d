/*
 * Top-level container for a whole machine list: a few descriptive attributes plus every Machine
 * keyed by its name. Machines enter through addMachine, which warns on a duplicate name, and are
 * read by name, as a read-only map, or picked at random.
 */
package ca.renronor.mame.model;

import java.io.Serializable;

public class Mame implements Serializable {

	// ---------------------------------------------------------------------
	// Variables
	// ---------------------------------------------------------------------

	private static final long serialVersionUID = 1L;

	public static enum DebugEnum {
		no, yes
	};

	private String mameconfig;
	private DebugEnum debug = DebugEnum.no;
	private String build;

	/**
	 * Sized up front for about 55000 machines so that loading a full list needs fewer rehashes;
	 * the map still grows past that if needed.
	 */
	private java.util.HashMap<String, Machine> machines = new java.util.HashMap<String, Machine>(55000);

	// ---------------------------------------------------------------------
	// Setters/Getters
	// ---------------------------------------------------------------------

	public String getMameconfig() {
		return mameconfig;
	}

	public void setMameconfig(String mameconfig) {
		this.mameconfig = mameconfig;
	}

	public DebugEnum getDebug() {
		return debug;
	}

	public void setDebug(DebugEnum debug) {
		this.debug = debug;
	}

	public String getBuild() {
		return build;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public java.util.Map<String, Machine> getMachines() {
		return java.util.Collections.unmodifiableMap(machines);
	}

	public Machine removeMachine(String name) {
		return machines.remove(name);
	}

	public Machine getMachine(String name) {
		return machines.get(name);
	}

	public java.util.Map<String, Machine> setMachines() {
		return java.util.Collections.unmodifiableMap(machines);
	}

	public Machine getRandomMachine() {
		// nextInt(n) returns 0 to n-1; with no machines n is 0 and nextInt throws
		// IllegalArgumentException.
		int i = new java.util.Random().nextInt(machines.size());
		// The values are copied into a fresh array on every call, so each pick costs time in
		// proportion to the number of machines.
		return (Machine) machines.values().toArray()[i];
	}

	public void addMachine(Machine machine) {
		// A second machine with the same name replaces the first, and the replaced key is reported
		// on standard error.
		if (machines.put(machine.getName(), machine) != null) {
			System.err.println("Warning - data being overwritten: Mame.machine; key='" + machine.getName() + "'");
		}
	}
}
