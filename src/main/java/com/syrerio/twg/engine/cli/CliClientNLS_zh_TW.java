/*
 * Supplies Traditional Chinese text for the command-line client's error, usage and
 * unsupported-option messages, with the same keys in the same order as the zh_CN bundle.
 * ResourceBundle.getBundle selects it for the zh_TW locale by its class-name suffix, after which
 * getString resolves keys against the table below. A key not found here is looked up in the parent
 * bundle if one exists, and otherwise MissingResourceException is thrown.
 */
package com.syrerio.twg.engine.cli;

import java.util.ListResourceBundle;

/**
 * As a ListResourceBundle it only has to supply getContents; caching the keys, enumerating them
 * and falling back to a parent all come from the superclass.
 */
public class CliClientNLS_zh_TW extends ListResourceBundle {

    /**
     * Returns the shared static array itself rather than a copy. The superclass reads it once, on
     * the first key request, and keeps the pairs in its own map, so later lookups never consult
     * this array again.
     */
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Rows pair a key with its text, and every value is a String. The -s, -u and -p usage lines
     * mark those options as required (非選用性), while the -f, -r, -k and -o lines describe optional
     * ones. UNSUP.BUNDLE_LISTING ends with a sample dircmd invocation kept in Latin text, so the
     * command can be copied as shown. A renamed or dropped key here fails only at lookup time,
     * since nothing checks the table when it is built.
     */
    private static final Object[][] contents = {{

            "ERROR.COMM",

            "錯誤：服務程式通訊失敗"},

            {

            "ERROR.HOST",

            "錯誤：提供的 Director 伺服器位址無效"},

            {

            "ERROR.GEN_NETWORK",

            "錯誤：一般網路錯誤"},

            {

            "ERROR.QUOTES",

            "錯誤：引號使用不正確"},

            {

            "ERROR.LINK",

            "錯誤：資料連結失敗"},

            {

            "ERROR.ID",

            "錯誤：提供的超級使用者 ID 無效"},

            {

            "ERROR.PIPE",

            "錯誤：管線讀取失敗"},

            {

            "ERROR.ID_EXCEEDED",

            "錯誤：使用者 ID 登入已超出"},

            {

            "ERROR.PARM",

            "錯誤：資料連結參數無效"},

            {

            "ERROR.NO_SERVER",

            "錯誤：未指定的伺服器"},

            {

            "ERROR.INCOMPLETE_CMD",

            "錯誤：遺漏軟體組及指令選項"},

            {

            "ERROR.DWNLEVEL_LINK",

            "錯誤：舊的伺服器版本，連線被拒"},

            {

            "USAGE.14",

            "CommandArguments 是處理程序期間使用的特定輸入指令"},

            {

            "ERROR.PASSWORDEXP",

            "錯誤：提供的密碼已到期"},

            {

            "USAGE.13",

            "指令，指定要執行之軟體組中的功能"},

            {

            "USAGE.12",

            "軟體組，指定您要呼叫之軟體組"},

            {

            "USAGE.11",

            "\t-o <linkparms>    ：選用的 datalink 參數置換"},

            {

            "USAGE.10",

            "\t-k <datalink>     ：選用的 dataLink 伺服器連線置換"},

            {

            "UNSUP.LEGACY_LOG",

            "不再支援日誌清單選項 (-l)。\n如需置換功能的相關資訊，\n請參閱產品書籍。\n"},

            {

            "ERROR.FILE_READ",

            "錯誤：檔案載入錯誤"},

            {

            "ERROR.NO_USERID",

            "錯誤：未指定的超級使用者 ID"},

            {

            "ERROR.UPLEVEL_LINK",

            "錯誤：舊的用戶端版本，連線被拒"},

            {

            "ERROR.COMM_REFUSED",

            "錯誤：網路連線被拒"},

            {

            "ERROR",

            "錯誤："},

            {

            "ERROR.FILE_NOT_FOUND",

            "錯誤：找不到所指定的檔案"},

            {

            "ERROR.PASSWORD",

            "錯誤：提供的密碼無效"},

            {

            "ERROR.NO_PASSWORD",

            "錯誤：未指定的密碼"},

            {

            "USAGE.9",

            "\t-r                ：從管線中選用讀取引數輸入"},

            {

            "USAGE.8",

            "\t-f <filename>     ：在 commandArguments[N+1] 緩衝區中選用載入檔案"},

            {

            "USAGE.7",

            "下列所示的選項，可指定導向 DIRCMD 用戶端行為的選用指令："},

            {

            "USAGE.6",

            "\t-p <passwd>       ：密碼 (非選用性)"},

            {

            "USAGE.5",

            "\t-u <userid>       ：使用者 ID (非選用性)"},

            {

            "USAGE.4",

            "\t-s <address>      ：伺服器位址 (非選用性)"},

            {

            "USAGE.3",

            "下列所示的 ManagementArguments，可指定管理伺服器及使用者帳號："},

            {

            "USAGE.2",

            "用法：dircmd ManagementArguments [選項] 軟體組指令 [CommandArguments]\n"},

            {

            "USAGE.1",

            "指令行介面用戶端"},

            {

            "ERROR.DISABLEDID",

            "錯誤：提供的使用者 ID 已停用"},

            {

            "UNSUP.BUNDLE_LISTING",

            "不再支援軟體組清單選項 (-b)。\n請使用相同功能的 (cli) 軟體組指令 (ListBundle)。\n執行的指令如下所示：\n==>dircmd ManagementArguments [Options] cli ListBundle"}

            };

}
