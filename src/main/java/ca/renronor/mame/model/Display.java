/*
 * Holds a screen's geometry, timing, rotation, flip and type, and derives an orientation and a
 * resolution string from them. getOrientation reads only rotate, and getResolution combines it
 * with the swap-res setting of the general section, read from Config on each call.
 */
package ca.renronor.mame.model;

import ca.renronor.maws.Config;

import java.io.Serializable;

public class Display implements Serializable {
    private static final long serialVersionUID = 1L;

    private int vtotal;
    private int hbend;
    private RotateEnum rotate;
    private String tag;
    private int width;
    private int pixclock;
    private int vbend;
    private TypeEnum type;
    private int height;
    private int hbstart;
    private FlipxEnum flipx = FlipxEnum.no;  //attribute flipx
    private int htotal;
    /**
     * Is stored as a double so fractional refresh rates are kept.
     */
    private double refresh;
    private int vbstart;

    /**
     * The constants carry a leading underscore because Java identifiers cannot start with a digit.
     */
    public enum RotateEnum {
        _270,
        _180,
        _90,
        _0
    }

    public enum TypeEnum {
        raster,
        lcd,
        unknown,
        vector,
        svg
    }

    public enum FlipxEnum {
        no,
        yes
    }

    public enum Orientation {
        horizontal,
        vertical
    }

    /**
     * Only _90 and _270 count as vertical; _0, _180 and a null rotate all give horizontal.
     */
    public Orientation getOrientation() {
        if (rotate != null && (rotate.equals(RotateEnum._90) || rotate.equals(RotateEnum._270))) {
            return Orientation.vertical;
        }
        return Orientation.horizontal;
    }

    public RotateEnum getRotate() {
        return rotate;
    }

    public void setRotate(RotateEnum rotate) {
        this.rotate = rotate;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * With width 224, height 288 and rotate _90, the result is "224x288" by default and "288x224"
     * when swap-res parses as true.
     */
    public String getResolution() {
        String swapres = Config.getConfig("general", "swap-res");
        // Boolean.parseBoolean accepts "true" in any letter case and treats everything else as
        // false; the null check keeps a missing setting on the plain width-first form.
        if (swapres != null && Boolean.parseBoolean(swapres)) {
            // Horizontal displays keep width first even with swapping on.
            if (this.getOrientation() == Orientation.vertical) {
                return height + "x" + width;
            }
        }
        return width + "x" + height;
    }

    public int getPixclock() {
        return pixclock;
    }

    public void setPixclock(int pixclock) {
        this.pixclock = pixclock;
    }

    public int getVbend() {
        return vbend;
    }

    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHbstart() {
        return hbstart;
    }

    public FlipxEnum getFlipx() {
        return flipx;
    }

    public void setFlipx(FlipxEnum flipx) {
        this.flipx = flipx;
    }

    public int getVtotal() {
        return vtotal;
    }

    public void setVtotal(int vtotal) {
        this.vtotal = vtotal;
    }

    public int getHbend() {
        return hbend;
    }

    public void setHbend(int hbend) {
        this.hbend = hbend;
    }

    public void setVbend(int vbend) {
        this.vbend = vbend;
    }

    public void setHbstart(int hbstart) {
        this.hbstart = hbstart;
    }

    public int getHtotal() {
        return htotal;
    }

    public void setHtotal(int htotal) {
        this.htotal = htotal;
    }

    public double getRefresh() {
        return refresh;
    }

    public void setRefresh(double refresh) {
        this.refresh = refresh;
    }

    public int getVbstart() {
        return vbstart;
    }

    public void setVbstart(int vbstart) {
        this.vbstart = vbstart;
    }
}
