/*
 * Dialog for entering one Play installation: a directory, the version detected from it, and a
 * server port. The directory is typed or picked with the browse button; leaving the text field or
 * picking a folder re-detects the version into the disabled version field and, when the directory
 * actually changed, fills the port with the default for the detected generation. Setters preset
 * values before or after the area is built, okPressed copies the fields back and refuses OK while
 * no version is detected, so the getters hold the accepted values afterwards.
 */
package org.braritra.playtools.preferences;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.braritra.playtools.util.PlayToolsUtil;

public class LocationDialog extends Dialog {
	
	private static final int C_TEXT_WIDTH = 200;
	/**
	 * These backing values are shared by the setters, widgets and getters; they start empty so
	 * createDialogArea always has text to put in the fields.
	 */
	private String playDirectory = "";
	private String playVersion = "";
	private String serverPort = "";
	
	private Label locationLabel = null;
	private Text locationPathText = null;
	private Button browseButton = null;
	private Label versionLabel = null;
	private Text versionText = null;
	private Label portLabel = null;
	private Text portText = null;
	
	protected LocationDialog(Shell parentShell) {
		super(parentShell);
	}
	
	protected Point getInitialSize(){
		return new Point(600, 180);
	}
	
	protected void okPressed(){
		playDirectory = locationPathText.getText();
		// The version is re-detected from the directory text at OK, so the stored version always
		// matches the stored directory.
		playVersion = PlayToolsUtil.searchPlayVersion(playDirectory);
		versionText.setText(playVersion);
		serverPort = portText.getText();
		
		// Fields are copied before this check, so a rejected OK leaves them holding the rejected
		// entries while the dialog stays open.
		if("".equals(playVersion)){
			MessageDialog dialog = new MessageDialog(getShell(), "Play Framework Install Directory", null, "Play Framework installation directory not done", MessageDialog.ERROR, new String[] { "OK" }, 0);
			dialog.open();
			return;
		}

		super.okPressed();
	}
	
	protected void configureShell(Shell newShell){
		super.configureShell(newShell);
		newShell.setText("Play Install Directory Select");
	}	
	
	protected Control createDialogArea(Composite parent) {
			
		Composite composite = (Composite) super.createDialogArea(parent);
		Font font = parent.getFont();

		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.verticalSpacing = 5;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		composite.setFont(font);
		
		locationLabel = new Label(composite, SWT.NONE);
		locationLabel.setFont(font);
		// The & marks the label's mnemonic letter.
		locationLabel.setText("Director&y:");
		
		locationPathText = new Text(composite, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = C_TEXT_WIDTH;
		locationPathText.setLayoutData(data);
		locationPathText.setFont(font);
		locationPathText.setEnabled(true);
		locationPathText.setText(playDirectory);
		locationPathText.addFocusListener(new FocusAdapter(){
					@Override
					public void focusLost(FocusEvent e) {
						
						// change compares against the last stored directory, so leaving the field
						// without editing keeps a port the user has typed.
						boolean change = false;
						if(!playDirectory.equals(locationPathText.getText())){
							change = true;
						}
						
						playDirectory = locationPathText.getText();
						// Detection runs even when nothing changed, so the version field is
						// refreshed on every focus loss.
						playVersion = PlayToolsUtil.searchPlayVersion(playDirectory);
						versionText.setText(playVersion);
						
						if(!change){
							return;
						}
						
						// default server port depends on the detected framework generation
						int id = PlayToolsUtil.getBrariTraVersionID(playVersion);
						// A version identified as neither generation leaves the port text as it
						// was.
						if(id == PlayToolsUtil.PLAY_VERSION_1){
							portText.setText(PlayToolsUtil.PLAY_VERSION1_SERVER_PORT);
						}else if(id == PlayToolsUtil.PLAY_VERSION_2){
							portText.setText(PlayToolsUtil.PLAY_VERSION2_SERVER_PORT);
						}
					}});
		
		browseButton = new Button(composite, SWT.PUSH);
		browseButton.setFont(font);
		browseButton.setText("B&rowse");
		browseButton.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent event) {
						handleBrowse();
					}});
		browseButton.setEnabled(true);
		
		versionLabel = new Label(composite, SWT.NONE);
		versionLabel.setFont(font);
		versionLabel.setText("Play Framework Version:");
		
		versionText = new Text(composite, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = C_TEXT_WIDTH;
		versionText.setLayoutData(data);
		versionText.setFont(font);
		// Disabled because the version is only derived from the directory.
		versionText.setEnabled(false);
		versionText.setText(playVersion);
		
		// Empty filler cell completing the three-column version row, so the port label starts a
		// new row.
		new Label(composite, SWT.NONE);
		
		portLabel = new Label(composite, SWT.NONE);
		portLabel.setFont(font);
		portLabel.setText("Server port:");
		
		portText = new Text(composite, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = C_TEXT_WIDTH;
		portText.setLayoutData(data);
		portText.setFont(font);
		portText.setEnabled(true);
		portText.setText(serverPort);		

		return composite;
	} 
	
	private void handleBrowse() {
		DirectoryDialog dialog = new DirectoryDialog(locationPathText.getShell());
		dialog.setMessage("Select the project contents directory.");
		// open returns null on cancel, which leaves every field untouched.
		String selectedDirectory = dialog.open();
		
		if (selectedDirectory != null) {
			// Same rule as the focus listener: the port default is applied only when a different
			// folder was picked.
			boolean change = false;
			if(!playDirectory.equals(selectedDirectory)){
				change = true;
			}	
			playDirectory = selectedDirectory;
			locationPathText.setText(playDirectory);
			
			playVersion = PlayToolsUtil.searchPlayVersion(playDirectory);
			versionText.setText(playVersion);
			
			if(!change){
				return;
			}
			
			int id = PlayToolsUtil.getBrariTraVersionID(playVersion);
			if(id == PlayToolsUtil.PLAY_VERSION_1){
				portText.setText(PlayToolsUtil.PLAY_VERSION1_SERVER_PORT);
			}else if(id == PlayToolsUtil.PLAY_VERSION_2){
				portText.setText(PlayToolsUtil.PLAY_VERSION2_SERVER_PORT);
			}
		}
	}
	
	public void setPlayDirectory(String playDirectory){
		this.playDirectory = playDirectory;
		// When the area already exists the widget is updated too; before that, createDialogArea
		// copies the field into the widget.
		if(locationPathText != null){
			locationPathText.setText(playDirectory);
		}
	}
	
	public String getPlayDirectory(){
		return this.playDirectory;
	}
	
	public void setPlayVersion(String playVersion){
		this.playVersion = playVersion;
		if(versionText != null){
			versionText.setText(playVersion);
		}
	}
	
	public String getPlayVersion(){
		return this.playVersion;
	}
	
	public void setServerPort(String serverPort){
		this.serverPort = serverPort;
		if(portText != null){
			portText.setText(serverPort);
		}
	}
	
	public String getServerPort(){
		return this.serverPort;
	}
}
