/*
 * Holds a mutable width and height; with no no-argument constructor, it is always built with both
 * values.
 */
package net.bravilix.witness.protocol.json_obj;

/**
 * A width and a height.
 */
public class Size {

	int w;
	int h;

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}

	public Size(int w, int h) {
		this.w = w;
		this.h = h;
	}

}
