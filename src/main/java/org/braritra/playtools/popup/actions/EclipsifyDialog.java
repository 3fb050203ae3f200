/*
 * Modal dialog with one read-only combo listing the items parsed from the stored installation
 * preference. A caller may preset a version before or after the dialog area is built. okPressed
 * copies the combo text into playVersion and keeps the dialog open while it is empty, so after OK
 * getPlayVersion holds a non-empty choice.
 */
package org.braritra.playtools.popup.actions;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.braritra.playtools.PlayToolsPlugin;
import org.braritra.playtools.preferences.PreferenceConstants;
import org.braritra.playtools.util.PlayToolsUtil;

public class EclipsifyDialog extends Dialog {

	private Label locationLabel = null;
	private Combo playVersionCombo = null;
	/**
	 * Holds the preset until OK is pressed, then the combo's text; callers read it through
	 * getPlayVersion.
	 */
	private String playVersion = null;
	
	protected EclipsifyDialog(Shell parentShell) {
		super(parentShell);
	}
	
	protected Point getInitialSize(){
		return new Point(500, 120);
	}
	
	protected void okPressed(){
		// Copied before the check, so a rejected empty choice also replaces any preset held in the
		// field.
		playVersion = playVersionCombo.getText();
		
		if("".equals(playVersion)){
			MessageDialog dialog = new MessageDialog(getShell(), "Play Framework version Select", null, "Play Framework version please select", MessageDialog.ERROR, new String[] { "OK" }, 0);
			dialog.open();
			return;
		}
		
		super.okPressed();
	}
	
	protected void configureShell(Shell newShell){
		super.configureShell(newShell);
		newShell.setText("Play Framework version Select");
	}	
	
	protected Control createDialogArea(Composite parent) {
		
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setSize(new Point(480, 100));
		
		Font font = parent.getFont();

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.verticalSpacing = 3;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		composite.setFont(font);
		
		locationLabel = new Label(composite, SWT.NONE);
		locationLabel.setFont(font);
		locationLabel.setText("Play Framework version:");
		
		IPreferenceStore store = PlayToolsPlugin.getDefault().getPreferenceStore();
		String location = store.getString(PreferenceConstants.P_PATH_PLAY);		
		// The stored installation preference string is parsed into the combo's items.
		String[] items = PlayToolsUtil.parseLocationVersion(location);
		
		playVersionCombo = new Combo(composite, SWT.READ_ONLY);	
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 120;
		playVersionCombo.setLayoutData(data);
		playVersionCombo.setFont(font);
		playVersionCombo.setItems(items);
		// Applies a preset given before the area existed; on a read-only combo, text that matches
		// no item selects nothing.
		if(playVersion != null){
			playVersionCombo.setText(playVersion);
		}
		
		return composite;
	} 
	
	public void setPlayVersion(String playVersion){
		this.playVersion = playVersion;
		// When the area already exists the combo is updated too, keeping field and widget in step.
		if(playVersionCombo != null){
			playVersionCombo.setText(playVersion);
		}
	}
	
	public String getPlayVersion(){
		return this.playVersion;
	}
}
