package fr.prineno.rcr.tallatec.kernel.editor;

/**
 * Without a scale manager, TallatecEditor reports a scale of 1.0 and ignores setScale.
 */
public  interface ScaleManager {

public	double getScale();

public	void setScale(double newValue);
}
