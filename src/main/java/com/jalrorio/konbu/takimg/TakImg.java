/*
 * Reads a text file, splits it into pages at separator lines and expands them with Monta. Each
 * page is laid out by TakPage on an image sized to the screen or to a given size, and each image
 * is written as a numbered PNG file. main checks the arguments and makes sure the output directory
 * exists, then calls readPages, the constructor and savePages in that order.
 */
package com.jalrorio.konbu.takimg;

import java.awt.DisplayMode;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * 高橋流テキストをページごとのPNG画像に書き出す
 */
public class TakImg {
	
	/**
	 * ページベクター
	 */
	private final Vector<String> pages;
	/**
	 * Read once when the class loads. The default image size is the current display mode of the
	 * default screen.
	 */
	private static final GraphicsEnvironment genv = GraphicsEnvironment.getLocalGraphicsEnvironment();
	private static final GraphicsDevice gdevice = genv.getDefaultScreenDevice();
	private static final DisplayMode dmode = gdevice.getDisplayMode();
	private static final GraphicsConfiguration gconf = gdevice.getDefaultConfiguration();
	
	/**
	 * 画像の幅
	 */
	private double width = 0;
	
	/**
	 * 画像の高さ
	 */
	private double height = 0;
	
	/**
	 * 画面サイズの画像を作る
	 */
	public TakImg (Vector<String> pages) {
		this(pages, dmode.getWidth(), dmode.getHeight());
	}
	
	/**
	 * 指定サイズの画像を作る
	 */
	public TakImg(Vector<String> pages, int w, int h) {
		this.pages = pages; width = w; height = h;
	}

	/**
	 * @return 画面互換の画像
	 */
	public BufferedImage createImage(int w, int h) {
		return gconf.createCompatibleImage(w, h);
	}

	/**
	 * 
	 * @param dir 出力先ディレクトリ
	 * @throws IOException 
	 */
	public void savePages(String dir) throws IOException {
		int pagenum = 1;
		for (String page: pages) {
			// Each page gets a fresh image. TakPage fits the font with its own render contexts and
			// uses this graphics object only for drawing.
			BufferedImage image = createImage((int)width, (int)height);
			Graphics2D ig = image.createGraphics();
			TakPage p = new TakPage(ig, page, width, height);
			p.paint(ig);
			// Page 3 becomes "/data0000300.png": the page number padded to five digits, followed
			// by "00".
			String filename = dir + String.format("/data%05d00.png", pagenum++);
			System.out.println(filename);
			ImageIO.write(image, "png", new File(filename));
		}
	}
	
	/**
	 * 
	 * @param p パス
	 * @return ディレクトリとして使えるか (無ければ作る)
	 */
	private static boolean isDirectory(String p) {
		File d = new File(p);
		if (!d.exists()) {
			// mkdir creates only the last part of the path, so a missing parent directory makes
			// this false.
			if (d.mkdir()) {
				return true;
			} 
		} else if (d.isDirectory()) {
			return true;
		}
		return false;
	}
	
	/**
	 * ページデータをファイルpathから読み込む
	 * @param path
	 * @return
	 */
	public static Vector<String> readPages(String path) {
		String p = "", line = null;
		Vector<String> page_v = new Vector<String>();
		try (BufferedReader br = new BufferedReader(new FileReader(path))) {
			while ((line = br.readLine()) != null) {
				// intern lets == compare by content against the literal. Two adjacent separators
				// add an empty page.
				if (line.intern() == "----") {
					page_v.addElement(p);
					p = "";
				} else {
					p += line + "\r\n";
				}
			}
		} catch (FileNotFoundException e) {
			System.err.println(path + "は存在しません");
		} catch (IOException e) {
			System.err.println(path + "の読み込みに失敗しました");
		}
		// Text after the last separator becomes a page only if it is non-empty. If the file is
		// missing or unreadable, the pages read so far are still returned.
		if (p.intern() != "") {
			page_v.addElement(p);
		}
		
		return Monta.montaFilter(page_v);
	}
	
	/**
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		String textpath = null;
		String dirpath = null;
		int wx = 0, hy = 0;
		if (args.length == 0) {
			System.out.println("TakImg takahashi-text [output-dir [image-size]]");
			return;
		} else {
			textpath = args[0];
		}
		if (args.length == 1) {
			dirpath = "data"; // default value;
		} else if (args.length == 2) {
			dirpath = args[1];
		}  else if (args.length == 3) {
			dirpath = args[1];
			// For example, "1024x768" gives width 1024 and height 768.
			String wxy[] = args[2].split("x", 1000);
			wx = Integer.valueOf(wxy[0]);
			hy = Integer.valueOf(wxy[1]);
		}
		if (dirpath != null && isDirectory(dirpath)) {
			Vector<String> pv = TakImg.readPages(textpath);
			TakImg takimg;
			// A width or height of zero falls back to the screen size.
			if (wx == 0 || hy == 0) {
				takimg = new TakImg(pv);
			} else {
				takimg = new TakImg(pv, wx, hy);
			}
			
			try {
				takimg.savePages(dirpath);
			} catch (IOException e) {
				System.err.println("画像書き込み失敗");
			}
		}
	}

}
