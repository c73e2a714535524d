/*
 * Stores one input control's numeric ranges, player and button counts and way settings, and
 * derives a label from its type and ways. getTypeWays builds that label on first call and keeps
 * it, so type, ways and ways2 must be set before that call; later setter calls do not change the
 * kept label.
 */
package ca.renronor.mame.model;

import java.io.Serializable;

public class Control implements Serializable {
    private static final long serialVersionUID = 1L;

	private int sensitivity;
    private int minimum;
    private int keydelta;
    private int maximum;
    private String type; //MAME: attribute type
    private int player;
    private int buttons;
    private int reqbuttons;
    private ReverseEnum reverse = ReverseEnum.no;  //MAME: attribute reverse
    private String ways;
    private String ways2;   //MAME: attribute ways2
    private int ways3;  //MAME: attribute ways3
    
    // extras
    private transient String typeWays;

    public static enum ReverseEnum {
        no,
        yes
    }
    
    public ReverseEnum getReverse() {
		return reverse;
	}

	public void setReverse(ReverseEnum reverse) {
		this.reverse = reverse;
	}

	public int getWays3() {
		return this.ways3;
	}

	public void setWays3(int ways3) {
		this.ways3 = ways3;
	}

	public String getWays2() {
		return this.ways2;
	}

	public void setWays2(String ways2) {
		this.ways2 = ways2;
	}

	public int getSensitivity() {
		return this.sensitivity;
	}

	public void setSensitivity(int sensitivity) {
		this.sensitivity = sensitivity;
	}

	public int getMinimum() {
		return this.minimum;
	}

	public void setMinimum(int minimum) {
		this.minimum = minimum;
	}

	public int getKeydelta() {
		return this.keydelta;
	}

	public void setKeydelta(int keydelta) {
		this.keydelta = keydelta;
	}

	public int getMaximum() {
		return this.maximum;
	}

	public void setMaximum(int maximum) {
		this.maximum = maximum;
	}

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPlayer() {
        return player;
    }

    public void setPlayer(int player) {
        this.player = player;
    }

    public int getButtons() {
        return buttons;
    }

    public void setButtons(int buttons) {
        this.buttons = buttons;
    }

    public int getReqbuttons() {
        return reqbuttons;
    }

    public void setReqbuttons(int reqbuttons) {
        this.reqbuttons = reqbuttons;
    }
    
    /**
     * Any type ending in "joy" gets prefix, type, count and "way" joined; for example type "joy"
     * with ways "vertical2" gives "vjoy2way", with ways "8" and ways2 "2" gives "joy4way", and
     * with ways "5 (half8)" gives "joy8way". Other types such as "paddle" return the type
     * unchanged.
     */
    public String getTypeWays() {
    	if (typeWays == null) {
    		if (this.type.endsWith("joy")) {
    			String prefix = "";
    			String wayCount = this.ways;
    			if (this.ways.equals("3 (half4)")) {
    				wayCount = "4";
    			}
    			else if (this.ways.equals("5 (half8)")) {
    				wayCount = "8";
    			}
    			else if (this.ways.equals("vertical2")) {
    				wayCount = "2";
    				prefix = "v";
    			}
    			else if (this.ways.equals("8") && this.ways2 != null) {
    				if (this.ways2.equals("2")) {
    					wayCount = "4";
    				}
    			}
    			typeWays = String.format("%s%s%sway", prefix, type, wayCount);
    		}
    		else {
    			typeWays = type;
    		}
    	}
    	return this.typeWays;
    }
    
    
    /**
     * Always throws, so typeWays can only be set by getTypeWays itself.
     */
    public void setTypeWays(String s) {
    	throw new UnsupportedOperationException("Not supported");
    }

    public String getWays() {
        return this.ways;
    }

    public void setWays(String ways) {
        this.ways = ways;
    }
}
