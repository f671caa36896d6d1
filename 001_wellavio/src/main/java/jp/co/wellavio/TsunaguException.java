/*
 * Checked exception for application-specific errors, built from a message, a cause, or both, and
 * handed to Exception unchanged.
 */
package jp.co.wellavio;

/**
 * アプリケーション固有の例外
 *
 */
public class TsunaguException extends Exception {
	private static final long serialVersionUID = 5890716649530428808L;

	// コンストラクタ
	public TsunaguException(String msg){
		super(msg);
	}
	public TsunaguException(Throwable th){
		super(th);
	}
	public TsunaguException(String msg, Throwable th){
		super(msg, th);
	}
}
