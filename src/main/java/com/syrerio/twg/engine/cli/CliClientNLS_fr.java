/*
 * Provides the French texts for the command-line client: error messages, usage help lines and
 * notices for options no longer supported. Keys match the English and Spanish tables one for one,
 * and only the values differ. The values follow French style by putting a space before each colon,
 * as in Erreur :.
 */
package com.syrerio.twg.engine.cli;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle chooses this class for French locales through the _fr suffix. A
 * regional French locale falls back to it when no more specific bundle for that region exists.
 */
public class CliClientNLS_fr extends ListResourceBundle
{
  /**
   * Gives the key and value pairs that ListResourceBundle copies into its lookup map. Keys must be
   * String, and no key or value may be null.
   */
  public Object[][] getContents()
    {
      // The same array is returned on every call, with no defensive copy.
      return contents;
    }

  /**
   * The option letters, and the -l and -b flags named in the UNSUP notices, are command syntax, so
   * they stay as in the other locales while the prose around them is translated. Option lines keep
   * the colon 18 characters after the tab; for example, -s <address> is 12 characters plus 6
   * spaces. Each multi-line notice is one constant string joined with +, with newline escapes
   * marking its line breaks. Only UNSUP.LEGACY_LOG ends with one.
   */
  private static final Object[][] contents =
  {
    { "ERROR.COMM",             "Erreur : Echec de la communication de service" },
    { "ERROR.HOST",             "Erreur : Adresse de serveur IBM Director erronée" },
    { "ERROR.GEN_NETWORK",      "Erreur : Erreur réseau générale" },
    { "ERROR.QUOTES",           "Erreur : Utilisation incorrecte des guillemets" },
    { "ERROR.LINK",             "Erreur : Echec de la liaison de données" },
    { "ERROR.ID",               "Erreur : ID de superutilisateur erroné" },
    { "ERROR.PIPE",             "Erreur : Echec de lecture du canal" },
    { "ERROR.ID_EXCEEDED",      "Erreur : Nombre de sessions de connexion de l'ID utilisateur dépassé" },
    { "ERROR.PARM",             "Erreur : Paramètres de liaison de données erronés" },
    { "ERROR.NO_SERVER",        "Erreur : Serveur non spécifié" },
    { "ERROR.INCOMPLETE_CMD",   "Erreur : Sélection manquante de commande et de regroupement" },
    { "ERROR.DWNLEVEL_LINK",    "Erreur : Ancienne version du serveur, connexion refusée" },
    { "USAGE.14",               "ArgumentsCommande sont les entrées spécifiques aux commandes utilisées pendant le traitement" },
    { "ERROR.PASSWORDEXP",      "Erreur : Mot de passe expiré" },
    { "USAGE.13",               "Commande spécifie la fonction à exécuter du regroupement" },
    { "USAGE.12",               "Regroupement spécifie le regroupement que vous souhaitez invoquer" },
    { "USAGE.11",               "\t-o <linkparms>    : Remplacement du paramètre de liaison de données (facultatif)" },
    { "USAGE.10",               "\t-k <datalink>     : Remplacement de la connexion au serveur de liaisons de données (facultatif)" },
    { "UNSUP.LEGACY_LOG",        "L'option de liste du journal (-l) n'est plus prise en charge.\n"+
                                 "Pour plus d'informations sur la fonction qui la remplace, reportez-vous aux\n"+
                                 "publications du produit.\n"},
    { "ERROR.FILE_READ",        "Erreur : Erreur de chargement de fichier" },
    { "ERROR.NO_USERID",        "Erreur : ID de superutilisateur non spécifié" },
    { "ERROR.UPLEVEL_LINK",     "Erreur : Ancienne version du client, connexion refusée" },
    { "ERROR.COMM_REFUSED",     "Erreur : Connexion réseau refusée" },
    { "ERROR",                  "Erreur :" },
    { "ERROR.FILE_NOT_FOUND",   "Erreur : Fichier spécifié introuvable" },
    { "ERROR.PASSWORD",         "Erreur : Mot de passe erroné" },
    { "ERROR.NO_PASSWORD",      "Erreur : Mot de passe non spécifié" },
    { "USAGE.9",                "\t-r                : Entrée d'argument de lecture depuis un canal (facultatif)" },
    { "USAGE.8",                "\t-f <filename>     : Fichier de chargement dans la mémoire tampon commandArguments[N+1](facultatif)" },
    { "USAGE.7",                "Options (voir ci-dessous) spécifie des commandes facultatives qui orientent le comportement du client DIRCMD :" },
    { "USAGE.6",                "\t-p <passwd>       : Mot de passe (obligatoire)" },
    { "USAGE.5",                "\t-u <userid>       : ID utilisateur (obligatoire)" },
    { "USAGE.4",                "\t-s <address>      : Adresse du serveur (obligatoire)" },
    { "USAGE.3",                "ArgumentsGestion (voir ci-dessous) spécifie le serveur de gestion et le compte utilisateur :" },
    { "USAGE.2",                "Syntaxe : dircmd ArgumentsGestion [Options] Regroupement Commande [ArgumentsCommande]\n" },
    { "USAGE.1",                "Client de l'interface de ligne de commande" },
    { "ERROR.DISABLEDID",       "Erreur : ID utilisateur désactivé" },
    { "UNSUP.BUNDLE_LISTING",   "L'option de liste de regroupement (-b) n'est plus prise en charge.\n"+
                                "Utilisez la commande de regroupement (cli) équivalente (ListBundle).\n"+
                                "Cette commande est exécutée de la manière suivante :\n"+
                                "==>dircmd ManagementArguments [Options] cli ListBundle" },
  };

}
