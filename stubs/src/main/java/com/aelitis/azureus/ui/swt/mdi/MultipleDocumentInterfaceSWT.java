/* Stand-in for the host client (not the real host): the sidebar of the SWT window. */
package com.aelitis.azureus.ui.swt.mdi;

import com.aelitis.azureus.ui.mdi.MultipleDocumentInterface;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

public class MultipleDocumentInterfaceSWT
	extends MultipleDocumentInterface
{
	public MultipleDocumentInterfaceSWT(Tree tree, Composite content) {
		super(tree, content);
	}
}
