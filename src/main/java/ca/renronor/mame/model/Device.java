/*
 * Holds a device's tag, mandatory flag, interface, type and fixed-image flag, plus name-keyed maps
 * of instances and extensions. The add methods key each entry by its getName value, and the map
 * getters return read-only views of those maps.
 */
package ca.renronor.mame.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Device implements Serializable {
    private static final long serialVersionUID = 1L;

    private String tag;
    private String mandatory;
    /**
     * Has a leading underscore because interface is a reserved word in Java.
     */
    private String _interface;
    private String type;
    private boolean fixed_image = false;
    /**
     * HashMap gives no iteration order, so callers walking getInstances or getExtensions should
     * not rely on the order in which entries were added.
     */
    private HashMap<String,Instance> instances = new HashMap<>();
    private HashMap<String,Extension> extensions = new HashMap<>();

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMandatory() {
        return mandatory;
    }

    public void setMandatory(String mandatory) {
        this.mandatory = mandatory;
    }

    public String getInterface() {
        return _interface;
    }

    public void setInterface(String _interface) {
        this._interface = _interface;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isFixed_image() {
        return fixed_image;
    }

    public void setFixed_image(boolean fixed_image) {
        this.fixed_image = fixed_image;
    }

    public Instance getInstance(String name) {
        return instances.get(name);
    }

    public Map<String, Instance> getInstances() {
        return Collections.unmodifiableMap(instances);
    }

    public void addInstance(Instance instance) {
        // put returns the earlier entry stored under the same name, so a duplicate name replaces
        // the old instance and only logs a warning to standard error; the last one added wins.
        if (instances.put(instance.getName(), instance) != null) {
                System.err.println("Warning - data being overwritten: Device.instance; key='" + instance.getName() + "'");
            }
    }

    public Extension getExtension(String name) {
        return extensions.get(name);
    }

    public Map<String, Extension> getExtensions() {
        return Collections.unmodifiableMap(extensions);
    }

    /**
     * Follows the same replace-and-warn rule as addInstance, applied to extensions.
     */
    public void addExtension(Extension extension) {
            if (extensions.put(extension.getName(), extension) != null) {
                System.err.println("Warning - data being overwritten: Device.extension; key='" + extension.getName() + "'");
            }
        }
}
