/*
 * Looks up an address and port for a user ID by fetching a status page over HTTP, and separately
 * turns a string into Base64 text with JavaMail's MIME encoder. The lookup reads the whole
 * Shift_JIS response into one string and splits it on "<BR>". It then takes the text after the
 * first colon in pieces 1 and 3 and joins them with ":". Any failure is printed to standard error,
 * and the method returns an empty string instead of throwing.
 */
package jp.co.wellavio;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;

/**
 * IP開通サーバにIPアドレス、ポート番号を取りに行くクラス
 */
public class AddressAdministration  {
    
    //STATUS_PDNS.CGIから使用IPアドレス、ポート番号を取得する
    /**
     * 使用IDからIPアドレス、ポート番号を取得するメソッド
     * @param user ユーザーID
     * @return IPアドレス、ポート番号のセット
     */
    public static String getIobbAddress(String user){   
       // Stays empty unless every parsing step below succeeds, so callers get "" on any network or
       // format error.
       String str="";
       String host ="www.iobb.net";
       String path = "/cgi-bin/ddns/status_pdns.cgi?host=";
       String urlString = "http://" + host + path + user; 
       try {  
           URL url = new URL(urlString);
           HttpURLConnection http = (HttpURLConnection)url.openConnection(); 
           http.setRequestMethod("GET");      
           http.connect();
           String tmp="";
           BufferedReader br = new BufferedReader(new InputStreamReader(http.getInputStream(), "Shift_JIS"));
           String buf;
           while ((buf = br.readLine()) != null) {
           // readLine drops line terminators, so lines are joined with nothing between them and
           // only the "<BR>" markers separate the fields.
           tmp = tmp.concat(buf);
           }   
           br.close();
           String[] strArray=tmp.split("<BR>");
           String[] IPaddress=strArray[1].split(":");
           String[] PortNo=strArray[3].split(":");
           str=IPaddress[1]+":"+PortNo[1];
       }catch(IOException e){  
               System.err.println("通信失敗");
               System.err.println(e);
       }catch(Exception e){
           System.err.println("通信失敗");
           System.err.println(e);
       }
        return str;
    }    
    
    /**
     * 文字列をBase64エンコードするメソッド
     * @param str エンコードする文字列
     * @return Base64文字列
     * @throws IOException
     * @throws UnsupportedEncodingException
     * @throws MessagingException 
     */
    public static String encodeBase64(String str) throws IOException,UnsupportedEncodingException, MessagingException {
        // The bytes come from the platform default charset, so non-ASCII input can encode
        // differently from one machine to another.
        return encodeBase64(str.getBytes());
    }

    private static String encodeBase64(byte[] data) throws IOException,
            UnsupportedEncodingException, MessagingException {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // The encoder only writes its last partial group and padding into bao when it is closed,
        // so close must come before toString. Base64 output is ASCII, so reading it back as
        // ISO-8859-1 loses nothing.
        OutputStream out = MimeUtility.encode(bao, "base64");
        out.write(data);
        out.close();
        return bao.toString("iso-8859-1");
    }   
}
