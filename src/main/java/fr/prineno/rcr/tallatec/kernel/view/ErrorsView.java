package fr.prineno.rcr.tallatec.kernel.view;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.property.CGObjectProperty;

import java.util.Vector;

/**
 * Five addMessage forms are offered. An error is anchored either by an int id or by a CGObject,
 * together with a vector of the CGObjects involved. The property at fault is given either as a
 * CGObjectProperty or as its int id plus its value as a String. In these four forms, the first
 * element of descriptions must be the user message as a String. An optional second String carries
 * technical details. The three-argument form takes a plain message string and a vector of related
 * values instead. getMessageCount counts the messages added since the last clearMessages call.
 * Implementations should therefore keep every added message until clearMessages is called,
 * whichever form added it.
 */
public interface ErrorsView extends TallatecView
{
	/**
	 * Ajoute un message dans la liste des erreurs de la vue
	 * 
	 * @param id
	 *  	  identification du message
	 * @param cog_involved
	 *  	  vecteur d'objets conceptuels graphiques li&eacute;s &agrave; l'erreur
	 * @param property_involved
	 *  	  propri&eacute;t&eacute; objet conceptuel graphique li&eacute;e &agrave; l'erreur
	 * @param descriptions
	 *  	  vecteur de descriptions de l'erreur <br>
	 *  	  le premier &eacute;l&eacute;ment doit &ecirc;tre une cha&icirc;ne de caract&egrave;re
	 *  	  contenant le message utilisateur <br>
	 *  	  le second est facultatif et contient les d&eacute;tails techniques de
	 *  	  l'erreur sous forme de cha&icirc;ne de caract&egrave;res &eacute;galement
	 */
	public void addMessage (int id, Vector cog_involved,
							CGObjectProperty property_involved, Vector descriptions);
	
	/**
	 * Ajoute un message dans la liste des erreurs de la vue
	 * 
	 * @param id
	 *  	  identification du message
	 * @param cog_involved
	 *  	  vecteur d'objets conceptuels graphiques li&eacute;s &agrave; l'erreur
	 * @param property_involved_id
	 *  	  identifiant de la propri&eacute;t&eacute; li&eacute;e &agrave; l'erreur
	 * @param property_value
	 *  	  valeur de la propri&eacute;t&eacute; li&eacute;e &agrave; l'erreur
	 * @param descriptions
	 *  	  vecteur de descriptions de l'erreur <br>
	 *  	  le premier &eacute;l&eacute;ment doit &ecirc;tre une cha&icirc;ne de caract&egrave;re
	 *  	  contenant le message utilisateur <br>
	 *  	  le second est facultatif et contient les d&eacute;tails techniques de
	 *  	  l'erreur sous forme de cha&icirc;ne de caract&egrave;res &eacute;galement
	 */
	public void addMessage (int id, Vector cog_involved, int property_involved_id,
							String property_value, Vector descriptions);
	
	/**
	 * Ajoute un message dans la liste des erreurs de la vue
	 * 
	 * @param id
	 *  	  identification du message
	 * @param message
	 *  	  message
	 * @param values
	 *  	  valeurs li&eacute;es au message
	 */
	public void addMessage (int id, String message, Vector values);
	
	/**
	 * Ajoute un message dans lapropri&eacute;t&eacute; liste des erreurs de la vue
	 * 
	 * @param involved_cog
	 *  	  objet conceptuel graphique li&eacute; &agrave; l'erreur
	 * @param cog_involved
	 * 		  vecteur d'objet conceptuel graphique li&eacute; &agrave; l'erreur
	 * @param property_involved
	 *  	  propri&eacute;t&eacute; objet conceptuel graphique li&eacute;e &agrave; l'erreur
	 * @param descriptions
	 *  	  vecteur de descriptions de l'erreur
	 *  	  le premier &eacute;l&eacute;ment doit &ecirc;tre une cha&icirc;ne de caract&egrave;re
	 *  	  contenant le message utilisateur 
	 *  	  le second est facultatif et contient les d&eacute;tails techniques de
	 *  	  l'erreur sous forme de cha&icirc;ne de caract&egrave;res &eacute;galement
	 */
	public void addMessage (CGObject involved_cog, Vector cog_involved,
							CGObjectProperty property_involved, Vector descriptions);
	
	/**
	 * Ajoute un message dans lapropri&eacute;t&eacute; liste des erreurs de la vue
	 * 
	 * @param involved_cog
	 *  	  objet conceptuel graphique li&eacute; &agrave; l'erreur
	 * @param cog_involved
	 * 		  vecteur d'objet conceptuel graphique li&eacute; &agrave; l'erreur
	 * @param property_involved_id
	 *  	  identifiant de la propri&eacute;t&eacute; li&eacute;e &agrave; l'erreur
	 * @param property_involved_value
	 *  	  valeur de la propri&eacute;t&eacute; li&eacute;e &agrave; l'erreur
	 * @param descriptions
	 *  	  vecteur de descriptions de l'erreur
	 *  	  le premier &eacute;l&eacute;ment doit &ecirc;tre une cha&icirc;ne de caract&egrave;re
	 *  	  contenant le message utilisateur 
	 *  	  le second est facultatif et contient les d&eacute;tails techniques de
	 *  	  l'erreur sous forme de cha&icirc;ne de caract&egrave;res &eacute;galement
	 */
	public void addMessage (CGObject involved_cog, Vector cog_involved, int property_involved_id,
						    String property_involved_value, Vector descriptions);

	/**
	 * Vide la liste des messages
	 */
	public void clearMessages();
	
	/**
	 * Renvoie le nombre d'erreurs de la vue
	 * 
	 * @return le nombre d'erreurs de la vue
	 */
	public int getMessageCount();
}
