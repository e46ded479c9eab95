package com.cyvivex.plm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.agile.px.PxHost;

/** The PLM stand-in's data for tests: a copy of plm-test-data.txt in a folder of the test's own. */
public class PlmTestData {
	public static final String PASSWORD = "<password>";
	/** The [AgileAP] section of an ini that signs in as admin. */
	public static final String AGILE_AP = "[AgileAP]\nurl = http://plm.example:7001/Agile\nusername = admin\npassword = " + PASSWORD + "\n";
	/** The checkout, where stubs/ lies. */
	public static final File BASE = new File(System.getProperty("basedir", "."));

	/** Copies plm-test-data.txt into the folder and points the stand-in (-Dplm.data) at the copy. */
	public static File install(File folder) throws Exception {
		return install(folder, PlmTestData.class.getResourceAsStream("plm-test-data.txt"));
	}

	/** Copies a sample of stubs/sample into the folder and points the stand-in at the copy. */
	public static File installSample(File folder, String name) throws Exception {
		return install(folder, new FileInputStream(new File(BASE, "stubs/sample/" + name)));
	}

	/** Copies the data into the folder as plm-data.txt and points the stand-in (-Dplm.data) at the copy. */
	public static File install(File folder, InputStream data) throws Exception {
		File f = new File(folder, "plm-data.txt");
		try (InputStream in = data) {
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		System.setProperty("plm.data", f.getAbsolutePath());
		return f;
	}

	public interface Code {
		void run() throws Exception;
	}

	/** What the code printed on System.out. */
	public static String stdout(Code code) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true, "UTF-8"));
		try {
			code.run();
		} finally {
			System.setOut(out);
		}
		return b.toString("UTF-8");
	}

	public static String text(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** The lines of one section of the data file, e.g. "object Supplier S00001". */
	public static String section(File f, String header) throws Exception {
		String t = text(f);
		int i = t.indexOf("[" + header + "]");
		if (i < 0) return null;
		int j = t.indexOf("\n[", i + 1);
		return j < 0 ? t.substring(i) : t.substring(i, j);
	}

	/** Runs an action or handler through the host: USER PASSWORD CLASS TYPE:NUMBER [create | status | table ...]. */
	public static String run(String... args) throws Exception {
		return String.valueOf(PxHost.run(args));
	}
}
