/*
 * Keeps a JSON index of SGF game files grouped by folder, stored in this object itself and saved
 * to the file in `json`. parseJSONList loads that file into this instance. parseDirectory then
 * drops entries whose folder or file is gone, adds an entry for each new .sgf file in each
 * subfolder of the parent's SGF directory, and writes the index back. Each group's display name
 * carries an " (Nsgf)" count suffix, which getQipuGroup strips so it can match plain folder names.
 * Subclasses build the per-file entries through getSGFDetails.
 */
package com.ralvenex.WeiQiLet.Main;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public abstract class SgfList extends JSONObject {
	
	WeiQiLet parent;
	File json;
	
	/**
	 * Keys of the stored JSON: the root holds a groups array, and each group holds a name and an
	 * array of per-file objects keyed by filename and the other keys below.
	 */
	static String QIPUGROUPS = "groups";
	static String GROUPNAME = "groupName";
	static String SGFFILES = "sgfFiles";
	static String FILENAME = "filename";
	static String NOOFCOMMENTS = "noOfComments";
	static String NOOFVARS = "noOfVars";	
	static String CHARSET = "charset";
	static String LASTMOVE = "lastmove";
	static String MARK = "mark";
	
    /**
     * `json` may be null, in which case writeJSON writes nothing.
     */
    SgfList(WeiQiLet parent, File json) {
    	this.parent = parent;
    	this.json = json;
    }    	
    
    /**
     * Returns false when there is no SGF directory or it has no subfolders; otherwise it returns
     * true after saving. The charset is passed through to getSGFDetails for new files only.
     */
    public boolean parseDirectory(final String charset) {
		removeDeletedSGF();
    	
    	File qipu = parent.getSGFDirectory();		
    	if (qipu == null || !qipu.isDirectory()) {    		
    		return false;
    	}    	
    	// Only subdirectories become groups, so .sgf files lying directly in the SGF directory are
    	// not listed.
    	File [] qipuGroups = qipu.listFiles(new FileFilter() {
    		public boolean accept(File file) {
    			if (file.isDirectory()) {
    				return true;
    			}
    			return false;
    		}
    		public String getDescription() {
    			return "directories only";
    		}    		
    	});
    	if (qipuGroups == null || qipuGroups.length <= 0) {
    		return false;
    	}
    	
    	SgfFileFilter sgfFileFilter = new SgfFileFilter();
    	JSONArray groups = null;
    	// An empty object has no groups key yet, so the array is created here; after parseJSONList
    	// the stored array is reused.
    	if (this.size() > 0) {    		
    		groups = (JSONArray)this.get(QIPUGROUPS);
    	}
    	if (groups == null) {
    		groups = new JSONArray();
    		this.put(QIPUGROUPS, groups);    		
    	}
    	for (int i = 0; i < qipuGroups.length; i++) {    		
    		JSONObject group = getQipuGroup(qipuGroups[i].getName());    		
    		// Snapshot of stored file names for this group; a matched name is set to null so each
    		// stored entry absorbs at most one file on disk.
    		String [] filenames = null;
    		if (group == null) {                        
                group = new JSONObject();
                groups.add(group);               
    		}
    		JSONArray sgfFiles = (JSONArray)group.get(SGFFILES); 
    		if (sgfFiles != null && sgfFiles.size() > 0) {
    			filenames = new String[sgfFiles.size()];
    			for (int x =0; x < sgfFiles.size(); x++) {
    				filenames[x] = (String)((JSONObject)sgfFiles.get(x)).get(FILENAME);
    			}
    		} else {
    			sgfFiles = new JSONArray();
    			group.put(SGFFILES, sgfFiles);
    		}
    		File [] files = qipuGroups[i].listFiles(sgfFileFilter);    		
    		// The count covers every .sgf on disk, old and new, e.g. folder "Pro" holding 3 files
    		// gives "Pro (3sgf)".
    		group.put(GROUPNAME, qipuGroups[i].getName() + " (" + files.length + "sgf)");
    		if (files.length > 0) {    			
    			group.put(SGFFILES, sgfFiles);
    			for (int j = 0; j < files.length; j++) {    				
    				if (filenames != null && filenames.length > 0) {
    					boolean exist = false;
    					for (int x = 0; x < filenames.length; x++) {
    						if (filenames[x] != null && files[j].getName().equals(filenames[x])) {
    							//already exist in JSON                			
    							filenames[x] = null;
    							exist = true;
    							break;
    						}
    					}    					
    					if (exist) {
    						continue;
    					}
    				}
    				// Details are computed only for files without a stored entry, so existing
    				// entries keep their saved fields such as lastmove and mark.
    				sgfFiles.add(getSGFDetails(files[j], charset));    				    				
    			}
    		}
    	}
    	writeJSON();
		return true;
    }
	
	/**
	 * Overwrites the whole file as UTF-8; an I/O error is logged, not thrown, so callers cannot
	 * tell whether the save worked.
	 */
	protected void writeJSON() {
		if (json != null) {
			try {
				FileOutputStream fos = new FileOutputStream(json);			
				OutputStreamWriter osw = new OutputStreamWriter(fos, "utf-8");
				this.writeJSONString(osw);				
				osw.flush();
				osw.close();
    	    }  catch (IOException ioe) {
    	        parent.getLogger().error("Error in writing qipuList.json", ioe);    	        
    	    }
		}
    }
	/**
	 * The name is cut at its last " (" before comparing, so "Pro (3sgf)" matches "Pro". Returns
	 * the first match, or null when the object is empty or has no groups.
	 */
	protected JSONObject getQipuGroup(String groupName) {
		if (this.size() > 0) {    		
    		JSONArray qipuGroups = (JSONArray)this.get(QIPUGROUPS);
    		if (qipuGroups == null) {
    			return null;
    		}
    		
    		for (int i = 0; i < qipuGroups.size(); i++) {
    			
    			JSONObject qipuGroup = (JSONObject)qipuGroups.get(i);
    			String qipuGroupName = (String)qipuGroup.get(GROUPNAME);    			
    			if (qipuGroupName != null) {
    				int pos = qipuGroupName.lastIndexOf(" (");    				
    				if (pos > -1) {
    					qipuGroupName = qipuGroupName.substring(0,pos);    					
    				}
	    			if (qipuGroupName.equals(groupName)) {	    				
	    				return qipuGroup;
	    			}
    			}
    		}    		
    	}
		return null;
	}
	
	/**
	 * Drops groups whose folder no longer exists and file entries whose file is missing, building
	 * each path as SGF directory / group name / filename.
	 */
	private void removeDeletedSGF() {
		// Without an SGF directory parseDirectory returns false, and the list is left as it is.
		if (this.size() > 0 && parent.getSGFDirectory() != null) {    		
    		JSONArray qipuGroups = (JSONArray)this.get(QIPUGROUPS);
    		if (qipuGroups == null) {
    			return;
    		}
    		
    		for (int i = 0; i < qipuGroups.size(); i++) {    			
    			JSONObject qipuGroup = (JSONObject)qipuGroups.get(i);
    			String qipuGroupName = (String)qipuGroup.get(GROUPNAME);
    			int pos = qipuGroupName.lastIndexOf(" (");    				
				if (pos > -1) {
					qipuGroupName = qipuGroupName.substring(0,pos);    					
				}
				if (!new File(parent.getSGFDirectory().getAbsolutePath() + File.separator + qipuGroupName).exists()) {
					qipuGroups.remove(qipuGroup);
					// The index steps back after a removal so the element that shifted into this
					// slot is not skipped.
					i--;
					continue;
				}
    			JSONArray sgfFiles = (JSONArray)qipuGroup.get(SGFFILES);
    			for (int j = 0; j < sgfFiles.size(); j++) {
    				String filename = (String)((JSONObject)sgfFiles.get(j)).get(FILENAME);
    				filename = parent.getSGFDirectory().getAbsolutePath() + File.separator + qipuGroupName + File.separator + filename;
    				if (!new File(filename).exists()) {
    					sgfFiles.remove(j--);
    							
    				}
    			}
    		}
		}
	}
	
	/**
	 * The first object container requested is startObject, so the root JSON object's fields are
	 * stored straight into this SgfList; nested objects get new JSONObjects.
	 */
	class MyContainerFactory implements ContainerFactory{
		boolean start = true;
		JSONObject startObject;
		public MyContainerFactory(JSONObject startObject) {
			this.startObject = startObject;
		}
        public List  creatArrayContainer() {
            return new JSONArray();
        }
      
        public Map createObjectContainer() {
			if (start) {
				start = false;
				return startObject;
			}
			return new JSONObject();
        }      
    };


	/**
	 * Loading before parseDirectory lets stored entries be matched and kept. Malformed JSON
	 * returns false without logging; a read error is logged and also returns false.
	 */
	public boolean parseJSONList() {
		JSONParser parser=new JSONParser(); 
		InputStreamReader isr =null;
		
		try {
			
			isr = new InputStreamReader(new FileInputStream(json), "utf-8");
			ContainerFactory containerFactory = new MyContainerFactory(this);        				
			parser.parse(isr, containerFactory);
			isr.close();
						
			return true;
		} catch( ParseException pe){
			try {
				isr.close();
			} catch (IOException ioe) {
			}
			return false;
	    } catch (IOException ioe) {
	        parent.getLogger().error("Error in reading qipuList.json", ioe);
	    }
		return false;	
	}

	/**
	 * Accepts non-directories whose text after the last dot, lowercased, is "sgf", so "game.SGF"
	 * passes as well.
	 */
	static class SgfFileFilter implements FileFilter{
		public boolean accept(File file) {
			if (file.isDirectory()) {
    			return false;
    		}
			String fileName=file.getAbsolutePath();
			String fileExtension=fileName.substring(fileName.lastIndexOf(".")+1, fileName.length()).toLowerCase();
			if (fileExtension != null && fileExtension.equals("sgf")) {
				return true;
			}
			return false;
		}
		public String getDescription() {
			return "sgf files only";
		}  	
	}
	
	/**
	 * With `json` cleared, later writeJSON calls do nothing.
	 */
	public void cleanUP() {
		json = null;
	}
	
	/**
	 * The returned object must hold the file's name under FILENAME, since parseDirectory and
	 * removeDeletedSGF match and rebuild paths from that key.
	 */
	protected abstract JSONObject getSGFDetails(File file, String charset);
		
}
