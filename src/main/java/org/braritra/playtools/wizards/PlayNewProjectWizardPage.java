/*
 * Builds the new-project wizard page and keeps its completion state in step with its fields.
 * createControl lays out the name, location and version groups, fills defaults in initialize, then
 * validates. Afterwards each edit of the name or location text reruns validate through the modify
 * listeners, which either shows the first problem found or marks the page complete. The Play
 * version combo is filled from the Play path preference, and its selection only toggles the
 * application combo, which is enabled for version 2 alone. The public getters let the wizard read
 * the chosen name, location, version and application.
 */
package org.braritra.playtools.wizards;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.braritra.playtools.PlayToolsPlugin;
import org.braritra.playtools.preferences.PreferenceConstants;
import org.braritra.playtools.util.PlayToolsUtil;

public class PlayNewProjectWizardPage extends WizardPage {
	/**
	 * Width hint, in pixels, shared by the name and location text fields and both combos.
	 */
	private final static int C_TEXT_WIDTH = 250;

	/**
	 * Last custom directory, set by Browse or saved when defaults are switched on; restored when
	 * they are switched off.
	 */
	private String customLocationTextValue = "";
	/**
	 * Platform location used as the default project location; shown in the location field while
	 * defaults are on.
	 */
	private IPath initialLocationTextValue;
	private ISelection selection;

	private Text projectNameText;
	private Button browseButton;
	private Label locationLabel;
	private Text locationPathText;
	/**
	 * When true, getLocationPath ignores the location text and returns initialLocationTextValue.
	 */
	private boolean useDefaults = true;
	private Combo playVersionCombo;
	private Combo applicationCombo;

	public PlayNewProjectWizardPage(ISelection selection) {
		super("wizardPage");
		setTitle("Play Framework Project"); //$NON-NLS-1$
		setDescription("Create a new Play Framework Project.");
		this.selection = selection;
		initialLocationTextValue = Platform.getLocation();
	}

	/**
	 * Order matters: initialize needs every widget built, and validate reads them, so both come
	 * after the three create calls; setControl then hands the composite to the wizard.
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());

		createProjectNameGroup(composite);
		createProjectLocationGroup(composite);
		createPlayVersionGroup(composite);
		initialize();
		validate();
		setControl(composite);
	}

	private final void createProjectNameGroup(Composite parent) {
		Font font = parent.getFont();
		// project specification group
		Composite projectGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		projectGroup.setLayout(layout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// new project label
		Label projectLabel = new Label(projectGroup, SWT.NONE);
		projectLabel.setFont(font);
		projectLabel.setText("&Project name:");

		// new project name entry field
		projectNameText = new Text(projectGroup, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = C_TEXT_WIDTH;
		projectNameText.setLayoutData(data);
		projectNameText.setFont(font);

		// Listener fields are assigned by field initializers before the constructor body runs, so
		// they are set by the time createControl adds them here.
		projectNameText.addListener(SWT.Modify, projectNameModifyListener);
	}

	private final void createProjectLocationGroup(Composite parent) {
		Font font = parent.getFont();
		// project specification group
		Composite projectGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		projectGroup.setLayout(layout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		projectGroup.setFont(font);

		// location label
		Label projectLocationLabel = new Label(projectGroup, SWT.NONE);
		projectLocationLabel.setFont(font);
		projectLocationLabel.setText("Project contents:");

		GridData labelData = new GridData();
		labelData.horizontalSpan = 3;
		projectLocationLabel.setLayoutData(labelData);

		// check box for the default location
		final Button useDefaultsButton = new Button(projectGroup, SWT.CHECK
				| SWT.RIGHT);
		useDefaultsButton.setText("Use &default");
		useDefaultsButton.setSelection(useDefaults);
		useDefaultsButton.setFont(font);
		GridData buttonData = new GridData();
		buttonData.horizontalSpan = 3;
		useDefaultsButton.setLayoutData(buttonData);

		// controls for the user specified location
		createUserSpecifiedProjectLocationGroup(projectGroup, !useDefaults);

		SelectionListener listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The enable state of all three custom controls follows the check box, so they are
				// editable only when defaults are off.
				useDefaults = useDefaultsButton.getSelection();
				browseButton.setEnabled(!useDefaults);
				locationPathText.setEnabled(!useDefaults);
				locationLabel.setEnabled(!useDefaults);
				// Turning defaults on keeps the typed custom path and shows the default location
				// again, which revalidates the page; turning them off puts the custom path back.
				if (useDefaults) {
					customLocationTextValue = locationPathText.getText();
					locationPathText.setText(initialLocationTextValue.toOSString());
				} else {
					// customLocationTextValue is empty until Browse or a switch to defaults has set
					// it.
					locationPathText.setText(customLocationTextValue);
				}
			}
		};
		useDefaultsButton.addSelectionListener(listener);
	}

	private void createUserSpecifiedProjectLocationGroup(
			Composite projectGroup, boolean enabled) {
		Font font = projectGroup.getFont();

		// location label
		locationLabel = new Label(projectGroup, SWT.NONE);
		locationLabel.setFont(font);
		locationLabel.setText("Director&y");
		locationLabel.setEnabled(enabled);

		// project location entry field
		locationPathText = new Text(projectGroup, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = C_TEXT_WIDTH;
		locationPathText.setLayoutData(data);
		locationPathText.setFont(font);
		locationPathText.setEnabled(enabled);

		// browse button
		browseButton = new Button(projectGroup, SWT.PUSH);
		browseButton.setFont(font);
		browseButton.setText("B&rowse");
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleBrowse();
			}
		});

		browseButton.setEnabled(enabled);
		// Every change to this text, whether typed, browsed or set by the defaults toggle, reruns
		// validate.
		locationPathText.addListener(SWT.Modify, projectLocationModifyListener);
	}

	private final void createPlayVersionGroup(Composite parent) {
		Font font = parent.getFont();
		// project specification group
		Composite projectGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		projectGroup.setLayout(layout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// new project label
		Label projectLabel = new Label(projectGroup, SWT.NONE);
		projectLabel.setFont(font);
		projectLabel.setText("Play Framework Version:");

		// Play version combo box
		playVersionCombo = new Combo(projectGroup, SWT.READ_ONLY);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = C_TEXT_WIDTH;
		playVersionCombo.setLayoutData(data);
		playVersionCombo.setFont(font);
		Point point = playVersionCombo.getSize();
		point.x = C_TEXT_WIDTH;
		playVersionCombo.setSize(point);
		String location = PlayToolsPlugin.getDefault().getPreferenceStore()
				.getString(PreferenceConstants.P_PATH_PLAY);
		// Items come from parsing the stored Play path preference; with no items, select(0) leaves
		// the text empty and validate reports the missing installation.
		String[] items = PlayToolsUtil.parseLocationVersion(location);
		playVersionCombo.setItems(items);
		playVersionCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only the application combo changes here; choosing a version does not rerun
				// validate.
				applicationCombo.setEnabled(getPlayProjectVersionID() == PlayToolsUtil.PLAY_VERSION_2);
			}
		});
		createApplicationGroup(projectGroup);
	}

	private final void createApplicationGroup(Composite projectGroup) {
		Font font = projectGroup.getFont();
		Label applicationLabel = new Label(projectGroup, SWT.NONE);
		applicationLabel.setFont(font);
		applicationLabel.setText("application:");

		applicationCombo = new Combo(projectGroup, SWT.READ_ONLY);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = C_TEXT_WIDTH;
		applicationCombo.setLayoutData(data);
		applicationCombo.setFont(font);
		Point point = applicationCombo.getSize();
		point.x = C_TEXT_WIDTH;
		applicationCombo.setSize(point);
		applicationCombo.setItems(PlayToolsUtil.application_items);
	}

	private void initialize() {
		projectNameText.setText("");
		if (initialLocationTextValue != null)
			locationPathText.setText(initialLocationTextValue.toOSString());
		// Picks the first parsed version; getPlayProjectVersionID then decides whether the
		// application combo is enabled.
		playVersionCombo.select(0);
		// PLAY_PROJECT_APPLICATION_JAVA serves as an index into application_items, the same value
		// getPlayProjectApplicationID falls back to.
		applicationCombo.select(PlayToolsUtil.PLAY_PROJECT_APPLICATION_JAVA);
		applicationCombo.setEnabled(getPlayProjectVersionID() == PlayToolsUtil.PLAY_VERSION_2);
	}

	private void handleBrowse() {
		DirectoryDialog dialog = new DirectoryDialog(
				locationPathText.getShell());
		dialog.setMessage("Select the project contents directory.");
		// The dialog opens at the current location only when that text is non-empty and names an
		// existing path; otherwise it uses its own start folder.
		String dirName = getLocationPathName();
		if (!dirName.equals("")) {//$NON-NLS-1$
			File path = new File(dirName);
			if (path.exists()) {
				dialog.setFilterPath(new Path(dirName).toOSString());
			}
		}
		String selectedDirectory = dialog.open();
		// A null result means the dialog was cancelled, leaving the field and saved custom path
		// unchanged; a chosen folder is stored, and setting the text fires validate.
		if (selectedDirectory != null) {
			customLocationTextValue = selectedDirectory;
			locationPathText.setText(customLocationTextValue);
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so only one error shows at a
	 * time; for example an empty name with an empty location reports only the name.
	 */
	private void validate() {
		String version = playVersionCombo.getText();
		// Empty when the version combo has no items, meaning no Play installation was parsed from
		// the preference.
		if("".equals(version)){
			updateStatus("Play Framework installation directory not done");
			return;
		}
		// The name is not trimmed, so a name with spaces passes this check and is judged by the
		// workspace name rules below.
		String projectFieldContents = getProjectName();
		if ("".equals(projectFieldContents)) {
			updateStatus("Project name is empty");
			return;
		}

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IStatus nameStatus = workspace.validateName(projectFieldContents,
				IResource.PROJECT);
		if (!nameStatus.isOK()) {
			updateStatus(nameStatus.getMessage());
			return;
		}

		String locationFieldContents = getLocationPathName();
		if ("".equals(locationFieldContents)) {
			updateStatus("Project location is empty");
			return;
		}

		// An empty Path is used only to reach isValidPath, which checks the string against the
		// platform's path syntax.
		IPath path = new Path(""); //$NON-NLS-1$
		if (!path.isValidPath(locationFieldContents)) {
			updateStatus("Project location is not valid");
			return;
		}

		// validate project locations and project presence on disk
		IProject projectHandle = getProjectHandle();
		if (projectHandle.exists()) {
			updateStatus("Project already exists");
			return;
		}
		// With defaults on, this looks for .project directly in the default location, not in a
		// subfolder named after the project.
		if (isDotProjectFileInLocation()) {
			updateStatus(".project found in: " + getLocationPath().toOSString()
					+ " (use import project).");
			return;
		}

		// No message clears the error and marks the page complete.
		updateStatus(null);
	}

	private boolean isDotProjectFileInLocation() {
		IPath path = getLocationPath();
		path = path.append(".project"); //$NON-NLS-1$
		return path.toFile().exists();
	}

	public IPath getLocationPath() {
		// With defaults on, the stored platform location is returned even if the text was edited;
		// otherwise the trimmed text becomes a Path.
		if (useDefaults)
			return initialLocationTextValue;
		return new Path(getLocationPathName());
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// Any non-null message keeps the page incomplete, so the wizard cannot finish until
		// validate passes every check.
		setPageComplete(message == null);
	}

	/**
	 * Returns the current project name as entered by the user.
	 * 
	 * @return the project name, or an empty string if the name field does not
	 *         exist yet
	 */
	public String getProjectName() {
		if (projectNameText == null)
			return ""; //$NON-NLS-1$
		return projectNameText.getText();
	}

	/**
	 * Returns the value of the project's location as entered by the user,
	 * trimmed.
	 * 
	 * @return the project location directory, or an empty string if the
	 *         location field does not exist yet
	 */

	public String getLocationPathName() {
		if (locationPathText == null)
			return "";
		return locationPathText.getText().trim();
	}

	/**
	 * The handle may refer to a project that does not exist yet; validate uses exists to reject
	 * duplicates.
	 */
	public IProject getProjectHandle() {
		return PlayToolsUtil.getProjectHandle(getProjectName());
	}

	/**
	 * Returns the currently selected Play Framework
	 * Version.
	 * 
	 * @return the text of the selected Play Framework version
	 */
	public String getPlayProjectVersion() {
		return playVersionCombo.getText();
	}
	
	/**
	 * Compared against PLAY_VERSION_2 to decide whether the application choice applies.
	 */
	public int getPlayProjectVersionID(){
		return PlayToolsUtil.getBrariTraVersionID(getPlayProjectVersion());
	}
	
	/**
	 * Returns an empty string for any version other than 2, whatever the disabled combo shows.
	 */
	public String getPlayProjectApplication(){
		if(getPlayProjectVersionID() == PlayToolsUtil.PLAY_VERSION_2){
			return applicationCombo.getText();
		}
		return "";
	}
	
	/**
	 * Selection index of the application combo for version 2, or -1 if nothing is selected; other
	 * versions get the Java constant.
	 */
	public int getPlayProjectApplicationID(){
		if(getPlayProjectVersionID() == PlayToolsUtil.PLAY_VERSION_2){
			return applicationCombo.getSelectionIndex();
		}
		return PlayToolsUtil.PLAY_PROJECT_APPLICATION_JAVA;
	}
	
	// project name modify listener
	private Listener projectNameModifyListener = new Listener() {
		public void handleEvent(Event e) {
			validate();
		}
	};

	// project contents modify listener
	private Listener projectLocationModifyListener = new Listener() {
		public void handleEvent(Event e) {
			validate();
		}
	};

}
