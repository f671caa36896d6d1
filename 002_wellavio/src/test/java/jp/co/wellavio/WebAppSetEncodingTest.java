/*
 * Tests the setting tool that writes LANG and LC_CTYPE as ja_JP.UTF-8. With os.version 10.7 and
 * user.home in a temporary folder, main creates .MacOSX/environment.plist when it is missing. When
 * the plist exists, main rewrites it, keeps its other keys and saves the old text as a .bk file. A
 * third test sets private fields by reflection and calls backup then edit on a launchd.conf. read
 * turns the plist's dict into a map.
 */
package jp.co.wellavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The setting tool on OS X 10.7: environment.plist under user.home. */
class WebAppSetEncodingTest {

	/**
	 * JUnit gives each test a new empty folder here.
	 */
	@TempDir
	Path home;

	@BeforeEach
	void lion() {
		// Both properties are set before each test and are not set back; they are JVM-wide.
		System.setProperty("os.version", "10.7");
		System.setProperty("user.home", home.toString());
	}

	@Test
	void createsMissingPlist() throws Exception {
		WebAppSetEncoding.main(new String[0]);

		Map<String, String> plist = read(home.resolve(".MacOSX/environment.plist").toFile());
		assertEquals("ja_JP.UTF-8", plist.get("LANG"));
		assertEquals("ja_JP.UTF-8", plist.get("LC_CTYPE"));
	}

	@Test
	void rewritesExistingPlistAndKeepsBackup() throws Exception {
		Path dir = Files.createDirectories(home.resolve(".MacOSX"));
		String old = "<plist><dict><key>LANG</key><string>en_US.UTF-8</string>"
				+ "<key>PATH</key><string>/usr/bin</string><key>LC_CTYPE</key><string>C</string></dict></plist>";
		Files.write(dir.resolve("environment.plist"), old.getBytes(StandardCharsets.UTF_8));

		WebAppSetEncoding.main(new String[0]);

		Map<String, String> plist = read(dir.resolve("environment.plist").toFile());
		assertEquals("ja_JP.UTF-8", plist.get("LANG"));
		assertEquals("ja_JP.UTF-8", plist.get("LC_CTYPE"));
		assertEquals("/usr/bin", plist.get("PATH"));
		// Three entries mean the two settings replaced the old values and were not added a second
		// time.
		assertEquals(3, plist.size());
		assertTrue(Files.exists(dir.resolve("environment.plist.bk")));
		assertEquals(old, new String(Files.readAllBytes(dir.resolve("environment.plist.bk")), StandardCharsets.UTF_8));
	}

	/** Other versions edit launchd.conf: main moves it aside with backup(), then edit() writes it anew. */
	@Test
	void launchdConfWithoutTheSettingsGetsThemAdded() throws Exception {
		Path conf = home.resolve("launchd.conf");
		Files.write(conf, "setenv PATH /usr/bin\n".getBytes(StandardCharsets.UTF_8));
		WebAppSetEncoding tool = new WebAppSetEncoding();
		// The private paths are pointed at the conf file in the temporary folder and at its .bk
		// copy.
		for (String[] field : new String[][] {{"_encodingFilePath", conf.toString()}, {"_backupFilePath", conf + ".bk"}}) {
			Field f = WebAppSetEncoding.class.getDeclaredField(field[0]);
			f.setAccessible(true);
			f.set(tool, field[1]);
		}
		Method backup = WebAppSetEncoding.class.getDeclaredMethod("backup");
		Method edit = WebAppSetEncoding.class.getDeclaredMethod("edit");
		backup.setAccessible(true);
		edit.setAccessible(true);
		backup.invoke(tool);

		// edit returns true, and the two setenv lines follow the line that was kept.
		assertTrue((Boolean) edit.invoke(tool));
		assertEquals(Arrays.asList("setenv PATH /usr/bin", "setenv LANG ja_JP.UTF-8", "setenv LC_CTYPE ja_JP.UTF-8"),
				Files.readAllLines(conf));
	}

	private static Map<String, String> read(File plist) throws Exception {
		// Only the first dict is read.
		Element dict = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(plist)
				.getElementsByTagName("dict").item(0);
		NodeList keys = dict.getElementsByTagName("key");
		NodeList values = dict.getElementsByTagName("string");
		Map<String, String> entries = new HashMap<String, String>();
		// The i-th key is paired with the i-th string, which holds only while every value is a
		// string element, as in these plists.
		for (int i = 0; i < keys.getLength(); i++) {
			entries.put(keys.item(i).getTextContent(), values.item(i).getTextContent());
		}
		return entries;
	}
}
