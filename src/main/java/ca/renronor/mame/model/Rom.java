/*
 * Plain serializable record for one ROM entry of a machine: its name, region, size, offset,
 * checksums and BIOS and merge names as strings, plus a dump status and an optional flag. Machine
 * reads the status to decide whether any of its ROMs are bad or missing dumps.
 */
package ca.renronor.mame.model;

import java.io.Serializable;

public class Rom implements Serializable {

	// ---------------------------------------------------------------------
	// Variables
	// ---------------------------------------------------------------------

	private static final long serialVersionUID = 1L;

	public static enum StatusEnum {
		/**
		 * Machine.getBadDumpRoms and getNoDumpRoms test for baddump and nodump respectively; good
		 * is the default.
		 */
		good, baddump, nodump
	};

	public static enum OptionalEnum {
		no, yes
	};

	private String region;
	private String crc;
	/**
	 * A ROM with no status set counts as a good dump, so it triggers neither dump flag on its
	 * Machine.
	 */
	private StatusEnum status = StatusEnum.good;
	/**
	 * Defaults to no until setOptional says otherwise.
	 */
	private OptionalEnum optional = OptionalEnum.no;
	private String merge;
	private String name;
	private String sha1;
	/**
	 * Kept as text exactly as supplied, not parsed into a number.
	 */
	private String offset;
	private String bios;
	/**
	 * A long holds sizes beyond the int range; it stays 0 until setSize is called.
	 */
	private long size;

	// ---------------------------------------------------------------------
	// Setters/Getters
	// ---------------------------------------------------------------------

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getCrc() {
		return crc;
	}

	public void setCrc(String crc) {
		this.crc = crc;
	}

	public StatusEnum getStatus() {
		return status;
	}

	public void setStatus(StatusEnum status) {
		this.status = status;
	}

	public OptionalEnum getOptional() {
		return optional;
	}

	public void setOptional(OptionalEnum optional) {
		this.optional = optional;
	}

	public String getMerge() {
		return merge;
	}

	public void setMerge(String merge) {
		this.merge = merge;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSha1() {
		return sha1;
	}

	public void setSha1(String sha1) {
		this.sha1 = sha1;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public String getBios() {
		return bios;
	}

	public void setBios(String bios) {
		this.bios = bios;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
