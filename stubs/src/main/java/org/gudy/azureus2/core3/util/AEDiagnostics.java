/* Stand-in for the host client (not the real host): the diagnostics dump of the registered generators. */
package org.gudy.azureus2.core3.util;

import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AEDiagnostics
{
	private static final List<AEDiagnosticsEvidenceGenerator> generators = new CopyOnWriteArrayList<AEDiagnosticsEvidenceGenerator>();

	public static void addEvidenceGenerator(AEDiagnosticsEvidenceGenerator generator) {
		generators.add(generator);
	}

	public static String dump() {
		StringWriter out = new StringWriter();
		IndentWriter writer = new IndentWriter(out);
		for (AEDiagnosticsEvidenceGenerator generator : generators) {
			try {
				generator.generate(writer);
			} catch (Throwable e) {
				writer.println(Debug.getNestedExceptionMessage(e));
			}
		}
		return out.toString();
	}
}
