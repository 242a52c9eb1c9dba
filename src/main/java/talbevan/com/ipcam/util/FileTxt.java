package talbevan.com.ipcam.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The fps.txt file beside a recording's frames.
 */
public class FileTxt {

	public static void WriteFpsToFile(String fps, String folderPath) {
		try (FileWriter out = new FileWriter(new File(folderPath, "fps.txt"))) {
			out.write(fps);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The fps written by WriteFpsToFile; 1 when the file is missing or unreadable. */
	public static int ReadFile(String path) {
		try (BufferedReader in = new BufferedReader(new FileReader(path))) {
			return Integer.parseInt(in.readLine().trim());
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}
}
