/*
 * Command-line tool that sets LANG and LC_CTYPE to ja_JP.UTF-8 for the running Mac OS X. main
 * picks the target: when os.version contains "10.7" it uses ~/.MacOSX/environment.plist through
 * EnvironmentPlistManager, and otherwise /etc/launchd.conf with setenv lines. If the target exists
 * it is renamed to a .bk backup and edit() writes a new target from that backup; otherwise
 * createEncodingFile() writes a fresh one. main fills the _isLion, _encodingFilePath and
 * _backupFilePath fields before calling these helpers, and failures end the process with exit code
 * 101, 102 or 103.
 */
package jp.co.wellavio;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

/** Lion/Mountain Lionの文字コード設定ファイルを編集するクラス **/
public class WebAppSetEncoding {

    /** ファイルの中で編集したい設定文字列 **/
    private final String LANG      = "LANG";
    /**
     * In edit() these names are matched as whole words anywhere in a line.
     */
    private final String LC_CTYPE  = "LC_CTYPE";

    /** 書き込む設定行と設定ファイルのパス **/
    private final String LANG_ENCODE            = "setenv LANG ja_JP.UTF-8";
    private final String LC_CTYPE_ENCODE        = "setenv LC_CTYPE ja_JP.UTF-8";
    /**
     * Relative path, resolved against user.home in main.
     */
    private final String LION_ENCODING_FILE_PATH        = ".MacOSX/environment.plist";
    private final String LION_ENCODING_BACKUP_FILE_PATH = LION_ENCODING_FILE_PATH+".bk";
    private final String MOUNTAIN_LION_ENCODING_FILE_PATH           = "/etc/launchd.conf";
    private final String MOUNTAIN_LION_ENCODING_BACKUP_FILE_PATH    = MOUNTAIN_LION_ENCODING_FILE_PATH+".bk";

    /** ユーザーごとのhomeパスが取得できない時のexit code**/
    private final int RESULT_CODE_HOME_PATH     = 101;
    /** encodingファイルが作成に失敗した場合のexit code**/
    private final int RESULT_CODE_CREATE        = 102;
    /** encodingファイルの編集に失敗した場合のexit code **/
    private final int RESULT_CODE_EDIT          = 103;

    /** 編集対象となるMac OSのバージョンがLionかどうか **/
    private boolean _isLion     = false;
    /** 処理対象のファイル */
    private String _encodingFilePath = null;
    /** バックアップファイル */
    private String _backupFilePath = null;

    public static void main(String[] args) {

        WebAppSetEncoding application = new WebAppSetEncoding();

        /** 起動されているMac OSのバージョンを取得 **/
        String version = System.getProperty("os.version").toLowerCase();
        // indexOf matches "10.7" anywhere in the version, e.g. "10.7.5"; every other version takes
        // the launchd.conf branch.
        if(version.indexOf("10.7")!=-1){
            /** OS X Lionの場合 **/
            application._isLion = true;
        }

        /** 文字コード設定ファイルのパスを設定 **/
        if(application._isLion){
            String userDir  = System.getProperty("user.home");

            // Exits before any file is touched.
            if(userDir == null || userDir.length() == 0){
                // homeフォルダが取得できない場合
                System.exit(application.RESULT_CODE_HOME_PATH);
            }
            File file = new File(userDir, application.LION_ENCODING_FILE_PATH);

            /* environment.plistが存在しないパターンを考慮 */
            File dir = file.getParentFile();
            // mkdir creates only the last directory and its result is not checked; a failure shows
            // up later, when the file is written.
            if(!dir.exists()){
                dir.mkdir();
            }

            application._encodingFilePath = file.getAbsolutePath();

            file = new File(userDir, application.LION_ENCODING_BACKUP_FILE_PATH);
            application._backupFilePath = file.getAbsolutePath();

        }else{
            // An absolute system path, so both writing it and renaming it need write access to
            // /etc.
            application._encodingFilePath   = application.MOUNTAIN_LION_ENCODING_FILE_PATH;
            application._backupFilePath     = application.MOUNTAIN_LION_ENCODING_BACKUP_FILE_PATH;
        }

        /** ファイルが既に存在する場合は未修正のバックアップファイルを作成したのち編集 **/
        if(application.isFileExist(application._encodingFilePath)){

            // 存在する場合はファイル作成をしない。

            if(application.isFileExist(application._backupFilePath)){
                // 以前に作ったバックアップファイルが存在する場合は削除
                application.delete(application._backupFilePath);
            }

            // 元ファイルを編集前の状態で退避
            application.backup();


            // 編集
            if(!application.edit()){

                // backup() has already moved the original aside and edit() reads from the backup,
                // so after a failed edit the backup is put back in the original's place.
                if(application.isFileExist(application._backupFilePath)){
                    // Removes whatever edit() may have partly written before the backup is renamed
                    // back over it.
                    application.delete(application._encodingFilePath);
                    new File(application._backupFilePath).renameTo(new File(application._encodingFilePath));
                }
                // Exit code 103; the original file has been restored only if the backup was still
                // there.
                System.exit(application.RESULT_CODE_EDIT);

            }

        }else{

            // No file existed, so no backup is made; a failed create exits with 102.
            if(!application.createEncodingFile()){

                System.exit(application.RESULT_CODE_CREATE);
            }
        }
    }

    /** ファイルの存在を確認します。<br>
     *
     *@param filePath ファイルのパス
     *@return true : ファイルあり/false : ファイルなし
     */
    private boolean isFileExist(String filePath){

        File file = new File(filePath);
        if(file.exists()){

            return true;
        }else{

            return false;
        }
    }

    /** encodingファイルを作成します。<br>
     * Lion以外では_encodingFilePathのファイルに以下のencoding設定を書き込みます。<br><br>
     *  　　・setenv LANG ja_JP.UTF-8<br>
     *  　　・setenv LC_CTYPE ja_JP.UTF-8<br>
     *
     *@return true : 成功/false : 失敗
     */
    private boolean createEncodingFile(){

        // Starts true, so a path that never sets it to false reports success.
        boolean result 		= true;


        if(_isLion){

            EnvironmentPlistManager plistMng = new EnvironmentPlistManager();
            plistMng.set_destPlistPath(_encodingFilePath);
            // create() overwrites _encodingFilePath with a plist holding only LANG and LC_CTYPE.
            result = plistMng.create();

        }else{

            File file = new File(_encodingFilePath);

            FileOutputStream outputStream = null;
            OutputStreamWriter writer = null;
            try {
                // Opening the stream creates the file or truncates an existing one; the text is
                // written as UTF-8 with "\n" line endings.
                outputStream = new FileOutputStream(file);
                writer = new OutputStreamWriter(outputStream, "UTF-8");
                writer.write(LANG_ENCODE + "\n" + LC_CTYPE_ENCODE + "\n");
                writer.flush();

            } catch (SecurityException e) {
                e.printStackTrace();
                result = false;
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            } finally {

                try {
                    // Closing the writer also closes outputStream, so the second close has no
                    // further effect.
                    if(writer != null)
                        writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if(outputStream != null)
                        outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                /** 失敗時 ファイル削除 **/
                if(!result)
                    delete(_encodingFilePath);
            }
        }
        return result;
    }

    /** ファイルを削除します。<br>
     *
     *@param filePath ファイルのパス
     */
    private void delete(String filePath){

        File file = new File(filePath);
        if(file != null){
            try {
                // File.delete reports failure by returning false, and that result is ignored here.
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 編集前のencodeファイルをバックアップします。<br>
     *      _encodingFilePathを_backupFilePathとして退避します。<br>
     *
     */
    private void backup(){

        File srcFile = new File(_encodingFilePath);
        File dstFile = new File(_backupFilePath);

        try {

            // renameTo also reports failure by returning false, which is ignored; edit() then
            // finds no backup to read, fails, and main exits with 103.
            srcFile.renameTo(dstFile);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /** encodingファイルの設定項目を編集します。<br>
     * 以下のファイルを使用します。<br><br>
     *  　・_backupFilePath (読み込み元)<br>
     *  　・_encodingFilePath (書き込み先)<br><br>
     *
     *　書き込みの際は既存のLANGとLC_CTYPEの設定は置き換えられます。<br>
     *
     *
     *@return true : 成功/false : 失敗
     */
    private boolean edit(){

        boolean result 		= true;

        if(_isLion){

            EnvironmentPlistManager plistMng = new EnvironmentPlistManager();
            plistMng.set_sourcePlistPath(_backupFilePath);
            plistMng.set_destPlistPath(_encodingFilePath);

            // Any code other than 100 counts as failure.
            if(plistMng.edit() == 100){

                result = true;
            }else{

                result = false;
            }
        }else{

            File readFile = new File(_backupFilePath);
            File writeFile = new File(_encodingFilePath);

            BufferedReader reader = null;
            BufferedWriter writer = null;

            try {

                reader = new BufferedReader(new FileReader(readFile));
                // FileWriter uses the platform default charset, and newLine() the platform line
                // separator, unlike the explicit UTF-8 and "\n" in createEncodingFile.
                writer = new BufferedWriter(new FileWriter(writeFile));

                String buffer = reader.readLine();
                boolean langWritten = false;
                boolean lcCtypeWritten = false;
                while(buffer != null){

                    // A line naming LANG as a whole word is replaced whole (a LANGUAGE line is
                    // kept), and LANG is tested first. A setting the file lacks is added at the end.
                    if(buffer.matches(".*\\b" + LANG + "\\b.*")){

                        // E.g. "setenv LANG en_US.UTF-8" becomes "setenv LANG ja_JP.UTF-8"; a "#
                        // LANG" comment line is replaced too, and a line that names both settings
                        // becomes only the LANG line.
                        writer.write(LANG_ENCODE);
                        langWritten = true;
                    }else if(buffer.matches(".*\\b" + LC_CTYPE + "\\b.*")){

                        writer.write(LC_CTYPE_ENCODE);
                        lcCtypeWritten = true;
                    }else{

                        // Lines that name neither setting are copied unchanged.
                        writer.write(buffer);
                    }

                    writer.newLine();
                    buffer = reader.readLine();
                }
                // E.g. an empty backup produces just the two setenv lines.
                if(!langWritten){
                    writer.write(LANG_ENCODE);
                    writer.newLine();
                }
                if(!lcCtypeWritten){
                    writer.write(LC_CTYPE_ENCODE);
                    writer.newLine();
                }
                writer.flush();

            } catch (IOException e) {
                e.printStackTrace();
                result = false;

            } finally {

                // The reader and writer are closed separately, so a failure to close one does not
                // skip the other.
                if(reader != null){

                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(writer != null){

                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }
}
