/*
 * Describes one control of a player as a set of loosely related fields: base name, player number,
 * control type, axis, side, colour, count, function and a free-form detail string. The fields are
 * package-private, so Input can key details by baseName without calling the getter.
 */
package ca.renronor.mame.model;

import java.io.Serializable;

public class ControlDetail implements Serializable {
    private static final long serialVersionUID = 1L;

	public enum ControlType {
        joystick,
        paddle,
        trackball,
        button,
        dial,
        pedal,
        lightgun,
        ad_stick,
        coin,
        start,
        stick
    }
    
    public enum Axis {
    	up,
    	down,
    	left,
    	right,
    	x,
    	y,
    	z
    }
    
    public enum Side {
    	left,
    	right
    }
    
    /**
     * Used as the key in Input's detail map, so two details with the same baseName replace each
     * other there.
     */
    String baseName;
    int playerNum;
    ControlType type;
    String ctlDtl;
    Axis axis;
    String colour;
    Side side;
    int count;
    String function;
    
	public String getBaseName() {
		return baseName;
	}
	public void setBaseName(String baseName) {
		this.baseName = baseName;
	}
	public int getPlayerNum() {
		return playerNum;
	}
	public void setPlayerNum(int playerNum) {
		this.playerNum = playerNum;
	}
	public ControlType getType() {
		return type;
	}
	public void setType(ControlType type) {
		this.type = type;
	}
	public String getCtlDtl() {
		return ctlDtl;
	}
	public void setCtlDtl(String ctlDtl) {
		this.ctlDtl = ctlDtl;
	}
	
	public Axis getAxis() {
		return axis;
	}
	public void setAxis(Axis axis) {
		this.axis = axis;
	}
	public String getColour() {
		return colour;
	}
	/**
	 * Interning makes equal colour strings share one instance across details; a null argument
	 * throws NullPointerException here.
	 */
	public void setColour(String colour) {
		this.colour = colour.intern();
	}
	public Side getSide() {
		return side;
	}
	public void setSide(Side side) {
		this.side = side;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getFunction() {
		return function;
	}
	public void setFunction(String function) {
		this.function = function;
	}
}
