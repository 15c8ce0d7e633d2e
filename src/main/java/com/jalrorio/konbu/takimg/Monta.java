/*
 * Finds marks written as [[text]] and removes them, either one at a time or all at once.
 * montaFilter turns each page into the page itself followed by one copy for each mark removed, so
 * the marked words show up step by step across successive pages.
 */
package com.jalrorio.konbu.takimg;

import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 高橋流傍点情報処理
 */
public class Monta {
	/**
	 * Group 1 is the text inside the innermost mark. It must be at least one character and contain
	 * no brackets.
	 */
	public static final Pattern montaPat = Pattern.compile("\\[\\[([^\\[\\]]+)\\]\\]");
	/**
	 *
	 * @param s 文字列
	 * @return monta を一つずつ外していった文字列ベクター
	 */
	public static Vector<String> montaSplit(String s) {
		Vector<String> vs = new Vector<String>();
		vs.addElement(s);
		Matcher m = montaPat.matcher(s);
		while (m.find()) {
			// Each pass removes only the leftmost mark and then matches again on the result, so "x
			// [[a]] [[b]]" gives "x [[a]] [[b]]", "x a [[b]]" and "x a b".
			s = m.replaceFirst("$1");
			vs.addElement(s);
			m = montaPat.matcher(s);
		}
		return vs;
	}
	/**
	 *
	 * @param vs ページ文字列ベクター
	 * @return monta で分割した文字列ベクター
	 */
	public static Vector<String> montaFilter(Vector<String> vs) {
		Vector<String> vr = new Vector<String>(vs.size());
		Iterator<String> it = vs.iterator();
		while (it.hasNext()) {
			String s = it.next();
			for (String es : montaSplit(s)) {
				vr.addElement(es);
			}
		}
		return vr;
	}

	/**
	 *
	 * @param s 文字列
	 * @return monta を取り除いた文字列
	 */
	public static String montaRemove(String s) {
		final Matcher m = montaPat.matcher(s);
		if (m.find()) {
			return m.replaceAll("$1");
		} else {
			return s;
		}
	}
}
