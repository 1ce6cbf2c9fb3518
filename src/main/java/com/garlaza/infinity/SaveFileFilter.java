/*
 * Accepts any name ending in .jjj, ignoring letter case and the directory.
 */
package com.garlaza.infinity;

import java.io.File;
import java.io.FilenameFilter;

class SaveFileFilter implements FilenameFilter {

	final SaveManager manager;
	
	SaveFileFilter(SaveManager parent){
		manager = parent;
	}
	
	@Override
	public boolean accept(File dir, String filename) {
		return filename.toLowerCase().endsWith(".jjj");
	}

}
