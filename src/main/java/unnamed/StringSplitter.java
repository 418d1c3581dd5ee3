package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads text resources: the language file, one string a line, and the token lists of the scene
 * description files.
 */
public final class StringSplitter {

	/** The lines of a UTF-8 file; the two characters \n inside a line stand for a line break. */
	public final String[] load(String file) {
		String text = read(file);
		Vector lines = new Vector();
		int start = 0;
		// A trailing newline adds no empty last line. An empty or missing file gives no lines,
		// while empty lines in between are kept.
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(start, end);
			// Drops the carriage return of a CRLF line end.
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < line.length(); i++) {
				// Only a backslash followed by n becomes a line break; any other backslash is kept
				// as it is.
				if (line.charAt(i) == '\\' && i + 1 < line.length() && line.charAt(i + 1) == 'n') {
					sb.append('\n');
					i++;
				} else {
					sb.append(line.charAt(i));
				}
			}
			lines.addElement(sb.toString());
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** The words of a file's text outside its <tags>, such as the names and numbers of an XML file. */
	public final String[] split(String file) {
		String text = read(file);
		Vector tokens = new Vector();
		StringBuffer token = new StringBuffer();
		boolean inTag = false;
		// One step past the end reads as a space, so a token at the very end is still stored.
		for (int i = 0; i <= text.length(); i++) {
			char c = i < text.length() ? text.charAt(i) : ' ';
			if (c == '<' || c == '>' || c <= ' ') {
				// Words inside a tag, such as attribute names and values, are dropped. Any
				// character up to the space counts as a separator.
				if (token.length() > 0 && !inTag) {
					tokens.addElement(token.toString());
				}
				token.setLength(0);
				if (c == '<') {
					inTag = true;
				} else if (c == '>') {
					inTag = false;
				}
			} else {
				token.append(c);
			}
		}
		String[] result = new String[tokens.size()];
		tokens.copyInto(result);
		return result;
	}

	private String read(String file) {
		InputStream in = getClass().getResourceAsStream(file);
		if (in == null) {
			return "";
		}
		try {
			byte[] buffer = new byte[1024];
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The bytes are decoded only once the whole file is read, so a multi-byte character
			// split across two 1024-byte reads stays whole.
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
