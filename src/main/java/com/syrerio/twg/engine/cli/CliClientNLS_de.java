/*
 * Supplies the German text for the command line client's error, usage and unsupported-option
 * messages as key/value pairs. The standard ResourceBundle lookup picks this class when the same
 * base name is requested with a German locale. Callers then fetch each string by key, such as
 * "ERROR.PASSWORD" or "USAGE.4". The only state is the static table, which the inherited lookup
 * reads through getContents.
 */
package com.syrerio.twg.engine.cli;

import java.util.ListResourceBundle;

/**
 * German messages for the command line interface client.
 */
public class CliClientNLS_de extends ListResourceBundle {

	/**
	 * ListResourceBundle calls this when it first builds its key map, so the returned array is the
	 * whole source of lookups here. A key not listed falls back to a parent bundle if one is set;
	 * otherwise getString throws MissingResourceException.
	 */
	public Object[][] getContents() {
		// Returns the shared array itself rather than a copy, so every call hands out the same
		// rows.
		return contents;
	}

	/**
	 * Each row is a key followed by its message, and row order does not matter because lookup is
	 * by key. The USAGE keys run from 1 to 14. Several of them start with a tab and pad the option
	 * column to a fixed width so the printed help lines up. Multi-line messages carry their own
	 * newline characters: UNSUP.LEGACY_LOG prints three lines and ends with a newline. A null key
	 * or value in any row would make the bundle's loading throw NullPointerException.
	 */
	private static final Object[][] contents = {
		{ "ERROR.COMM", "Fehler: Servicekommunikationsfehler" },
		{ "ERROR.HOST", "Fehler: ungültige Adresse für Director-Server angegeben" },
		{ "ERROR.GEN_NETWORK", "Fehler: allgemeiner Netzfehler" },
		{ "ERROR.QUOTES", "Fehler: Anführungszeichen falsch verwendet" },
		{ "ERROR.LINK", "Fehler: Datenverknüpfungsfehler" },
		{ "ERROR.ID", "Fehler: ungültige Super-Benutzer-ID angegeben" },
		{ "ERROR.PIPE", "Fehler: Fehler beim Lesen der Pipe" },
		{ "ERROR.ID_EXCEEDED", "Fehler: zu viele Benutzer-ID-Anmeldungen" },
		{ "ERROR.PARM", "Fehler: Parameter für Datenverknüpfung ungültig" },
		{ "ERROR.NO_SERVER", "Fehler: ein Server wurde nicht angegeben" },
		{ "ERROR.INCOMPLETE_CMD",
				"Fehler: fehlende Bündel- und Befehlsauswahl" },
		{ "ERROR.DWNLEVEL_LINK",
				"Fehler: Alte Serverversion, Verbindung abgelehnt" },
		{ "USAGE.14",
				"Befehlsargumente sind befehlsspezifische Eingaben, die während der Verarbeitung verwendet werden" },
		{ "ERROR.PASSWORDEXP", "Fehler: abgelaufenes Kennwort angegeben" },
		{ "USAGE.13",
				"Befehl gibt die im Bündel auszuführende Funktion an" },
		{ "USAGE.12", "Bündel gibt das aufzurufende Bündel an" },
		{ "USAGE.11",
				"\t-o <linkparms>    : Optionale Überschreibung des dataLink-Parameters" },
		{ "USAGE.10",
				"\t-k <datalink>     : Optionale Überschreibung der dataLink-Serververbindung" },
		{
				"UNSUP.LEGACY_LOG",
				"Die Option zum Auflisten von Protokollen (-l) wird nicht mehr unterstützt.\n"
						+ "Informationen zur entsprechenden Ersatzfunktion finden Sie in den Produkt-\n"
						+ "veröffentlichungen.\n" },
		{ "ERROR.FILE_READ", "Fehler: Fehler beim Laden der Datei" },
		{ "ERROR.NO_USERID", "Fehler: eine Super-Benutzer-ID wurde nicht angegeben" },
		{ "ERROR.UPLEVEL_LINK",
				"Fehler: Alte Clientversion, Verbindung abgelehnt" },
		{ "ERROR.COMM_REFUSED", "Fehler: Netzverbindung abgelehnt" },
		{ "ERROR", "Fehler:" },
		{ "ERROR.FILE_NOT_FOUND", "Fehler: angegebene Datei nicht gefunden" },
		{ "ERROR.PASSWORD", "Fehler: ungültiges Kennwort angegeben" },
		{ "ERROR.NO_PASSWORD", "Fehler: ein Kennwort wurde nicht angegeben" },
		{ "USAGE.9", "\t-r                : Optionale Leseargumentseingabe von einer Pipe" },
		{ "USAGE.8",
				"\t-f <filename>     : Optionales Laden einer Datei in commandArguments[N+1]-Puffer" },
		{
				"USAGE.7",
				"Die unten aufgeführten Optionen sind optionale Befehle, über die das Verhalten des DIRCMD-Clients gesteuert wird:" },
		{ "USAGE.6", "\t-p <passwd>       : Kennwort (nicht optional)" },
		{ "USAGE.5", "\t-u <userid>       : Benutzer-ID (nicht optional)" },
		{ "USAGE.4", "\t-s <address>      : Serveradresse (nicht optional)" },
		{
				"USAGE.3",
				"Über die unten aufgeführten Verwaltungsargumente werden der Verwaltungsserver und das Benutzerkonto angegeben:" },
		{
				"USAGE.2",
				"Syntax: dircmd Verwaltungsargumente [Optionen] Bündelbefehl [Befehlsargumente]\n" },
		{ "USAGE.1", "CLI-Client" },
		{ "ERROR.DISABLEDID", "Fehler: inaktivierte Benutzer-ID angegeben" },
		{
				"UNSUP.BUNDLE_LISTING",
				"Die Option zum Auflisten von Bündeln (-b) wird nicht mehr unterstützt.\n"
						+ "Verwenden Sie den funktional entsprechenden CLI-Bündelbefehl (ListBundle).\n"
						+ "Der Befehl wird wie folgt ausgeführt:\n"
						+ "==>dircmd Verwaltungsargumente [Optionen] cli ListBundle" } };

}
