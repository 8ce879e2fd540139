/*
 * Checks the utils classes without a display: ImageComponent and PerfGraph paint into
 * BufferedImages whose pixels are read back, while Util and FileUtil are checked on plain values
 * and on files. JUnit supplies a fresh temporary directory in dir for each test.
 */
package com.ibm.redback.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Headless: ImageComponent, PerfGraph painting into a BufferedImage, Util and FileUtil. */
class AwtTest {

	@TempDir
	Path dir;

	@Test
	void imageComponentShowsAnImageFile() throws Exception {
		BufferedImage red = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
		Graphics g = red.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 4, 3);
		File png = dir.resolve("red.png").toFile();
		ImageIO.write(red, "png", png);

		// The preferred size is the image's 4x3, and painting at the origin colours pixel (3,2),
		// the last one inside the image, while (4,3) stays black.
		ImageComponent ic = new ImageComponent(png.getPath());
		assertEquals(new java.awt.Dimension(4, 3), ic.getPreferredSize());
		BufferedImage canvas = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		ic.paint(canvas.getGraphics());
		assertEquals(Color.red.getRGB(), canvas.getRGB(3, 2));
		assertEquals(Color.black.getRGB(), canvas.getRGB(4, 3));

		// With no image, or with a file that does not exist, setImage returns false and the size
		// stays 0 by 0.
		assertEquals(0, new ImageComponent().getPreferredSize().width);
		ImageComponent missing = new ImageComponent();
		assertFalse(missing.setImage(dir.resolve("none.png").toString()));
		assertEquals(new java.awt.Dimension(0, 0), missing.getPreferredSize());
	}

	@Test
	void imageComponentReadsAWholeResourceFromAJar() throws Exception {
		// Seeded random noise barely compresses, so the PNG entry is large, and the red pixel in
		// the far corner only shows if the whole resource was read and decoded.
		BufferedImage noise = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Random r = new Random(1);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				noise.setRGB(x, y, r.nextInt());
			}
		}
		noise.setRGB(199, 199, Color.red.getRGB());
		File jar = dir.resolve("images.jar").toFile();
		try (JarOutputStream out = new JarOutputStream(new java.io.FileOutputStream(jar))) {
			out.putNextEntry(new ZipEntry("noise.png"));
			ImageIO.write(noise, "png", out);
		}
		URL classes = ImageComponent.class.getProtectionDomain().getCodeSource().getLocation();
		// A separate loader over the classes location and the jar, with the platform loader as
		// parent, loads ImageComponent again so that /noise.png resolves as a resource inside the
		// jar.
		try (URLClassLoader loader = new URLClassLoader(new URL[] {classes, jar.toURI().toURL()},
				ClassLoader.getPlatformClassLoader())) {
			java.awt.Component ic = (java.awt.Component) loader.loadClass(ImageComponent.class.getName())
				.getConstructor(String.class).newInstance("/noise.png");
			BufferedImage canvas = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
			ic.paint(canvas.getGraphics());
			assertEquals(Color.red.getRGB(), canvas.getRGB(199, 199));
		}
	}

	/** A graph whose screen is a BufferedImage, as there is no display here. */
	static class OffScreenGraph extends PerfGraph {
		/**
		 * Overriding getGraphics and createImage sends painting to this 210x130 image and gives
		 * off-screen buffers without a display.
		 */
		BufferedImage screen = new BufferedImage(210, 130, BufferedImage.TYPE_INT_RGB);

		OffScreenGraph(int min, int max) {
			super(min, max, "t");
		}

		public Graphics getGraphics() {
			return screen.getGraphics();
		}

		public Image createImage(int w, int h) {
			return new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		}
	}

	@Test
	void perfGraphDrawsTheNewestSamplesAtTheRightEdge() {
		OffScreenGraph graph = new OffScreenGraph(0, 200);
		graph.setVal("load", 100);
		graph.setVal("load", 100);
		// value 100 of a 200 range is 50 pixels up from the bottom of the 120 pixel plot
		assertEquals(Color.yellow.getRGB(), graph.screen.getRGB(204, 75));
		assertTrue(graph.loaded);

		graph = new OffScreenGraph(100, 0);
		graph.setVal("load", 20);
		graph.setVal("load", 500);
		// the newest is clamped to the top, the older one 20 up
		assertEquals(Color.yellow.getRGB(), graph.screen.getRGB(205, 25));
		assertEquals(Color.yellow.getRGB(), graph.screen.getRGB(203, 105));

		// scaled from the minimum: 100 of 50..150 is 50 pixels up
		graph = new OffScreenGraph(50, 150);
		graph.setVal("load", 100);
		graph.setVal("load", 100);
		assertEquals(Color.yellow.getRGB(), graph.screen.getRGB(204, 75));

		// samples taken before the graph is shown are kept for its first paint
		new PerfGraph(0, 200, "t").setVal("load", 100);
	}

	@Test
	void utilFiltersAndDates() {
		Vector v = new Vector(List.of("abc", "abd", "xab", "a"));
		// filter keeps only the elements that start with the prefix, so "xab" and "a" go; it
		// changes the Vector in place and returns it, and an empty prefix keeps both remaining
		// elements.
		assertSame(v, Util.filter("ab", v));
		assertEquals(List.of("abc", "abd"), v);
		assertEquals(2, Util.filter("", v).size());
		assertTrue(Util.getDate().matches("\\d{4}-\\d{2}-\\d{2}"), Util.getDate());
		assertTrue(Util.getDateTime().matches("\\d{2}:\\d{2}:\\d{2} \\d{4}-\\d{2}-\\d{2}"), Util.getDateTime());
	}

	@Test
	void fileUtilWritesAndReadsLines() throws Exception {
		String f = dir.resolve("f.txt").toString();
		// The last argument appends when true; the later false call overwrites, leaving only
		// "three", and readFile ends each line with a newline.
		FileUtil.WriteLine(f, "one", false);
		FileUtil.WriteLine(f, "two", true);
		assertEquals("one\ntwo\n", FileUtil.readFile(f));
		FileUtil.WriteLine(f, "three", false);
		assertEquals(List.of("three"), Files.readAllLines(Path.of(f)));
		assertEquals("three", FileUtil.openReadFile(f).readLine());
	}
}
