package fr.prineno.rcr.tallatec.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter accepting directories and the files whose name ends with one of the given
 * suffixes, compared without case ("cogxml" accepts "a.cogxml" and "B.COGXML").
 */
public class SuffixFileFilter extends FileFilter {

	private final String[] suffixes;

	private final String description;

	/**
	 * @param suffixes the accepted extensions, without the dot
	 * @param description the text shown in the chooser's file type list
	 */
	public SuffixFileFilter(String[] suffixes, String description) {
		this.suffixes = suffixes;
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName().toLowerCase();
		for (int i = 0; i < suffixes.length; i++) {
			if (name.endsWith("." + suffixes[i].toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
