/*
 * Builds or rewrites a property-list XML document so that its dict maps LANG and LC_CTYPE to
 * ja_JP.UTF-8. create() builds a new plist/dict tree in memory, while edit() parses the file at
 * the source path and finds the first dict child of the first plist element. Both then pass that
 * dict to setKeyStringToDictNode, which overwrites existing values or appends missing key/string
 * pairs, and both serialize the whole document to the destination path. The paths are read from
 * fields that the setters fill, so they must be set before either call; create answers with a
 * boolean and edit with a numeric code.
 */
package jp.co.wellavio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** OS X Lion の文字コードファイル(environment.plist)を作成・編集するクラス **/
public class EnvironmentPlistManager {
    /** 設定する文字コード **/
    private final String ENCODING_CHARSET = "ja_JP.UTF-8";
    /** 編集対象となるenvironment.plistのバックアップファイルのパス **/
    private String _sourcePlistPath = null;
    /** 出力対象となる新しいenvironment.plistのパス **/
    private String _destPlistPath = null;


    /** editメソッドで編集対象となるenvironment.plistのバックアップファイルのパス
     *
     * @return _sourcePlistPath
     */
    public String get_sourcePlistPath() {
        return _sourcePlistPath;
    }

    /** editメソッドで編集対象となるenvironment.plistのバックアップファイルのパス
     *
     * @param _sourcePlistPath セットする_sourcePlistPath
     */
    public void set_sourcePlistPath(String _sourcePlistPath) {
        this._sourcePlistPath = _sourcePlistPath;
    }

    /** createメソッドで出力対象となる新しいenvironment.plistのパス
     *
     * @return _destPlistPath
     */
    public String get_destPlistPath() {
        return _destPlistPath;
    }

    /** createメソッドで出力対象となる新しいenvironment.plistのパス
     *
     * @param _destPlistPath セットする_destPlistPath
     */
    public void set_destPlistPath(String _destPlistPath) {
        this._destPlistPath = _destPlistPath;
    }

    /** environment.plistを新規作成します。<br>
     *
     *　生成されるenvironment.plistは以下の要領で生成されます。<br>
     * 設定している_destPlistPathにenvironment.plistが作成されます。<br>
     * _destPlistPathのファイルが既にある場合は上書きされます。<br>
     *
     * @return 成功時：true/失敗時：false
     */
    public boolean create() {
    	// Stays false unless the transform returns normally; if the builder cannot be made, doc
    	// stays null and nothing is written.
    	boolean result = false;

        Document doc = null;

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.newDocument();

        } catch (ParserConfigurationException e1) {

            e1.printStackTrace();
        }

        if(doc != null){
            // The new tree is a bare plist element holding an empty dict, so
            // setKeyStringToDictNode always appends both pairs here.
            Node plistNode = doc.createElement("plist");
            doc.appendChild(plistNode);

            Node dictNode = doc.createElement("dict");
            plistNode.appendChild(dictNode);

            /** キー/データペア付加 **/
            boolean appendSuccess = setKeyStringToDictNode(dictNode, doc);

            // Writing is attempted only when the dict ends up holding both pairs.
            if(appendSuccess){

                /** XML修正 **/
                DOMSource source = new DOMSource(doc);

                // Opening the FileOutputStream creates or truncates the file at _destPlistPath
                // before any XML is written to it; it is closed when the try ends.
                try (FileOutputStream out = new FileOutputStream(_destPlistPath)) {
                	/** 出力ファイル設定 **/
                	StreamResult stResult = new StreamResult(out);

                	/** 出力 **/
                	TransformerFactory transFactory = TransformerFactory.newInstance();
                	// newTransformer() gives an identity transform that copies the DOM as is; no
                	// output properties are set, so the library defaults decide the XML
                	// declaration and indentation.
                	Transformer transformer = transFactory.newTransformer();
                	transformer.transform(source, stResult);

                	// Reached only when the transform has completed without an exception.
                	result = true;

					} catch (IOException e) {

						e.printStackTrace();
					} catch (TransformerConfigurationException e) {

						e.printStackTrace();
					} catch (TransformerException e) {

						e.printStackTrace();
					}
            }
        }
        return result;
    }

    /** environment.plistを編集します。<br>
     *
     *　_sourcePlistPathのenvironment.plistを以下の要領で変更します。<br>
     * _destPlistPathに変更後のenvironment.plistを吐き出します。<br>
     * すでにデータが存在し、違う文字コードの場合は変更します。<br>
     * 既に同一名のファイルが存在する場合は上書きします。<br>
     *
     * @return 成功時は100, 失敗時はエラーコード
     */
    public int edit() {

        // 100 means success; 101 to 103 mark parse-stage failures, 104 a missing document or one
        // with no plist dict, and 110 to 112 write-stage failures.
        int resultCode = 100;

        Document doc = null;

        // The three features stop the parser from fetching external general entities, parameter
        // entities and the external DTD that plist files usually reference; a parser that does not
        // know these feature names throws ParserConfigurationException.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            /** 外部エンティティ・外部DTDを読み込まない **/
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Only the source file is read; it is never written back, so source and destination
            // may be different files.
            doc = db.parse(new File(_sourcePlistPath));

        } catch (ParserConfigurationException e) {

            e.printStackTrace();
            resultCode = 101;
        } catch (SAXException e) {

            e.printStackTrace();
            resultCode = 102;
        } catch (IOException e) {

            e.printStackTrace();
            resultCode = 103;
        }

        if(doc != null){

            boolean appendSuccess = false;

            // getElementsByTagName searches the whole document in document order, so item(0) is
            // the first plist element at any depth.
            NodeList nodeList = doc.getElementsByTagName("plist");

            if(nodeList.getLength() > 0) {

                NodeList plistChildren = nodeList.item(0).getChildNodes();

                // Only direct children are scanned, and only the first one named dict is edited;
                // whitespace text nodes are named #text and never match.
                for(int i=0; plistChildren != null && i<plistChildren.getLength(); i++){
                    Node node = plistChildren.item(i);
                    if(node.getNodeName().equals("dict")){

                        appendSuccess = setKeyStringToDictNode(node, doc);
                        break;
                    }
                }
            }

            // False when the document has no plist element or that element has no dict child.
            if(appendSuccess){

              /** XML修正 **/
              DOMSource source = new DOMSource(doc);

              // As in create(), opening the stream truncates _destPlistPath before the transform
              // runs, and the stream is closed when the try ends.
              try (FileOutputStream out = new FileOutputStream(_destPlistPath)) {
              	/** 出力ファイル設定 **/
              	StreamResult stResult = new StreamResult(out);

              	/** 出力 **/
              	TransformerFactory transFactory = TransformerFactory.newInstance();
              	Transformer transformer = transFactory.newTransformer();
              	// On success resultCode keeps its starting value of 100.
              	transformer.transform(source, stResult);

				} catch (IOException e) {

					e.printStackTrace();
					// 110 when the destination cannot be opened or written.
					resultCode = 110;
				} catch (TransformerConfigurationException e) {

					// 111 when no Transformer can be created, 112 when the transform itself fails.
					resultCode = 111;
					e.printStackTrace();
				} catch (TransformerException e) {

					resultCode = 112;
					e.printStackTrace();
				}
          }else{

              // No plist element with a dict child: nothing was set.
              resultCode = 104;
          }

        }else{

            resultCode = 104;
        }

		return resultCode;
    }

    /** dictノードにLANG/LC_CTYPEのkeyノード/stringノードのデータペアを設定します。<br>
     *
     *　既存の値は書き換え、無い場合は以下のように追加します<br>
     *      <key>LANG</key> <br>
     *      <string>ja_JP.UTF-8</string> <br>
     *      <key>LC_CTYPE</key> <br>
     *      <string>ja_JP.UTF-8</string> <br>
     *
     *<br>
     *@param dictNode 対象となるノード
     *@param doc ノードを生成するドキュメント
     *@return 両方設定できた場合true
     */
    private boolean setKeyStringToDictNode(Node dictNode, Document doc){

        // The _Set flags record that a value is in place; isLANG and isLC_CTYPE mark that the last
        // key seen was LANG or LC_CTYPE, so the next string element is its value.
        boolean isLANG_Set 		= false;
        boolean isLC_CTYPE_Set 	= false;
        boolean isLANG 			= false;
        boolean isLC_CTYPE 		= false;

        NodeList dictChildren = dictNode.getChildNodes();

        for(int i=0; dictChildren != null && i<dictChildren.getLength(); i++){

            Node node = dictChildren.item(i);
            if(node.getNodeName().equals("key")) {

            	// Every key element clears the pending marks, so a key with any other name stops a
            	// previous LANG or LC_CTYPE from claiming a later string.
            	isLANG 			= false;
            	isLC_CTYPE 		= false;

                // The key text must match exactly, with no trimming, so a key written as " LANG "
                // is treated as some other key.
                if(node.getTextContent().equals("LANG")){

                	isLANG		= true;
                	continue;
                }else if(node.getTextContent().equals("LC_CTYPE")){

                	isLC_CTYPE	= true;
                	continue;
                }
            }

            // If a matched key is followed by a non-string value such as <integer>, the mark stays
            // until the next key clears it, the value is left alone and a second LANG or LC_CTYPE
            // pair is appended below.
            if(isLANG || isLC_CTYPE){

                if(node.getNodeName().equals("string")){

                	// Each matching pair is rewritten, so a dict holding LANG twice has both
                	// values set to ja_JP.UTF-8.
                	node.setTextContent(ENCODING_CHARSET);
                	if(isLANG){

                		isLANG_Set 		= true;
                	}
                	if(isLC_CTYPE){

                		isLC_CTYPE_Set	= true;
                	}

                	// Clearing both marks means only the first string after a key is treated as
                	// its value.
                	isLANG			= false;
                	isLC_CTYPE		= false;
                }
            }
        }

        // A missing pair is appended at the end of the dict, LANG before LC_CTYPE.
        if(!isLANG_Set){

            Node key = doc.createElement("key");
            key.setTextContent("LANG");
            dictNode.appendChild(key);

            Node string = doc.createElement("string");
            string.setTextContent(ENCODING_CHARSET);
            dictNode.appendChild(string);

            isLANG_Set		= true;
        }

        if(!isLC_CTYPE_Set){

            Node key = doc.createElement("key");
            key.setTextContent("LC_CTYPE");
            dictNode.appendChild(key);

            Node string = doc.createElement("string");
            string.setTextContent(ENCODING_CHARSET);
            dictNode.appendChild(string);

            isLC_CTYPE_Set		= true;
        }

        // Both flags are true by this point, because each missing pair has just been added.
        if(isLANG_Set && isLC_CTYPE_Set){

        	return true;
        }else{

        	return false;
        }
    }
}
