/*
 * Holds a machine's coin, player and button counts, tilt and service flags, an ordered list of
 * controls and a map of control details keyed by base name. Controls and details are only added
 * one at a time, setControls throws, and the getters return read-only views.
 */
package ca.renronor.mame.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Input implements Serializable {
    private static final long serialVersionUID = 1L;

	public static enum TiltEnum {
        no,
        yes
    }

    public static enum ServiceEnum {
        no,
        yes
    }

    private int coins;
    private TiltEnum tilt = TiltEnum.no;    //attribute tilt
    private int players;
    private ServiceEnum service = ServiceEnum.no;   //attribute service
    private int buttons;
    private ArrayList<Control> controls = new ArrayList<>();
    /**
     * LinkedHashMap keeps first-insertion order; re-adding a detail with an existing baseName
     * replaces the value but leaves its position unchanged.
     */
    private LinkedHashMap<String, ControlDetail> details = new LinkedHashMap<>();

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public TiltEnum getTilt() {
        return tilt;
    }

    public void setTilt(TiltEnum tilt) {
        this.tilt = tilt;
    }

    public int getPlayers() {
        return players;
    }

    public void setPlayers(int players) {
        this.players = players;
    }

    public ServiceEnum getService() {
        return service;
    }

    public void setService(ServiceEnum service) {
        this.service = service;
    }

    public Control getControl(int index) {
        return controls.get(index);
    }

    public List<Control> getControls() {
        return Collections.unmodifiableList(controls);
    }

    /**
     * Always throws UnsupportedOperationException, so the controls list can only grow through
     * addControl.
     */
    public void setControls(List<Control> list) {
        throw new UnsupportedOperationException("Not supported");
    }

    public void addControl(Control control) {
        controls.add(control);
    }
    
    /**
     * Returns null when no detail is stored under that base name.
     */
    public ControlDetail getControlDetail(String baseName) {
		return details.get(baseName);
	}
	
	public Map<String, ControlDetail> getControlDetails() {
	    return Collections.unmodifiableMap(details);
	}

	/**
	 * Reads the package-private field directly. A null detail throws NullPointerException.
	 */
	public void addControlDetail(ControlDetail detail) {
		details.put(detail.baseName, detail);
	}
}
