/* Stand-in for the host client (not the real host): a part that writes into the diagnostics dump. */
package org.gudy.azureus2.core3.util;

public interface AEDiagnosticsEvidenceGenerator
{
	public void generate(IndentWriter writer);
}
