package fr.prineno.rcr.tallatec.kernel.view;

/**
 * decrit une vue de visualisation et/ou edition d'un objet conceptuel graphique
 * 
 * 
 */
public interface IndividualView extends TallatecView
{
	//TODO YET A DEFINE???

}
