/*
 * Holds one board cell: its phase, where 0 marks an empty cell, its x, y, z position and a dirty
 * counter; the constructor calls reset, so every new cell starts empty at -1, -1, -1.
 */
package com.garlaza.infinity;

public class Cell {
    public Cell(){
        reset();
    }
    public int phase;
    public int prevX;
    public int prevY;
    public int prevZ;
    public int prevPhase;
    public int x;
    public int y;
    public int z;
    public int dirty;
    public void reset(){
        phase = 0;
        prevX = -1;
        prevY = -1;
        prevZ = -1;
        prevPhase = 0;
        x = -1;
        y = -1;
        z = -1;
        dirty = 0;
    }
    /**
     * Stores the new position and clears dirty; phase itself is left as it is.
     */
    public void update(int x, int y, int z){
        this.prevPhase = phase;
        this.x = x;
        this.y = y;
        this.z = z;
        this.prevX = x;
        this.prevY = y;
        this.prevZ = z;
        dirty = 0;
    }
}
