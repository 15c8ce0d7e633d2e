package com.jalrorio.konbu.takimg;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.util.Vector;
import java.util.regex.Matcher;

/**
 * @brief 一行の高橋流テキスト
 */
public class TakLine {
	/**
	 * 傍点描画用矩形の配列
	 */
	private final Vector<Rectangle> boxes = new Vector<Rectangle>();

	private final Font font;
	public final String str;

	private TextLayout layout = null;
	
	public double x = 0, y = 0;
	public double width = 0, height = 0;
	
	/**
	 * 
	 * @param s 行文字列
	 * @param font フォント
	 * @param frc フォント描画コンテキスト
	 */
	public TakLine(String s, Font font, FontRenderContext frc) {
		this.font = font;
		// A blank line ("" or the "\r" left by readPages) is replaced by a space because TextLayout
		// rejects an empty string and a page needs a line wider than 0.
		if (s.trim().intern() == "") {
			s = " ";
		}
		// Marks are removed before unescaping so that escaped brackets are not taken as marks.
		str = Escape.unescape(Monta.montaRemove(s));
		layout = new TextLayout(str, font, frc);
		Matcher m = Monta.montaPat.matcher(s);
		while (m.find()) {
			// quoteReplacement keeps "$" or "\" in the marked text from being read as group
			// references.
			s = m.replaceFirst(Matcher.quoteReplacement(m.group(1)));
			// s has lost this and the earlier marks but is still escaped; the box's range is
			// counted in the unescaped str.
			Rectangle r = layout.getBlackBoxBounds(Escape.unescape(s.substring(0, m.start())).length(),
					Escape.unescape(s.substring(0, m.end() - 4)).length()).getBounds();
			// The bounds are taken from the baseline, which lies the ascent below the line's top.
			// The box starts from the baseline's whole pixel, so one more row covers its fraction.
			r.setLocation(r.x, (int)(y + layout.getAscent()) + r.y);
			r.height += 1;
			boxes.addElement(r);
			m = Monta.montaPat.matcher(s);
		}
		width = layout.getAdvance();
		height = layout.getAscent() + layout.getDescent();
	}
	
	/**
	 * 
	 * @param frc フォント描画コンテキスト
	 */
	public void setFontRenderContext(FontRenderContext frc) {
		layout = new TextLayout(str, font, frc);
	}
	
	/**
	 * 
	 * @param x 行の左端座標
	 * @param y 行の上端座標
	 */
	public void setLocation(double x, double y) {
		double dx = x - this.x;
		int dy = (int)(y + layout.getAscent()) - (int)(this.y + layout.getAscent());
		this.x = x;
		this.y = y;
		for (Rectangle r : boxes) {
			// Boxes move by the change since the last call, y by the baseline's whole pixels.
			r.setLocation((int)(r.x + dx), r.y + dy);
		}
	}
	
	public void paint(Graphics2D g) {
		layout.draw(g, (float)x, (float)y + layout.getAscent());
		for (Rectangle r: boxes) {
			g.fill(r);
		}
	}
}
