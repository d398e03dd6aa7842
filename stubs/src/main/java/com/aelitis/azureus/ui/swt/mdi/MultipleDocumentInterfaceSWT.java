/* Stand-in for the host client (not the real host): the sidebar of the SWT window. */
package com.aelitis.azureus.ui.swt.mdi;

import com.aelitis.azureus.ui.mdi.MultipleDocumentInterface;

public class MultipleDocumentInterfaceSWT
	extends MultipleDocumentInterface
{
}
