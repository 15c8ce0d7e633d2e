package com.jalrorio.konbu.takimg;

/**
 * エスケープ処理
 */
public class Escape {

	/**
	 *[[ -> &lmon; ]] -> &rmon; &  -> &amp;
	 * @param s エスケープしていない文字列
	 * @return エスケープした文字列
	 */
	public static String escape(String s) {
		// Replacing "&" first keeps the "&" of the new &lmon; and &rmon; entities from being
		// escaped again.
		return s.replace("&", "&amp;").replace("[[", "&lmon;")
				.replace("]]", "&rmon;");
	}

	/**
	 * &amp; -> &  &lmon; -> [[ &rmon; -> ]]
	 * @param s エスケープされた文字列
	 * @return エスケープを解除した文字列
	 */
	public static String unescape(String s) {
		// "&amp;" goes last so an escaped "&amp;lmon;" comes back as "&lmon;" text, not as "[[".
		return s.replace("&lmon;", "[[").replace("&rmon;", "]]")
				.replace("&amp;", "&");
	}
}
