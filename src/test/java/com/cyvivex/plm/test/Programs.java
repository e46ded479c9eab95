package com.cyvivex.plm.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import com.cyvivex.plm.PlmTestData;

/** The sample programs' test data: the PLM data file, files in the working folder, and what a run prints. */
public class Programs {
	private static final List<File> made = new ArrayList<File>();

	/** Copies programs-data.txt into the folder with the given admin password and points -Dplm.data at it. */
	public static File install(File folder, String adminPassword) throws Exception {
		File f = PlmTestData.install(folder, Programs.class.getResourceAsStream("programs-data.txt"));
		Files.write(f.toPath(), PlmTestData.text(f).replace("= YOUR_PASSWORD", "= " + adminPassword).getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** A file of that literal name in the working folder (C:\Agile\config.ini, d:\test.xls, ...), removed by cleanUp. */
	public static File work(String name, byte[] content) throws Exception {
		File f = new File(name).getAbsoluteFile();
		Files.write(f.toPath(), content);
		made.add(f);
		return f;
	}

	/** The default ini C:\Agile\config.ini: sign-in as admin, and the local mail server. */
	public static void defaultIni() throws Exception {
		work("C:\\Agile\\config.ini", ("[AgileAP]\nurl = http://plm.example:7001/Agile\nusername = admin\npassword = YOUR_PASSWORD\n"
				+ "[AgileNotification]\nmsgServer = localhost\nmsgFromMail = plm-notify@plm.example\n").getBytes(StandardCharsets.UTF_8));
	}

	public static void cleanUp() {
		for (File f : made) f.delete();
		made.clear();
		System.clearProperty("plm.data");
	}

	/** What the code printed to System.out and System.err. */
	public static String out(PlmTestData.Code code) throws Exception {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		PrintStream p = new PrintStream(b, true, "UTF-8");
		System.setOut(p);
		System.setErr(p);
		try {
			code.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return b.toString("UTF-8");
	}

}
