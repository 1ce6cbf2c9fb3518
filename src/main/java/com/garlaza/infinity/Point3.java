/*
 * A plain mutable float triple; add changes the receiver, so every holder of that object sees the
 * shift.
 */
package com.garlaza.infinity;

/**
 * A point or offset in 3D space.
 */
public class Point3 {
	public float x, y, z;

	public Point3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Shifts this point by p, in place.
	 */
	public void add(Point3 p) {
		x += p.x;
		y += p.y;
		z += p.z;
	}
}
