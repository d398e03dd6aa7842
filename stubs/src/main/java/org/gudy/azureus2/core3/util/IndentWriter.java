/* Stand-in for the host client (not the real host): writes lines with a running indent. */
package org.gudy.azureus2.core3.util;

import java.io.PrintWriter;
import java.io.Writer;

public class IndentWriter
{
	private final PrintWriter out;

	private String indent = "";

	public IndentWriter(Writer writer) {
		out = new PrintWriter(writer, true);
	}

	public void println(String line) {
		out.println(indent + line);
	}

	public void indent() {
		indent += "  ";
	}

	public void exdent() {
		if (indent.length() >= 2) {
			indent = indent.substring(2);
		}
	}
}
