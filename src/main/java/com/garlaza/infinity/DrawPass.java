/*
 * Selects which of CubeRenderer's two passes drawPass runs.
 */
package com.garlaza.infinity;

public enum DrawPass { EDGES, SIDES }
