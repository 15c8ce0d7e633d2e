/*
 * Tests for the TakImg job, which need an X display. Each test writes text to a temporary file and
 * calls `TakImg.main`, `TakImg.readPages`, `Escape`, `TakLine` or `TakPage` directly. The tests
 * check page splitting, unescaping, font fitting and the output images, mostly by counting or
 * comparing pixels.
 */
package com.jalrorio.konbu.takimg;

import static org.junit.Assert.*;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TakImg の各ジョブのテスト (X ディスプレイが要る)
 */
public class TakImgTest {

	/**
	 * Each test gets a fresh folder, and JUnit deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * This is opaque white as `getRGB` returns it. Any other value counts as "black", including
	 * grey anti-aliased edges.
	 */
	private static final int WHITE = 0xffffffff;
	private static final FontRenderContext FRC = new FontRenderContext(null, false, false);

	private String textFile(String text) throws Exception {
		File f = tmp.newFile();
		// The text is written as UTF-8, so the readers under test must decode it that way.
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}

	/**
	 * savePages と同じく TakPage で一ページを描く
	 */
	private static BufferedImage render(String page) {
		// A new `TYPE_INT_RGB` image starts all black. Any white in the result must therefore be
		// painted by `TakPage`.
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D ig = image.createGraphics();
		new TakPage(ig, page, 400, 300).paint(ig);
		return image;
	}

	private static int[] pixels(BufferedImage image) {
		// This returns ARGB ints in row-major order, with scan width equal to the image width.
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	private static int blackPixels(BufferedImage image) {
		int n = 0;
		for (int px : pixels(image)) {
			if (px != WHITE) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void mainWritesOneImagePerRevealStep() throws Exception {
		// Three pages with two marks on the middle one. Five images match one image per reveal
		// step: one for each plain page and three for the marked page.
		String text = textFile("one\n----\n[[A]] and [[B]]\n----\nthree");
		File dir = new File(tmp.getRoot(), "out%d");
		TakImg.main(new String[] {text, dir.getPath(), "320x240"});
		String[] names = dir.list();
		// `File.list` gives no fixed order.
		Arrays.sort(names);
		assertArrayEquals(new String[] {"data0000100.png", "data0000200.png", "data0000300.png",
				"data0000400.png", "data0000500.png"}, names);
		for (String name : names) {
			BufferedImage image = ImageIO.read(new File(dir, name));
			assertEquals(320, image.getWidth());
			assertEquals(240, image.getHeight());
			assertEquals(WHITE, image.getRGB(0, 0));
			assertTrue(name, blackPixels(image) > 0);
		}
	}

	@Test
	public void readPagesSplitsOnlyOnExactSeparator() throws Exception {
		// Only a line that is exactly "----" separates pages. Returned lines end in CRLF.
		assertEquals(Arrays.asList("a\r\n-----\r\n ----\r\n", "b\r\n"),
				TakImg.readPages(textFile("a\n-----\n ----\n----\nb")));
		// A separator at the end adds no empty page.
		assertEquals(Arrays.asList("a\r\n"), TakImg.readPages(textFile("a\n----\n")));
		// A missing file gives an empty list rather than an exception.
		assertTrue(TakImg.readPages(new File(tmp.getRoot(), "missing.txt").getPath()).isEmpty());
	}

	@Test
	public void escapedBracketsAreTextNotMarks() throws Exception {
		String s = "[[a]] & &lmon; ]]";
		assertEquals(s, Escape.unescape(Escape.escape(s)));
		assertEquals(Arrays.asList("&lmon;x&rmon;\r\n"), TakImg.readPages(textFile("&lmon;x&rmon;")));
		// `TakLine` turns the escapes back into literal brackets in `str`.
		assertEquals("[[x]]", new TakLine("&lmon;x&rmon;", Font.decode("default"), FRC).str);
	}

	@Test
	public void pageFitsLargestFontAndIsCentredVertically() {
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		TakPage p = new TakPage(image.createGraphics(), "a\r\nlonger line\r\n", 320, 240);
		assertTrue(p.width <= 320 && p.height <= 240);
		assertEquals((240 - p.height) / 2, p.y, 1e-9);
		// A font one point larger must overflow the width or the height of two lines. This shows
		// `fitFont` is the largest font that fits.
		TextLayout larger = new TextLayout("longer line\r", p.fitFont.deriveFont(p.fitFont.getSize2D() + 1), FRC);
		assertTrue(larger.getAdvance() > 320 || (larger.getAscent() + larger.getDescent()) * 2 > 240);
	}

	@Test
	public void everyMarkOnALineIsHidden() {
		// Hiding both marks must differ from hiding only the first.
		assertFalse(Arrays.equals(pixels(render("[[A]] and [[B]]")),
				pixels(render("[[A]] and B"))));
		// 隠した語は黒い矩形の下に収まり、文字の縁 (灰色) がはみ出さない
		for (int px : pixels(render("[[saw]]"))) {
			assertTrue(px == WHITE || px == 0xff000000);
		}
	}

	@Test
	public void markAfterEscapeIsHidden() {
		assertFalse(Arrays.equals(pixels(render("Use &lmon;x&rmon; for [[marks]]")),
				pixels(render("Use &lmon;x&rmon; for marks"))));
	}

	@Test
	public void blankPageIsDrawnWhite() {
		assertEquals(0, blackPixels(render("\r\n")));
	}

	@Test
	public void noArgumentsPrintsUsageAndWritesNothing() {
		// Snapshot of the working directory, used to prove `main` creates no files there.
		String[] before = new File(".").list();
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			TakImg.main(new String[0]);
		} finally {
			// `System.out` is restored even if `main` throws, so later tests still print.
			System.setOut(out);
		}
		assertEquals("TakImg takahashi-text [output-dir [image-size]]", buf.toString().trim());
		assertArrayEquals(before, new File(".").list());
	}
}
