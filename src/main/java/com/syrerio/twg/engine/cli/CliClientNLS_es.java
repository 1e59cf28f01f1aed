/*
 * Holds the Spanish wording for the command-line client's errors, usage help and notices for
 * options that no longer work. It uses the same 38 keys, in the same order, as the English table,
 * and only the values are translated. Option letters such as -s, -u and -p stay as they are, while
 * the placeholders in angle brackets are translated.
 */
package com.syrerio.twg.engine.cli;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle picks this class for a Spanish locale. A key missing here is looked up
 * next in the parent for the base name, never in CliClientNLS_en, because the two are sibling
 * locales.
 */
public class CliClientNLS_es extends ListResourceBundle
{
  /**
   * ListResourceBundle calls this when the bundle first needs a key and turns the pairs into its
   * cached lookup map. Values changed in the array after that point are not seen by that bundle.
   */
  public Object[][] getContents()
    {
      // The static array is handed back directly and is shared by every instance of this class.
      return contents;
    }

  /**
   * The accented letters are literal in this source, so it must be compiled with the encoding the
   * file was saved in, or they come out as wrong characters. Padding in the option lines keeps the
   * colon 18 characters after the tab, as in the English lines: -k <enlacedatos> is 16 plus 2
   * spaces, and -p <contr> is 10 plus 8. In the example command of UNSUP.BUNDLE_LISTING, cli
   * ListBundle is literal input and stays untranslated.
   */
  private static final Object[][] contents =
  {
    { "ERROR.COMM",             "Error: error de comunicaciones del servicio" },
    { "ERROR.HOST",             "Error: se ha proporcionado una dirección de servidor de director no válida" },
    { "ERROR.GEN_NETWORK",      "Error: error de red general" },
    { "ERROR.QUOTES",           "Error: empleo incorrecto de comillas" },
    { "ERROR.LINK",             "Error: error de enlace datos" },
    { "ERROR.ID",               "Error: se ha proporcionado un id de usuario no válido" },
    { "ERROR.PIPE",             "Error: error de lectura de redirección" },
    { "ERROR.ID_EXCEEDED",      "Error: se han excedido las conexiones del id de usuario" },
    { "ERROR.PARM",             "Error: parámetros de enlace de datos no válidos" },
    { "ERROR.NO_SERVER",        "Error: no se ha especificado un servidor" },
    { "ERROR.INCOMPLETE_CMD",   "Error: falta selección de paquete y mandato" },
    { "ERROR.DWNLEVEL_LINK",    "Error: versión de servidor antigua; conexión rechazada" },
    { "USAGE.14",               "ArgumentosMandato son entradas específicas de mandato utilizadas durante el proceso" },
    { "ERROR.PASSWORDEXP",      "Error: se ha proporcionado una contraseña caducada" },
    { "USAGE.13",               "Mandato especifica la función del paquete general a ejecutar" },
    { "USAGE.12",               "Paquete especifica el paquete general que desea invocar" },
    { "USAGE.11",               "\t-o <linkparms>    : Alteración temporal del parámetro de enlace de datos opcional" },
    { "USAGE.10",               "\t-k <enlacedatos>  : Alteración temporal de conexión del servidor de enlace de datos opcional" },
    { "UNSUP.LEGACY_LOG",        "Ya no se da soporte a la opción de listado de registros (-l).\n"+
                                 "Consulte las publicaciones del producto para obtener información sobre\n"+
                                 "la función de sustitución.\n"},
    { "ERROR.FILE_READ",        "Error: error de carga de archivo" },
    { "ERROR.NO_USERID",        "Error: no se ha especificado un id de superusuario" },
    { "ERROR.UPLEVEL_LINK",     "Error: versión de cliente antigua; conexión rechazada" },
    { "ERROR.COMM_REFUSED",     "Error: conexión de red rechazada" },
    { "ERROR",                  "Error:" },
    { "ERROR.FILE_NOT_FOUND",   "Error: archivo especificado no encontrado" },
    { "ERROR.PASSWORD",         "Error: se ha proporcionado una contraseña no válida" },
    { "ERROR.NO_PASSWORD",      "Error: no se ha especificado una contraseña" },
    { "USAGE.9",                "\t-r                : Entrada de argumento de lectura opcional desde un conducto" },
    { "USAGE.8",                "\t-f <nomb_arch>    : Archivo de carga opcional en almacenamiento intermedio de commandArguments[N+1]" },
    { "USAGE.7",                "Las opciones que se listan a continuación especifican mandatos opcionales que dirigen el comportamiento del cliente de DIRCMD:" },
    { "USAGE.6",                "\t-p <contr>        : Contraseña (no opcional)" },
    { "USAGE.5",                "\t-u <idusuario>    : ID de usuario (no opcional)" },
    { "USAGE.4",                "\t-s <dirección>    : Dirección del servidor (no opcional)" },
    { "USAGE.3",                "Los ArgumentosGestión, tal como se describen a continuación, especifican el servidor de gestión y la cuenta de usuario:" },
    { "USAGE.2",                "Uso: dircmd ArgumentosGestión [Opciones] Paquete Mandato [ArgumentosMandato]\n" },
    { "USAGE.1",                "Cliente de la interfaz de la línea de mandatos" },
    { "ERROR.DISABLEDID",       "Error: se ha facilitado un id de usuario inhabilitado" },
    { "UNSUP.BUNDLE_LISTING",   "Ya no se da soporte a la opción de listado de paquetes (-b).\n"+
                                "Use el mandato de paquetes (cli) equivalente (ListBundle).\n"+
                                "El mandato se ejecuta como se muestra a continuación:\n"+
                                "==>dircmd ManagementArguments [Options] cli ListBundle" },
  };

}
