/*
 * Holds everything known about one emulated machine: plain attributes, child records kept either
 * in insertion-ordered lists or in maps keyed by each child's name, and a few values derived from
 * them. Adders for the keyed maps replace an existing entry with the same name and print a warning
 * to standard error, while list adders keep duplicates. Most collection getters hand out read-only
 * views, and indexed getters read the same lists. The derived values are the resource type, the
 * mature, sample and dump flags, cached CPU and audio name lists, and a cached CHD requirement
 * that can climb the clone chain through DataAccess.da.
 */
package ca.renronor.mame.model;

import ca.renronor.maws.DataAccess;

import java.io.Serializable;
import java.util.Map;

/**
 * Serialization writes every non-transient field, so each child type held here must itself be
 * Serializable or writing a Machine fails with NotSerializableException.
 */
public class Machine implements Serializable {

	// ---------------------------------------------------------------------
	// Variables
	// ---------------------------------------------------------------------

	private static final long serialVersionUID = 1L;

	/**
	 * A new Machine reports unknown until setSubsystem is called.
	 */
	public static enum SubsystemEnum {
		arcade, mess, unknown
	};

	public static enum IsmechanicalEnum {
		no, yes
	};

	public static enum IsdeviceEnum {
		no, yes
	};

	public static enum IsbiosEnum {
		no, yes
	};

	public static enum RunnableEnum {
		no, yes
	};

	public static enum TrueFalseEnum {
		no, yes
	};

	public static enum HasSamplesEnum {
		no, yes
	};

	/**
	 * Only getResourceType produces these values, picking exactly one per machine.
	 */
	public static enum ResourceTypesEnum {
		BIOS, Parent, Clone, Mechanical
	};

	private String sampleof;
	private IsmechanicalEnum ismechanical = IsmechanicalEnum.no;
	private IsdeviceEnum isdevice = IsdeviceEnum.no;
	private IsbiosEnum isbios = IsbiosEnum.no;
	/**
	 * Unlike the other yes/no flags, which start at no, a new machine counts as runnable until
	 * told otherwise.
	 */
	private RunnableEnum runnable = RunnableEnum.yes;
	private String romof;
	private String name;
	private String cloneof;
	private String sourcefile;
	private String description;
	private String year;
	private String manufacturer;
	private String genre;
	private String category;
	private String versionAdded;
	private int maxSimPlrs;
	private int maxAltPlrs;
	private boolean hiscoreDatSupport;
	private String miscControlsDetails;
	private String history;
	private String info;
	private java.util.ArrayList<Cheat> cheatCodes = new java.util.ArrayList<Cheat>();
	private java.util.HashMap<String, Biosset> biossets = new java.util.HashMap<String, Biosset>();
	private java.util.ArrayList<Rom> roms = new java.util.ArrayList<Rom>();
	private java.util.HashMap<String, Disk> disks = new java.util.HashMap<String, Disk>();
	private java.util.ArrayList<DeviceRef> device_refs = new java.util.ArrayList<DeviceRef>();
	private java.util.ArrayList<Sample> samples = new java.util.ArrayList<Sample>();
	private java.util.ArrayList<Chip> chips = new java.util.ArrayList<Chip>();
	private java.util.ArrayList<Port> ports = new java.util.ArrayList<Port>();
	private java.util.ArrayList<Display> displays = new java.util.ArrayList<Display>();
	private Sound sound;
	private Input input;
	private java.util.ArrayList<Dipswitch> dipswitchs = new java.util.ArrayList<Dipswitch>();
	private java.util.ArrayList<Configuration> configurations = new java.util.ArrayList<Configuration>();
	private java.util.HashMap<String, Adjuster> adjusters = new java.util.HashMap<String, Adjuster>();
	private Driver driver;
	private java.util.ArrayList<Feature> features = new java.util.ArrayList<Feature>();
	private java.util.ArrayList<Device> devices = new java.util.ArrayList<Device>();
	private java.util.HashMap<String, Slot> slots = new java.util.HashMap<String, Slot>();
	private java.util.HashMap<String, Softwarelist> softwarelists = new java.util.HashMap<String, Softwarelist>();
	private java.util.ArrayList<Ramoption> ramoptions = new java.util.ArrayList<Ramoption>();
	private SubsystemEnum subsystem = SubsystemEnum.unknown;
	/**
	 * Null means not yet computed; getChdRequired2 fills it on its first call and returns it
	 * unchanged on every later call, even if disks or devices are added afterwards.
	 */
	private TrueFalseEnum isCHDRequired; // Calculated property, inc. ancestors
	/**
	 * A linked set keeps tags in the order first added and silently ignores a tag that is already
	 * present.
	 */
	private java.util.LinkedHashSet<String> tags = new java.util.LinkedHashSet<String>();

	/**
	 * Both stay null until getCpus or getAudios builds them from chips on first use.
	 */
	private java.util.List<String> cpus;
	private java.util.List<String> audios;

	// ---------------------------------------------------------------------
	// Properties
	// ---------------------------------------------------------------------

	public ResourceTypesEnum getResourceType() {
		// The checks run in a fixed priority, so a BIOS that also names a parent is still reported
		// as BIOS, not Clone.
		if (isbios.equals(Machine.IsbiosEnum.yes)) {
			return ResourceTypesEnum.BIOS;
		}
		// Whitespace is trimmed first, so a cloneof of "  " counts as no parent and the machine
		// falls through to Mechanical or Parent.
		if ((cloneof != null) && (cloneof.trim().length() > 0)) {
			return ResourceTypesEnum.Clone;
		}
		// Reached only by non-BIOS, non-clone machines; anything left after this test is a Parent.
		if (ismechanical.equals(IsmechanicalEnum.yes)) {
			return ResourceTypesEnum.Mechanical;
		}
		return ResourceTypesEnum.Parent;
	}

	public java.util.List<String> getTags() {
		// Copies the set into an array and wraps it, giving a fixed-size list in tag order; add or
		// remove on it throws UnsupportedOperationException, and set changes only the copy, not
		// the machine's tags.
		return java.util.Arrays.asList(tags.toArray(new String[tags.size()]));
	}

	// Select a version of this calculation
	public TrueFalseEnum getChdRequired() {
		// Callers get the cached, ancestor-aware calculation.
		return getChdRequired2();
	}

	// Any device accepting a "chd" extension
	public TrueFalseEnum getChdRequired1() {
		// Scans every device's extension map with a case-insensitive match, so "CHD" and "chd"
		// both count; nothing is cached, so each call rescans.
		for (Device device : devices) {
			Map<String, Extension> extensions = device.getExtensions();
			for (Extension extension : extensions.values()) {
				if (extension.getName().equalsIgnoreCase("chd")) {
					return TrueFalseEnum.yes;
				}
			}
		}
		return TrueFalseEnum.no;
	}

	// "Easy" version
	private TrueFalseEnum getChdRequired2() {
		// Once any branch below has stored a result, the disks, devices and parent are never
		// examined again.
		if (isCHDRequired != null) {
			return isCHDRequired;
		}
		// A single disk entry is enough, whatever its name.
		if (disks.size() > 0) {
			// <disk> node in arcade
			return isCHDRequired = TrueFalseEnum.yes;
		}
		// Hard disk or cdrom (mess) in devices node
		for (Device device : devices) {
			// The type strings are compared case-sensitively, so only the exact lowercase words
			// "harddisk" and "cdrom" match.
			if (device.getType().equals("harddisk") || device.getType().equals("cdrom")) {
				return isCHDRequired = TrueFalseEnum.yes;
			}
		}
		// Check ancestors
		if (cloneof != null) {
			// Looks up the parent by name and calls its getChdRequired, so the search climbs clone
			// to parent to grandparent, and each machine on the way caches its own answer.
			Machine parentMachine = DataAccess.da.getMachine(cloneof);
			if (parentMachine != null) {
				// The parent's answer, yes or no, becomes this machine's cached answer.
				return isCHDRequired = parentMachine.getChdRequired();
			}
			// An empty or blank cloneof gets no warning; only a real name that the lookup missed
			// is reported before falling back to no.
			if (cloneof.trim().length() > 0) {
				System.err.println("Could not find parent game '" + cloneof + "'");
			}
		}
		// Default to a good assumption
		return isCHDRequired = TrueFalseEnum.no;
	}

	public TrueFalseEnum getMature() {
		// The match is a case-insensitive substring, so a genre of "Shooter / Mature" gives yes; a
		// null genre or category is simply skipped.
		if ((genre != null) && genre.toLowerCase().contains("mature")) {
			return TrueFalseEnum.yes;
		}
		if ((category != null) && category.toLowerCase().contains("mature")) {
			return TrueFalseEnum.yes;
		}
		return TrueFalseEnum.no;
	}

	public HasSamplesEnum getSamplesRequired() {
		// Yes as soon as one sample entry exists; the list starts empty, so a machine with no
		// samples added reports no.
		if ((samples != null) && (samples.size() > 0)) {
			return HasSamplesEnum.yes;
		}
		return HasSamplesEnum.no;
	}

	// ---------------------------------------------------------------------
	// Setters/Getters
	// ---------------------------------------------------------------------

	public String getSampleof() {
		return sampleof;
	}

	public void setSampleof(String sampleof) {
		this.sampleof = sampleof;
	}

	public IsmechanicalEnum getIsmechanical() {
		return ismechanical;
	}

	public void setIsmechanical(IsmechanicalEnum ismechanical) {
		this.ismechanical = ismechanical;
	}

	public IsdeviceEnum getIsdevice() {
		return isdevice;
	}

	public void setIsdevice(IsdeviceEnum isdevice) {
		this.isdevice = isdevice;
	}

	public IsbiosEnum getIsbios() {
		return isbios;
	}

	public void setIsbios(IsbiosEnum isbios) {
		this.isbios = isbios;
	}

	public RunnableEnum getRunnable() {
		return runnable;
	}

	public void setRunnable(RunnableEnum runnable) {
		this.runnable = runnable;
	}

	public String getRomof() {
		return romof;
	}

	public void setRomof(String romof) {
		this.romof = romof;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCloneof() {
		return cloneof;
	}

	public void setCloneof(String cloneof) {
		this.cloneof = cloneof;
	}

	public String getSourcefile() {
		return sourcefile;
	}

	public void setSourcefile(String sourcefile) {
		this.sourcefile = sourcefile;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getVersionAdded() {
		return versionAdded;
	}

	public void setVersionAdded(String versionAdded) {
		this.versionAdded = versionAdded;
	}

	public int getMaxSimPlrs() {
		return maxSimPlrs;
	}

	public void setMaxSimPlrs(int maxSimPlrs) {
		this.maxSimPlrs = maxSimPlrs;
	}

	public int getMaxAltPlrs() {
		return maxAltPlrs;
	}

	public void setMaxAltPlrs(int maxAltPlrs) {
		this.maxAltPlrs = maxAltPlrs;
	}

	public boolean isHiscoreDatSupport() {
		return hiscoreDatSupport;
	}

	public void setHiscoreDatSupport(boolean hiscoreDatSupport) {
		this.hiscoreDatSupport = hiscoreDatSupport;
	}

	public String getMiscControlsDetails() {
		return miscControlsDetails;
	}

	public void setMiscControlsDetails(String miscControlsDetails) {
		this.miscControlsDetails = miscControlsDetails;
	}

	public String getHistory() {
		return history;
	}

	public void setHistory(String history) {
		this.history = history;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public Cheat getCheat(int index) {
		return cheatCodes.get(index);
	}

	/**
	 * Unlike the other list getters this returns the backing list itself, so a caller's additions
	 * or removals change this machine's cheats.
	 */
	public java.util.List<Cheat> getCheats() {
		return cheatCodes;
	}

	public void addCheat(Cheat cheat) {
		cheatCodes.add(cheat);
	}

	public Biosset getBiosset(String name) {
		return biossets.get(name);
	}

	public java.util.Map<String, Biosset> getBiossets() {
		return java.util.Collections.unmodifiableMap(biossets);
	}

	public void addBiosset(Biosset biosset) {
		// HashMap.put returns the entry it replaced, so a non-null result means a second biosset
		// with the same name has displaced the first, and the warning names that key.
		if (biossets.put(biosset.getName(), biosset) != null) {
			System.err.println("Warning - data being overwritten: Machine.biosset; key='" + biosset.getName() + "'");
		}
	}

	/**
	 * Stops at the first ROM whose status is baddump; a machine with no ROMs reports no.
	 */
	public TrueFalseEnum getBadDumpRoms() {
		for (Rom rom : roms) {
			if (rom.getStatus().equals(Rom.StatusEnum.baddump)) {
				return TrueFalseEnum.yes;
			}
		}
		return TrueFalseEnum.no;
	}

	/**
	 * Same scan as getBadDumpRoms, looking for nodump entries instead.
	 */
	public TrueFalseEnum getNoDumpRoms() {
		for (Rom rom : roms) {
			if (rom.getStatus().equals(Rom.StatusEnum.nodump)) {
				return TrueFalseEnum.yes;
			}
		}
		return TrueFalseEnum.no;
	}

	public Rom getRom(int index) {
		return roms.get(index);
	}

	public java.util.List<Rom> getRoms() {
		// The view is read-only but live, so ROMs added later appear in it.
		return java.util.Collections.unmodifiableList(roms);
	}

	public void addRom(Rom rom) {
		roms.add(rom);
	}

	public Disk getDisk(String name) {
		return disks.get(name);
	}

	public java.util.Map<String, Disk> getDisks() {
		return java.util.Collections.unmodifiableMap(disks);
	}

	public void addDisk(Disk disk) {
		// Same replace-and-warn rule as addBiosset, keyed on the disk name.
		if (disks.put(disk.getName(), disk) != null) {
			System.err.println("Warning - data being overwritten: Machine.disk; key='" + disk.getName() + "'");
		}
	}

	public DeviceRef getDeviceRef(int index) {
		return device_refs.get(index);
	}

	public java.util.List<DeviceRef> getDeviceRefs() {
		return java.util.Collections.unmodifiableList(device_refs);
	}

	public void addDeviceRef(DeviceRef device_ref) {
		device_refs.add(device_ref);
	}

	public Sample getSample(int index) {
		return samples.get(index);
	}

	public java.util.List<Sample> getSamples() {
		return java.util.Collections.unmodifiableList(samples);
	}

	public void addSample(Sample sample) {
		samples.add(sample);
	}

	public Port getPort(int index) {
		return ports.get(index);
	}

	public java.util.List<Port> getPorts() {
		return java.util.Collections.unmodifiableList(ports);
	}

	public void addPort(Port port) {
		ports.add(port);
	}

	public Chip getChip(int index) {
		return chips.get(index);
	}

	public java.util.List<Chip> getChips() {
		return java.util.Collections.unmodifiableList(chips);
	}

	public void addChip(Chip chip) {
		chips.add(chip);
	}

	public java.util.List<String> getCpus() {
		// Built only on the first call, keeping chip order; chips added after that call do not
		// appear in later results.
		if (cpus == null) {
			cpus = new java.util.ArrayList<String>();
			for (Chip chip : chips) {
				if (chip.getType().equals(Chip.TypeEnum.cpu)) {
					cpus.add(chip.getName());
				}
			}
		}
		return cpus;
	}

	public java.util.List<String> getAudios() {
		// Same one-time build as getCpus, keeping only chips typed audio.
		if (audios == null) {
			audios = new java.util.ArrayList<String>();
			for (Chip chip : chips) {
				if (chip.getType().equals(Chip.TypeEnum.audio)) {
					audios.add(chip.getName());
				}
			}
		}
		return audios;
	}

	public Display getDisplay(int index) {
		return displays.get(index);
	}

	public java.util.List<Display> getDisplays() {
		return java.util.Collections.unmodifiableList(displays);
	}

	public void addDisplay(Display display) {
		displays.add(display);
	}

	public Sound getSound() {
		return sound;
	}

	public void setSound(Sound sound) {
		this.sound = sound;
	}

	public Input getInput() {
		return input;
	}

	public void setInput(Input input) {
		this.input = input;
	}

	public Dipswitch getDipswitch(int index) {
		return dipswitchs.get(index);
	}

	public java.util.List<Dipswitch> getDipswitchs() {
		return java.util.Collections.unmodifiableList(dipswitchs);
	}

	public void addDipswitch(Dipswitch dipswitch) {
		dipswitchs.add(dipswitch);
	}

	public Configuration getConfiguration(int index) {
		return configurations.get(index);
	}

	public java.util.List<Configuration> getConfigurations() {
		return java.util.Collections.unmodifiableList(configurations);
	}

	public void addConfiguration(Configuration configuration) {
		configurations.add(configuration);
	}

	public Adjuster getAdjuster(String name) {
		return adjusters.get(name);
	}

	public java.util.Map<String, Adjuster> getAdjusters() {
		return java.util.Collections.unmodifiableMap(adjusters);
	}

	public void addAdjuster(Adjuster adjuster) {
		// Same replace-and-warn rule as addBiosset, keyed on the adjuster name.
		if (adjusters.put(adjuster.getName(), adjuster) != null) {
			System.err.println("Warning - data being overwritten: Machine.adjuster; key='" + adjuster.getName() + "'");
		}
	}

	public Driver getDriver() {
		return driver;
	}

	public void setDriver(Driver driver) {
		this.driver = driver;
	}

	public Feature getFeature(int index) {
		return features.get(index);
	}

	public java.util.List<Feature> getFeatures() {
		return java.util.Collections.unmodifiableList(features);
	}

	public void addFeature(Feature feature) {
		features.add(feature);
	}

	public Device getDevice(int index) {
		return devices.get(index);
	}

	public java.util.List<Device> getDevices() {
		return java.util.Collections.unmodifiableList(devices);
	}

	public void addDevice(Device device) {
		devices.add(device);
	}

	public Slot getSlot(String name) {
		return slots.get(name);
	}

	public java.util.Map<String, Slot> getSlots() {
		return java.util.Collections.unmodifiableMap(slots);
	}

	public void addSlot(Slot slot) {
		// Same replace-and-warn rule as addBiosset, keyed on the slot name.
		if (slots.put(slot.getName(), slot) != null) {
			System.err.println("Warning - data being overwritten: Machine.slot; key='" + slot.getName() + "'");
		}
	}

	public Softwarelist getSoftwarelist(String name) {
		return softwarelists.get(name);
	}

	public java.util.Map<String, Softwarelist> getSoftwarelists() {
		return java.util.Collections.unmodifiableMap(softwarelists);
	}

	public void addSoftwarelist(Softwarelist softwarelist) {
		// Same replace-and-warn rule as addBiosset, keyed on the software list name.
		if (softwarelists.put(softwarelist.getName(), softwarelist) != null) {
			System.err.println("Warning - data being overwritten: Machine.softwarelist; key='" + softwarelist.getName() + "'");
		}
	}

	public Ramoption getRamoption(int index) {
		return ramoptions.get(index);
	}

	public java.util.List<Ramoption> getRamoptions() {
		return java.util.Collections.unmodifiableList(ramoptions);
	}

	public void addRamoption(Ramoption ramoption) {
		ramoptions.add(ramoption);
	}

	public SubsystemEnum getSubsystem() {
		return subsystem;
	}

	public void setSubsystem(SubsystemEnum subsystem) {
		this.subsystem = subsystem;
	}

	public String getTag(int index) {
		throw new UnsupportedOperationException("Not implemented");
	}

	public boolean removeTag(String tag) {
		// Returns true only when the tag was present and has been removed.
		return tags.remove(tag);
	}

	public void removeAllTags() {
		tags.clear();
	}

	public void addTag(String tag) {
		// Adding a tag that is already present leaves its original position unchanged.
		tags.add(tag);
	}
}
