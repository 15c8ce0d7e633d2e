/*
 * Splits one page into lines and searches for the largest font at which the longest line fits the
 * screen width and all the lines fit its height. It then builds a TakLine for each line at that
 * font and centres the block vertically. The constructor runs fitPage, so an instance is ready to
 * paint. paint fills the screen area white and then draws the lines and their mark boxes in black.
 * x is never changed here, so the lines start at the left edge.
 */
package com.jalrorio.konbu.takimg;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;

/**
 * 一ページ分の高橋流テキスト
 */
public class TakPage {
	
	private TakLine[] takLines;
	
	public final String page;
	public final String[] lines;
	
	public Font fitFont = Font.decode("default");
	
	public double x = 0, y = 0;
	public double width, height;
	
	public final double screenWidth, screenHeight;
	
	private static final FontRenderContext nonefrc = new FontRenderContext(null, false, false);
	private static final FontRenderContext aafrc = new FontRenderContext(null, true, false);

/**
 * 
 * @param ig 描画先
 * @param page ページ文字列
 * @param screenw 画面の幅
 * @param screenh 画面の高さ
 */
	public TakPage(Graphics2D ig, String page, double screenw, double screenh) {
		this.page = page;
		lines = page.split("\n");
		
		screenWidth = screenw;
		screenHeight = screenh;
		
		fitPage(ig);

	}
	
	/**
	 * 
	 * @param lines
	 * @param font
	 * @param frc
	 * @return
	 */
	private TakLine[] createTakLines(String[] lines, Font font,
			FontRenderContext frc) {
		TakLine[] tls = new TakLine[lines.length];
		for (int i = 0; i < lines.length; i++) {
			TakLine tl = new TakLine(lines[i], font, frc);
			// Lines start at the page origin. Later setLocation calls move their mark boxes by the
			// difference.
			tl.setLocation(x, y); /* TakLineの基準点は TakPageと同じ */
			tls[i] = tl;
		}
		return tls;
	}

	/**
	 * 
	 * @param ig
	 * @return 画面に収まる最大のフォント
	 */
	private Font createFitFont(Graphics2D ig) {
		// Measured at the default font only to find which line is widest.
		TakLine[] tls = createTakLines(lines, fitFont, nonefrc);
				
		// 最長行の文字列を探す
		String longestLine = null;
		double longestWidth = 0;
		for (TakLine tl : tls) {
			if (tl.width > longestWidth) {
				longestWidth = tl.width;
				longestLine = tl.str;
			}
		}
		Font font = Font.decode("default");

		float size = 10;
		double textLength, textHeight;
		// 最長行のフォントサイズを決める
		do {
			size += 10;
			font = font.deriveFont(size);
			TextLayout longest = new TextLayout(longestLine, font, nonefrc);
			textLength = longest.getAdvance();
			textHeight = (longest.getAscent() + longest.getDescent())
					* lines.length;
		} while ((textLength < screenWidth) && (textHeight < screenHeight));
		while ((textLength > screenWidth) || (textHeight > screenHeight)) {
			size -= 1;
			font = font.deriveFont(size);
			TextLayout longest = new TextLayout(longestLine, font, nonefrc);
			textLength = longest.getAdvance();
			textHeight = (longest.getAscent() + longest.getDescent())
					* lines.length;
		}

		return font;

	}
	
	/**
	 * 画像ページに適したフォント、フォントサイズ、各行位置、高橋流傍点矩形配列を用意する
	 * @param ig 決まっても画像描画には用いられない
	 */
	public void fitPage(Graphics2D ig) {
		fitFont = createFitFont(ig);
		takLines = createTakLines(lines, fitFont, nonefrc);
		width = 0;
		// Uses the first line's height for every line.
		height = takLines[0].height * takLines.length; // 固定長としている
		for (TakLine tl : takLines) {
			// Widths and boxes come from the measuring layout. Only drawing switches to the
			// anti-aliased context.
			tl.setFontRenderContext(aafrc);
			if (tl.width > width) {
				width = tl.width;
			}
		}
		// Half of the leftover height goes above the block, so with a screen 600 high and text 400
		// high, y is 100.
		y = (screenHeight - height) / 2;

		// 各行を上下中央に配置する
		int i = 0;
		for (TakLine tl : takLines) {
			tl.setLocation(x, y + i * tl.height);
			i++;
		}
	}
	
	/**
	 * 
	 * @param ig
	 */
	public void paint(Graphics2D ig) {
		ig.setColor(Color.white);
		ig.fillRect(0, 0, (int)screenWidth, (int)screenHeight);
		ig.setColor(Color.black); // 文字色
		for (TakLine tl : takLines) {
			tl.paint(ig);
		}
	}

}
