/*
 * Preference field editor that keeps a table of Play installations, each row holding version,
 * location and server port, with buttons to add, edit, remove and move rows. Rows are loaded from
 * and stored to one preference string, converted by PlayToolsUtil in both directions. Add and Edit
 * open LocationDialog; adding a version already present asks before overwriting that row.
 * listSelectionChange sets the buttons from the selection and row count and runs again after each
 * change, disabling Add once six rows exist.
 */
package org.braritra.playtools.preferences;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.braritra.playtools.util.PlayToolsUtil;

public class LocationEditor extends FieldEditor {
	
	private Table table = null;
	private Button addBtn = null;
	private Button editBtn = null;
	private Button removeBtn = null;
	private Button upBtn = null;
	private Button downBtn = null;

	/**
	 * Add is disabled at this many rows, and the table's height hint fits exactly this many.
	 */
	private final int TABLE_MAXROWS = 6;
	private final int BUTTON_WIDTH = 100;
	/**
	 * Offsets added to the selected index to move a row up or down.
	 */
	private final int UP = -1;
	private final int DOWN = 1;
	
	protected LocationEditor() {
		super();
	}
	
	/**
	 * init records the preference name and label text; createControl then builds the widgets
	 * through doFillIntoGrid.
	 */
	protected LocationEditor(String name, String text, Composite parent) {
		init(name, text);
		createControl(parent);
	}

	protected void adjustForNumColumns(int numColumns) {

	}

	protected void doFillIntoGrid(Composite parent, int numColumns) {
		// The label spans the whole row; the table and its button column sit in a nested
		// two-column composite below it.
		Control control = getLabelControl(parent);
		GridData gridControl = new GridData();
		gridControl.horizontalSpan = numColumns;
		control.setLayoutData(gridControl);
		
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		comp.setVisible(true);
		
		createList(comp);
		createListEditButtons(comp);
		// Run only after the buttons exist, since it sets all five; with nothing selected only Add
		// can be enabled.
		listSelectionChange();
	}

	protected void doLoad() {
	   	// Skipped before the table is created; otherwise each parsed entry becomes a new row
	   	// appended to the table.
	   	if(table != null){
        	String locations = getPreferenceStore().getString(getPreferenceName());
        	List<String[]> listArray = PlayToolsUtil.parseLocation(locations);

        	TableItem tableItem;
        	for(String[] items : listArray){
        		tableItem = new TableItem(table, SWT.NONE);
        		tableItem.setText(items);
        	}
        }
	}

	/**
	 * Left empty, so restoring defaults does not change the table.
	 */
	protected void doLoadDefault() {
		
	}

	protected void doStore() {
		List<String[]> list = new ArrayList<String[]>();
		TableItem[] items = table.getItems();
	    for( TableItem tableItem : items ) {
	    	// Each row is saved as trimmed version, location and port in column order, then all
	    	// rows are joined into one preference string.
	    	list.add(new String[] {tableItem.getText(0).trim(), tableItem.getText(1).trim(), tableItem.getText(2).trim()});
	    }
	    
	    String locations = PlayToolsUtil.wordsToString(list);
	    getPreferenceStore().setValue(getPreferenceName(), locations);
	}

	public int getNumberOfControls() {
		// Tells the preference page layout this editor needs two columns.
		return 2;
	}
	
	private SelectionAdapter listSelectionListener = new SelectionAdapter(){
		@Override
		public void widgetSelected(SelectionEvent e) {
			listSelectionChange();
		}
	};
	
	private void createList(Composite parent){
		table = new Table(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		GridData tableGrid = new GridData();
		tableGrid.horizontalAlignment = GridData.FILL;
		tableGrid.verticalAlignment = GridData.FILL;
		tableGrid.grabExcessHorizontalSpace = true;
		tableGrid.grabExcessVerticalSpace = true;
		// Spans the five button rows, so the buttons stack in the second column beside the table.
		tableGrid.verticalSpan = 5;
		tableGrid.widthHint = 550;
		// Example: with a 20-pixel item height the table is sized to 120 pixels.
		tableGrid.heightHint = table.getItemHeight() * TABLE_MAXROWS; //maxSize
		table.setLayoutData(tableGrid);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
	    TableColumn col1 =  new TableColumn(table, SWT.LEFT);
	    col1.setText("Version");
	    col1.setWidth(150);
	    
	    TableColumn col2 =  new TableColumn(table, SWT.LEFT);
	    col2.setText("Location");
	    col2.setWidth(250);
	    
	    TableColumn col3 =  new TableColumn(table, SWT.LEFT);
	    col3.setText("Server port");
	    col3.setWidth(150);
		
		table.addSelectionListener(listSelectionListener);
	}
	
	private void listSelectionChange(){
		int index = table.getSelectionIndex();
		int count = table.getItemCount();

		// Add depends only on the row count, the other buttons on the selected index, which is -1
		// when nothing is selected.
		addBtn.setEnabled( count < TABLE_MAXROWS );
		editBtn.setEnabled( index >= 0 );
		removeBtn.setEnabled( index >= 0 );
		// Up needs a row above the selection and Down one below; with 3 rows and index 2 selected,
		// Up is enabled and Down is not, since 2 < 3 - 1 fails.
		upBtn.setEnabled( count > 1 && index > 0 );
		downBtn.setEnabled( count > 1 && index >= 0 && index < count - 1 );
	}
	
	private SelectionAdapter addBtnSelectionListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			addLocation();
		}
	};
	
	private SelectionAdapter editBtnSelectionListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			editLocation();
		}
	};
	
	private SelectionAdapter removeBtnSelectionListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			removeLocation();
		}
	};
	
	private SelectionAdapter upBtnSelectionListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			swapLocation(UP);
		}
	};
	
	private SelectionAdapter downBtnSelectionListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			swapLocation(DOWN);
		}
	};
	
	private void createListEditButtons(Composite parent){
	
		addBtn = createButton(parent, "Add", addBtnSelectionListener);
		editBtn = createButton(parent, "Edit", editBtnSelectionListener);
		removeBtn = createButton(parent, "Remove", removeBtnSelectionListener);
		upBtn = createButton(parent, "Up", upBtnSelectionListener);
		downBtn = createButton(parent, "Down", downBtnSelectionListener);
	}
	
	private Button createButton(Composite parent, String label, SelectionAdapter selectionAdapter) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		GridData buttonData = new GridData();
		buttonData.widthHint = BUTTON_WIDTH;
		button.setLayoutData(buttonData);
		button.addSelectionListener(selectionAdapter);
		return button;
	}
	
	protected void addLocation() {
		LocationDialog locationDialog = new LocationDialog(addBtn.getShell());
		int ret = locationDialog.open();
		
		// Cancel leaves the table unchanged.
		if(ret == Window.OK){	
			TableItem tableItem = null;
				
			String version = locationDialog.getPlayVersion();
			int index = getVersionIndex(version);
			// An existing version is overwritten in place after Yes, or the new entry is dropped
			// after No; Yes is button index 0, which equals MessageDialog.OK.
			if(index != -1){
				String msg = "Play Framework Version:" + version + " Override to Directory ?";
				MessageDialog dialog = new MessageDialog(addBtn.getShell(), "Play Framework Install Directory", null, msg, MessageDialog.QUESTION, new String[] { "Yes","No" }, 1);
				if(dialog.open() != MessageDialog.OK){
					return;
				}	
				
				tableItem = table.getItem(index);
			}else{
				// A new version is inserted just below the selected row, or appended when nothing
				// is selected.
				index = table.getSelectionIndex();
				if( index >= 0 ) {
					tableItem = new TableItem(table, SWT.NONE, index + 1);
				} else {
					tableItem = new TableItem(table, SWT.NONE);
				}
			}
			
			// Marks the field as no longer showing its default value.
			setPresentsDefaultValue(false);
			String[] input = new String[] {locationDialog.getPlayVersion(), locationDialog.getPlayDirectory(), locationDialog.getServerPort()};
			tableItem.setText(input);
			
			listSelectionChange();
		}
	}
	
	private void editLocation() {
		int index = table.getSelectionIndex();
		if( index < 0 ) {
			return;
		}
		
		// The dialog is preset from the row's three columns, in the same order they are written
		// back.
		TableItem tableItem = table.getItem(index);
      
		LocationDialog locationDialog = new LocationDialog(addBtn.getShell());
		locationDialog.setPlayVersion(tableItem.getText(0));
		locationDialog.setPlayDirectory(tableItem.getText(1));
		locationDialog.setServerPort(tableItem.getText(2));
		
		int ret = locationDialog.open();
		
		// Unlike adding, editing overwrites the row without looking for another row with the same
		// version.
		if(ret == Window.OK){
			setPresentsDefaultValue(false);
			String[] input = new String[] {locationDialog.getPlayVersion(), locationDialog.getPlayDirectory(), locationDialog.getServerPort()};
			tableItem.setText(input);
			
			listSelectionChange();
		}
	}
	
	/**
	 * Returns the index of the first row whose version column equals the given text exactly, or -1
	 * when none does.
	 */
	private int getVersionIndex(String version){
		TableItem targetItem;
		int count = table.getItemCount();

		for(int i = 0; i < count; i++){
			targetItem = table.getItem(i);
			if(targetItem.getText(0).equals(version)){
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Moves a row by exchanging the texts of two rows rather than the items, then moves the
	 * selection along; DOWN on index 1 swaps rows 1 and 2 and selects 2. Relies on
	 * listSelectionChange disabling Up on the top row and Down on the bottom row so target stays
	 * within the table.
	 */
	private void swapLocation(int direction){
		
		setPresentsDefaultValue(false);
		
		int index=table.getSelectionIndex();
		int target = index+direction;
		
		if(index >=0 ){

			TableItem targetItem = table.getItem(target);
			TableItem sourceItem = table.getItem(index);
			
			String[] targetContents = new String[] {targetItem.getText(0),targetItem.getText(1),targetItem.getText(2)};
			String[] sourceContents = new String[] {sourceItem.getText(0),sourceItem.getText(1),sourceItem.getText(2)};
			
			targetItem.setText(sourceContents);
			sourceItem.setText(targetContents);
		    
			table.setSelection(target);
		}
		listSelectionChange();
	}
	
	private void removeLocation() {
		
		setPresentsDefaultValue(false);
		
		int index = table.getSelectionIndex();
		if( index >= 0 ) {
			// The refresh afterwards re-enables Add once the table drops below six rows.
			table.remove(index);
			listSelectionChange();
		}
	}
}
