/*
 * Reads the stored P_PATH_PLAY preference as lines of tab-separated items (version, root path,
 * port) and links it to the project picked in the workbench. getSelectProjectPath finds a project
 * from the active selection or editor. getPlayVersion reads that project's version file.
 * getPlayRootPath and getServerPort then look up the matching preference row. isStart chains these
 * steps into a status code. Further helpers read Play version files under an install directory,
 * gather framework jars, and rewrite a project's plugins.sbt; getSelectProjectPath also writes the
 * shared static selectProjectPath on every call.
 */
package org.braritra.playtools.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.internal.ui.packageview.ClassPathContainer;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.braritra.playtools.PlayToolsPlugin;
import org.braritra.playtools.preferences.PreferenceConstants;

/**
 * Play Tools Util.
 */

public class PlayToolsUtil {
	
	/**
	 * Results of getBrariTraVersionID.
	 */
	public static final int PLAY_VERSION_NONE=0;
	public static final int PLAY_VERSION_1=1;
	public static final int PLAY_VERSION_2=2;
	
	// Application
	public static final int PLAY_PROJECT_APPLICATION_EMPTY=0;
	/**
	 * Values match the indices of application_items, whose entries are in the same order.
	 */
	public static final int PLAY_PROJECT_APPLICATION_JAVA=1;
	public static final int PLAY_PROJECT_APPLICATION_SCALA=2;
	
	/**
	 * Status codes returned by isStart, checked in the order a project must be selected before its
	 * root path is looked up.
	 */
	public static final int  PLAY_START_OK=0;
	public static final int  PLAY_ROOT_PATH_NONE=1;
	public static final int  PLAY_SELECT_PROJECT_NONE=2;	

	public static final String PLAY_VERSION1_SERVER_PORT="8000";
	public static final String PLAY_VERSION2_SERVER_PORT="9999";	
	
	public static final String[] application_items = new String[]{"empty project","Java application","Scala application"};
	
	/**
	 * Marker looked for in a project's "version" file; getPlayVersion strips it to leave the
	 * version text.
	 */
	private static final String PLAY_ECLIPSE_VERSION="Play Framework Version=";	
	
	/**
	 * Separators of the preference string: one line per row and tabs between its items.
	 */
	private final static String LINE_SPLIT="\n";
	private final static String ITEM_SPLIT="\t";		
	
	//Selected project path
	private static String selectProjectPath=null;

	
	/**
	 * String to Word
	 * 
	 * @param locations
	 *            Preference string
	 * @return WordList
	 */
	public static List<String[]> parseLocation(String locations) {
		List<String[]> list = new ArrayList<String[]>();

		// The guard matters because "".split would give one empty element and so one empty row.
		// Splitting drops a trailing "\n", so "1.2\t/opt/play\t9000\n" yields one row of three
		// items.
		if (locations.length() > 0) {
			String[] values = locations.split(LINE_SPLIT);
			for (String val : values) {
				// A row keeps as many items as its line has tabs plus one; getPlayRootPath and
				// getServerPort read item[1] and item[2], so each stored line needs three items.
				String[] items = val.split(ITEM_SPLIT);	
				list.add(items);
			}
			return list;
		} else {
			return list;
		}
	}

	/**
	 * String to Word
	 * 
	 * @param locations
	 *            Preference string
	 * @return version List
	 */
	public static String[] parseLocationVersion(String locations) {
		List<String> list = new ArrayList<String>();

		if (locations.length() > 0) {
			String[] values = locations.split(LINE_SPLIT);
			for (String val : values) {
				String[] items = val.split(ITEM_SPLIT);
				// Only the first item of each line, the version name, is kept, in stored order.
				list.add(items[0]);
			}
		}
		return list.toArray(new String[list.size()]);
	}
	
	
	/**
	 * WordList to String
	 * 
	 * @param list
	 *            WordList
	 * @return Preference string
	 */	
	public static String wordsToString(List<String[]> list) {
		StringBuffer stringBuffer = new StringBuffer();
		for (String[] items : list) {
			// Each row must hold at least three items, and every line including the last ends in
			// "\n", so parseLocation gets back the same rows.
			stringBuffer.append(items[0]);
			stringBuffer.append(ITEM_SPLIT);
			stringBuffer.append(items[1]);
			stringBuffer.append(ITEM_SPLIT);
			stringBuffer.append(items[2]);
			stringBuffer.append(LINE_SPLIT);
		}
		return stringBuffer.toString();
	}
	

	/**
	 *
	 * @param version Play Framework version
	 * @return Play version ID
	 */
	public static int getBrariTraVersionID(String version) {
		int result = PLAY_VERSION_NONE;
		// Only the first character decides: "1.2.5" gives PLAY_VERSION_1, "2.0.4" gives
		// PLAY_VERSION_2, and "" or "abc" gives PLAY_VERSION_NONE.
		if (version.length() == 0) {
			return result;
		} else if (version.substring(0, 1).equals("1")) {
			result = PLAY_VERSION_1;
		} else if (version.substring(0, 1).equals("2")) {
			result = PLAY_VERSION_2;
		}
		return result;
	}	
	
	
	/**
	 * Read Play version
	 * 
	 * @param path
	 * @return Play version
	 */
	public static String searchPlayVersion(String path) {

		// A null or empty install path returns "" before any file is read.
		if(path==null||path.length()==0){
			return "";
		}
		String filename = path+"/framework/src/play/version";
		// Lines are joined without line feeds. A missing or empty file gives "" and falls through
		// to the framework/build file.
		String version = readFile(filename,false);
		if(version.length()>0){
			return version;
		}
		
		return getVersion2(path+"/framework/build");
	}
	
	/** 
	 * read PLAY_VERSION
	 * @param filename
	 * @return
	 */
	public static String getVersion2(String filename){
		String version="";
		// Line feeds are kept so the content can be split back into lines. The first line
		// containing PLAY_VERSION wins, e.g. PLAY_VERSION="2.0.4" loses the name, every quote and
		// every "=", then trims to 2.0.4; no such line gives "".
		String content = readFile(filename,true);
		String[] lines = content.split("\n");
		for (int i = 0; i< lines.length;i++) {
			if(lines[i].indexOf("PLAY_VERSION")>=0){
				String buf = lines[i].replace("PLAY_VERSION", "");
				buf = buf.replace("\"", "");
				buf = buf.replace("=", "");
				version = buf.trim();
				break;
			}
		}	
		return version;
	}
	
	
	/**
	 * read a file's contents, optionally keeping line feeds
	 * 
	 * @param filename
	 * @return
	 */
	public static String readFile(String filename,boolean lfcode) {
		
		// With lfcode true every line, the last included, ends in "\n"; with false the lines run
		// together.
		String lf="";
		if(lfcode){
			lf="\n";
		}		
		
		StringBuffer stringBuffer = new StringBuffer();
		try {
			File file = new File(filename);
			// A missing file yields "" without an exception. Any exception is printed, and
			// whatever was read before it is returned.
			if (file.exists()) {
				FileReader fileReader = new FileReader(filename);
				BufferedReader reader = new BufferedReader(fileReader);
				String str;
				while ((str = reader.readLine()) != null) {
					stringBuffer.append(str+lf);
				}
				reader.close();
				fileReader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringBuffer.toString();
	}	
	
	
	/**
	 * Play Framework Project check
	 * @param projectPath
	 * @return
	 */
	public static boolean isPlayProject(String projectPath){
		//check play version property file
		String filename=projectPath+"/version";
		String versionFile=readFile(filename,false);
		// The marker may appear anywhere in the joined file text.
		if(versionFile.indexOf(PLAY_ECLIPSE_VERSION)>=0){
			return true;
		}
		return false;
	}
	

	/**
	 * Get Play Framework Version 
	 * @param projectPath
	 * @return
	 */
	public static String getPlayVersion(String projectPath){
		//get play version
		String filename=projectPath+"/version";
		String versionFile=readFile(filename,false);
		if(versionFile.indexOf(PLAY_ECLIPSE_VERSION)>=0){
			// "Play Framework Version=2.0.4" becomes "2.0.4"; a file without the marker gives "".
			return versionFile.replace(PLAY_ECLIPSE_VERSION, "").trim();
		}
		return "";
	}
	
	/**
	 * Get project handle
	 * 
	 * @param projectName
	 *            Project name
	 * @return IProject handle
	 */
	public static IProject getProjectHandle(String projectName) {
		// The workspace root returns a handle whether or not such a project exists.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
	}
	

	/**
	 *Get Play Framework Home Directory from plugin property page 
	 * @param version
	 * @return
	 */
	public static String getPlayRootPath(String version) {
		String locations = PlayToolsPlugin.getDefault().getPreferenceStore()
				.getString(PreferenceConstants.P_PATH_PLAY);

		// The first row whose version item equals the argument wins. Backslashes become "/" so
		// callers can append "/framework" and similar. "" means no row matched, which isStart
		// reports as PLAY_ROOT_PATH_NONE.
		List<String[]> listArray = parseLocation(locations);
		for (String[] item : listArray) {
			if (version.equals(item[0])) {
				return item[1].replace("\\", "/");
			}
		}
		return "";
	}	
	
	
	/**
	 * Get Play Framework Home Directory from select project
	 * @param projectPath
	 * @return
	 */
	public static String getProjectPlayRootPath(String projectPath) {
		// A project without a readable version gives "", which matches only a stored row whose
		// version item is empty.
		String version = getPlayVersion(projectPath);
		return getPlayRootPath(version);
	}	
	
	
	/**
	 * From plugin preference get play Framework Default Server Port
	 * @param version
	 * @return
	 */
	public static String getServerPort(String version) {
		String locations = PlayToolsPlugin.getDefault().getPreferenceStore()
				.getString(PreferenceConstants.P_PATH_PLAY);
		
		List<String[]> listArray = parseLocation(locations);
		for (String[] item : listArray) {
			if (version.equals(item[0])) {
				// The port is returned as stored, unparsed; "" when no row has this version.
				return item[2];
			}
		}
		return "";
	}	
	
	
	/**
	 * Get Selected Project Path
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static String getSelectProjectPath() {
		// Resetting the shared field first keeps an earlier call's path from being returned when
		// this lookup finds nothing.
		selectProjectPath="";
		try {
			IWorkbench workbench = PlatformUI.getWorkbench();
			if (workbench == null) {
				return "";
			}
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			if (window == null) {
				return "";
			}
			IWorkbenchPage page = window.getActivePage();
			if (page == null) {
				return "";
			}
			ISelection selection = page.getSelection();
			if (selection == null) {
				return "";
			}
			// The first selected item that is a resource, Java element or classpath container
			// decides; other items are skipped. A plain file stands for its parent container,
			// which lies in the same project.
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				for (Iterator<?> iterator = structuredSelection.iterator(); iterator
						.hasNext();) {
					Object item = iterator.next();
					if (item instanceof IResource) {
						IContainer container;
						if (item instanceof IContainer)
							container = (IContainer) item;
						else
							container = ((IResource) item).getParent();
						selectProjectPath=container.getProject().getLocation().toOSString();						
						break;
					} else if (item instanceof IJavaElement) {
						IJavaElement element = (IJavaElement) item;
						IResource resource;
						// A Java element with no resource of its own uses its parent's resource.
						if ((resource = element.getResource()) == null)
							resource = element.getParent().getResource();
						selectProjectPath=resource.getProject().getLocation().toOSString();						
						break;
					} else if (item instanceof ClassPathContainer) {
						ClassPathContainer container = (ClassPathContainer) item;
						selectProjectPath=container.getJavaProject().getProject().getLocation().toOSString();						
						break;
					}
				}
			} else if (selection instanceof ITextSelection) {
				// For a text selection the project comes from the active editor's input Java
				// element.
				IEditorPart editor = page.getActiveEditor();
				if (editor != null) {
					IJavaElement element = JavaUI.getEditorInputJavaElement(editor.getEditorInput());
					IResource resource = element.getResource();
					selectProjectPath=resource.getProject().getLocation().toOSString();						
				}
			}
		} catch (Exception e) {
			// Any runtime failure is printed, and the path keeps whatever value was set before it,
			// which may be "".
			e.printStackTrace();
		}
		
		if(selectProjectPath==null||"".equals(selectProjectPath)){
			return "";
		}
		
		// OS separators become "/", e.g. C:\ws\app gives C:/ws/app.
		return selectProjectPath.replace("\\", "/");
	}

	
	/**
	 * Get Selected Project
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static IProject getSelectProject() {
		// Resolves the selection in the same way as getSelectProjectPath but returns the IProject,
		// or null when nothing resolves or an exception is printed.
		IProject project = null;
		try {
			IWorkbench workbench = PlatformUI.getWorkbench();
			if (workbench == null) {
				return null;
			}
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			if (window == null) {
				return null;
			}
			IWorkbenchPage page = window.getActivePage();
			if (page == null) {
				return null;
			}
			ISelection selection = page.getSelection();
			if (selection == null) {
				return null;
			}
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				for (Iterator<?> iterator = structuredSelection.iterator(); iterator
						.hasNext();) {
					Object item = iterator.next();
					if (item instanceof IResource) {
						IContainer container;
						if (item instanceof IContainer)
							container = (IContainer) item;
						else
							container = ((IResource) item).getParent();
						project=container.getProject();				
						break;
					} else if (item instanceof IJavaElement) {
						IJavaElement element = (IJavaElement) item;
						IResource resource;
						if ((resource = element.getResource()) == null)
							resource = element.getParent().getResource();
						project=resource.getProject();						
						break;
					} else if (item instanceof ClassPathContainer) {
						ClassPathContainer container = (ClassPathContainer) item;
						project=container.getJavaProject().getProject();
						break;
					}
				}
			} else if (selection instanceof ITextSelection) {
				IEditorPart editor = page.getActiveEditor();
				if (editor != null) {
					IJavaElement element = JavaUI.getEditorInputJavaElement(editor.getEditorInput());
					IResource resource = element.getResource();
					project=resource.getProject();						
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return project;
	}	
	
	/**
	 * Check exists Play Framework Home Directory
	 * @return
	 */
	public static int isStart() {

		//selected Project
		String path = getSelectProjectPath();
		
		if("".equals(path)){
			return PLAY_SELECT_PROJECT_NONE;
		}
		
		// The root path comes from the project's version file and the matching preference row.
		String playPath=getProjectPlayRootPath(path);
		if("".equals(playPath)){
			return PLAY_ROOT_PATH_NONE;
		}
		
		return PLAY_START_OK;
	}	
	
	
	/**
	 * get the jar files in the framework and framework/lib directories
	 * @param frameworkPath
	 * @return
	 */
	public static List<String> getClasspath(String frameworkPath){
		List<String> listClass = new ArrayList<String>();
		String path=frameworkPath+"/framework";
		File dir=new File(path);
		// listFiles gives null when the directory is missing; a missing framework or framework/lib
		// then adds no jars.
		File[] files=dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			// Paths are normalised to "/" before the extension test; framework jars come first,
			// then framework/lib jars. The test is case-sensitive, so ".JAR" is not added.
			String file=files[i].toString().replace("\\", "/");
			String ext=getExt(file);
			if(".jar".equals(ext)){
				listClass.add(file);
			}
		}
		
		path=path+"/lib";
		dir=new File(path);
		files=dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String file=files[i].toString().replace("\\", "/");
			String ext=getExt(file);
			if(".jar".equals(ext)){
				listClass.add(file);
			}
		}		
		return listClass;		
	}	
	
	
	/**
	 * get file extension
	 * 
	 * @param filename
	 * @return file extension
	 */
	public static String getExt(String filename) {
		String ext = "";
		int inx = filename.lastIndexOf(".");
		// Only a dot after the first character counts: "/opt/play/framework/play.jar" gives
		// ".jar", and a name with no dot gives "".
		if (inx > 0) {
			ext = filename.substring(inx);
		}
		return ext;
	}	


	/**
	 * update project/plugins.sbt play version
	 * 
	 * @param projectPath
	 * @param version
	 */
	public static void replaceBuildSbt(String projectPath,String version){
		
		String filename=projectPath+"/project/plugins.sbt";
		String build=readFile(filename, true);
		// Text before the first "addSbtPlugin" is kept and everything from it on is replaced by
		// one new line, e.g. version 2.0.4 gives addSbtPlugin("play" % "sbt-plugin" % "2.0.4")
		// with no trailing line feed. When the text is absent, or starts the file, nothing is
		// written.
		int end = build.indexOf("addSbtPlugin");
		if(end>0){
			String sbt = build.substring(0, end);
			sbt+="addSbtPlugin(\"play\" % \"sbt-plugin\" % \""+version+"\")";				
			FileWriter fileWr;
			try {
				fileWr = new FileWriter(filename);
				fileWr.write(sbt);
				fileWr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}			
	}

}
