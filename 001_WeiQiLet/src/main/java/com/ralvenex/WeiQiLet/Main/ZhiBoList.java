/*
 * Builds game-list groups from a web site instead of local folders, using the same group layout as
 * SgfList. parseZhiBo makes sure the groups array exists, then fills two groups. One is rebuilt on
 * each run from live-game pages reached by following links from the site's main page. The other
 * pages through an archive listing and keeps up to 64 entries, placing newly found games ahead of
 * stored ones. Pages are read as GB18030 text and scanned line by line for substrings. Each SGF
 * URL becomes a summary object through the URL form of getSGFDetails.
 */
package com.ralvenex.WeiQiLet.Main;

import com.ralvenex.WeiQiLet.SGF.GameInfo;
import com.ralvenex.WeiQiLet.SGF.SGF;
import com.ralvenex.WeiQiLet.util.Translation;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ZhiBoList extends SgfList {
	
	/**
	 * getQipuGroup finds the stored groups by these translated names, so a changed translation
	 * string would no longer find the group saved earlier.
	 */
	static String TOMZHIBO = Translation.getTranslationString("TomZhiBo");
	static String TOMQIPU = Translation.getTranslationString("TomQipu");
	ZhiBoList(WeiQiLet parent, File json) {
    	super(parent, json);
    }
	
	/**
	 * Both fetches always run, even when the first fails, and the result is false if either fails.
	 * The groups array must exist first, because both methods add new groups to it directly.
	 */
	public boolean parseZhiBo() {
		JSONArray groups = null;    	
    	if (this.size() > 0) {    		
    		groups = (JSONArray)this.get(QipuList.QIPUGROUPS);  
    	}
    	if (groups == null) {
    		groups = new JSONArray();
    		this.put(QipuList.QIPUGROUPS, groups);      		
    	}
		boolean parseResult = true;
		if (!parseTomZhiBo()) {
			parseResult = false;
		}
		if (!parseTomQipu()) {
			parseResult = false;
		}
		return parseResult;
	}

	private boolean parseTomQipu() {		
		String urlString = "http://weiqi.sports.tom.com/php/listqipu.html";
		//Only keep last 64 sgfs from Tom Qipu
		int allowedSGF = 64;
		try {			
			String lastFirstSGF = "";
			JSONObject tomGroup = getQipuGroup(TOMQIPU);
			JSONArray oldSGFFiles = null;
			JSONArray sgfFiles;
			if (tomGroup == null) {
				tomGroup = new JSONObject();
				((JSONArray)this.get(QIPUGROUPS)).add(tomGroup);
				sgfFiles = new JSONArray();
			} else {
				sgfFiles = (JSONArray)tomGroup.get(SGFFILES);				
				if (sgfFiles != null) {
					oldSGFFiles = sgfFiles;					
					// The previous first entry serves as the stop marker.
					if (oldSGFFiles.size() > 0) {
						lastFirstSGF = (String)((JSONObject)oldSGFFiles.get(0)).get(FILENAME);   
					}
				}
				// New finds go into a fresh array, and the old one is kept in oldSGFFiles for the
				// merge after the loop.
				sgfFiles = new JSONArray();
				
			}
			boolean finish = false;
			boolean hasNextPage = true;
			// Pages are read until the stored first entry is met, the cap is reached, a not-found
			// page appears, or a page has no next-page link.
			while (!finish && hasNextPage) {
				hasNextPage = false;
				URL tomQipuPage = new URL(urlString);
		        HttpURLConnection connection = (HttpURLConnection)tomQipuPage.openConnection();                
		        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "GB18030"));
	            String inputLine;	            
	            while ((inputLine = in.readLine()) != null) {
	            	int i = inputLine.indexOf(".sgf"); 
	            	// A link written with "../" is resolved against the page URL; otherwise the
	            	// text from the preceding href=" through ".sgf" is taken as an absolute URL.
	            	if (i > 0) {     
	            		int n = inputLine.lastIndexOf("../", i);
	            		URL sgfURL;
	            		if (n > -1) {	            		
	            			sgfURL= new URL(tomQipuPage, inputLine.substring(n, i + 4));
	            		} else {
	            			n = inputLine.lastIndexOf("href=\"", i) + "href=\"".length();	            		
	            			sgfURL= new URL(inputLine.substring(n, i + 4));
	            		}
	            		
	            		// This comparison works because getSGFDetails stores each URL's external
	            		// form under FILENAME.
	            		if (lastFirstSGF.equals(sgfURL.toExternalForm())) {
	            			finish = true;
	            			break;
	            		}
	            			            		
	            		sgfFiles.add(getSGFDetails(sgfURL,"GB18030"));
	            		if (sgfFiles.size() >= allowedSGF) {
	            			finish = true;
	            			break;
	            		}
	            	} else {
	            		// This marker text in the page ends the loop and is logged as page not
	            		// found.
	            		i = inputLine.indexOf("页面没有找到");
	            		if (i > 0) {
	            			finish = true;
	            			parent.getLogger().error("page not found: " + urlString);
	            			break;
	            		}
	            	}
	            	// The next-page link is the path from the last "/php" before the marker up to
	            	// the next quote, appended to the site host; setting hasNextPage keeps the
	            	// outer loop going.
	            	i = inputLine.indexOf("下一页"); 
	            	if (i > 0) {
	            		int j = inputLine.lastIndexOf("/php",i);	               		
	            		if (j > 0) {
	            			hasNextPage = true;
	            			urlString = "http://weiqi.sports.tom.com" + inputLine.substring(j, inputLine.indexOf("\"", j));                		
	            		}
	            	}
	            }
	            in.close();
            	connection.disconnect();  
			}
			//add old sgf up to allowed sgf
			int diff = allowedSGF - sgfFiles.size();
			if (diff > 0 && oldSGFFiles != null) {				
				diff = Math.min(diff, oldSGFFiles.size());
				for (int i = 0; i <diff; i++) {
					sgfFiles.add(oldSGFFiles.get(i));
				}				
			}
			
        	// On failure the old SGFFILES array of an existing group stays in place, because the
        	// new array is stored only here.
        	tomGroup.put(SGFFILES, sgfFiles);
        	tomGroup.put(CHARSET, "GB18030");        	
        	tomGroup.put(GROUPNAME, TOMQIPU + " (" + sgfFiles.size() + "sgf)");
            return true;
     
        } catch (MalformedURLException e) {        	
        	parent.getLogger().error("MalformedURLException Error in loading tomqipu page: " + urlString);
        } catch (IOException e) {            
            parent.getLogger().error("Error in loading tomqipu page: " + e.getMessage() + " " + urlString);
        }
		return false;
	}

	/**
	 * Three levels of fetching: the main page yields topic pages, each topic page yields game
	 * pages, and each game page yields one SGF URL. Any read error aborts the whole method before
	 * the group is touched.
	 */
	private boolean parseTomZhiBo() {
		String urlString = "http://weiqi.sports.tom.com/";
		try {		
			ArrayList zhuantinewPages = new ArrayList();
			URL tomMainPage = new URL(urlString);
	        HttpURLConnection connection = (HttpURLConnection)tomMainPage.openConnection();                
	        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "GB18030"));
	        String inputLine;	            
	        while ((inputLine = in.readLine()) != null) {
	        	// A link is the text from "http:" up to and including the next ".html" after the
	        	// marker image, and a line can hold several. Setting j to 0 ends the scan when no
	        	// ".html" follows.
	        	int i = inputLine.indexOf("zhibo.gif");
	        	if (i > 0) {	                		
                	int j = inputLine.indexOf("http:", i);                	
                	while (j > 0) {	                	
                		int k = inputLine.indexOf(".html", j);
                		if (k > 0) {	                		
                			zhuantinewPages.add(inputLine.substring(j, k + 5));
                    		j = inputLine.indexOf("http:", k + 5);
                		} else {
	                		j = 0;
	                	}
                	}
                }
            }
            in.close();
        	connection.disconnect();  
        	
        	ArrayList qipuPages = new ArrayList();
        	for (int z = 0; z < zhuantinewPages.size(); z++) {
        		URL qipuPage = new URL((String)zhuantinewPages.get(z));
        		connection = (HttpURLConnection)qipuPage.openConnection();                
                in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "GB18030"));                
	            while ((inputLine = in.readLine()) != null) {
	            	int i = inputLine.indexOf("zhibo.gif");
	            	if (i > 0) {	                		
                    	int j = inputLine.indexOf("http:", i);                	
                    	while (j > 0) {	                	
                    		int k = inputLine.indexOf(".html", j);
                    		if (k > 0) {     
                    			qipuPages.add(inputLine.substring(j, k + 5));
                        		j = inputLine.indexOf("http:", k + 5);
                    		} else {
		                		j = 0;
		                	}
                    	}
	            	}
                }
	            in.close();
	        	connection.disconnect();  
        	}
        	
        	ArrayList sgfURLs = new ArrayList();
        	for (int z = 0; z < qipuPages.size(); z++) {
        		URL qipuSGF = new URL((String)qipuPages.get(z));
        		connection = (HttpURLConnection)qipuSGF.openConnection(); 
                in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "GB18030"));  
        		while ((inputLine = in.readLine()) != null) {
	            	int i = inputLine.indexOf(".sgf");        				            		
	            	if (i <= 0) {
	            		continue;
	            	}
	            	// Only the first line with both ".sgf" and "value=" is used, so each game page
	            	// adds at most one URL, resolved against the page address.
	            	int j = inputLine.indexOf("value=");
	            	if (j > 0) {	            			
	            		String relativeURL = inputLine.substring(j + 6, i + 4);
	            		URL sgfURL= new URL(qipuSGF, relativeURL);
	            		sgfURLs.add(sgfURL);
	            		break;
	            	} 
            	}
	            in.close();
	        	connection.disconnect();  
        	}
        	
        	JSONObject tomGroup = getQipuGroup(TOMZHIBO);
        	if (tomGroup == null) {
				tomGroup = new JSONObject();
				((JSONArray)this.get(QipuList.QIPUGROUPS)).add(tomGroup);  				
			} else {
				// Clearing the group replaces all previous live entries. This is reached only
				// after every fetch has succeeded.
				tomGroup.clear();				
			}
        	
        	tomGroup.put(GROUPNAME, TOMZHIBO + " (" + sgfURLs.size() + "sgf)");
        	tomGroup.put(CHARSET, "GB18030");
        	JSONArray sgfFiles = new JSONArray();        		    		
        	tomGroup.put(SGFFILES, sgfFiles);
        	   
        	for (int i = 0; i < sgfURLs.size(); i++) {
				sgfFiles.add(getSGFDetails((URL)sgfURLs.get(i),"GB18030"));
			}    		
            return true;
     
        } catch (MalformedURLException e) {
        	return false;
        } catch (IOException e) {            
            parent.getLogger().error("Error in loading zhibo page: " + e.getMessage() + urlString);
            return false;
        }		
	}
	/**
	 * Returns the group's stored charset; if the group is missing or has no charset, the caller's
	 * default is returned.
	 */
	public String getGroupCharset(String groupName,String defaultCharset) {
		JSONObject group = getQipuGroup(groupName);		
		if (group == null) {			
			return defaultCharset;
		}					
		
		if (group.containsKey(CHARSET)) {
			return (String)group.get(CHARSET);
		}
		
		return defaultCharset;
	}
	@Override
	protected JSONObject getSGFDetails(File file, String charset) {
		return null;
	}
	
	@SuppressWarnings("unchecked")
	protected JSONObject getSGFDetails(URL url, String charset) {		
		SGF sgf = new SGF(url,charset);
		GameInfo info = sgf.getGameInfo();
		JSONObject details = new JSONObject();
		String value = sgf.getGameInfo("EV");
				
		if (value == null) {
			value = info.getInfo("GC");
			if (value == null) {
				value = sgf.getRoot().getProperty("C");			
			}
		}
		
		// The title is cut to 50 characters; an empty string is stored when no title is found.
		if (value != null && value.length() > 50) {
			value = value.substring(0, 50);
		}
		details.put("EV", value == null ? "" : value);
		
		// Date and place are joined with two spaces, and DT is stored only when at least one of
		// them exists.
		String infoString = "";
		value = info.getInfo("DT");
		if (value != null) {
			infoString = value + "  ";		
		}
		value = info.getInfo("PC");
		if (value != null) {
			infoString = infoString + value;
		}		
		if (infoString.length() > 0) {
			details.put("DT", infoString);
		}
		
		details.put("PB",info.getPlayerString("PB"));    		
		details.put("PW",info.getPlayerString("PW"));
		
		infoString = Translation.getTranslationString("TotalMoves");
		// The translated template has "--" replaced by the move count, e.g. a template "-- moves"
		// with 120 moves gives "120 moves  ", and the result text is appended after it. Without
		// "--" the count and "moves" are appended instead.
		int n = infoString.indexOf("--");
		if (n > -1) {						
			infoString = infoString.substring(0,n) + String.valueOf(sgf.getMoveNumber()) + infoString.substring(n + 2) + "  ";
		} else {
			infoString = infoString + String.valueOf(sgf.getMoveNumber()) + "moves  ";
		}
		infoString += info.getResultString();
		details.put("RE",infoString);  
		value = info.getAnnotatorString();
		if (value.length() > 0) {
			details.put("AN",value);
		}
		
		infoString = Translation.getTranslationString("NoOfVars");
		n = infoString.indexOf("--");
		// Variation and comment counts are stored only when their template contains "--".
		if (n > -1) {						
			infoString = infoString.substring(0,n) + String.valueOf(sgf.getNoOfVariations()) + infoString.substring(n + 2) + "  ";
			details.put(NOOFVARS, infoString);
		}
		infoString = Translation.getTranslationString("NoOfComments");
		n = infoString.indexOf("--");
		if (n > -1) {						
			infoString = infoString.substring(0,n) + String.valueOf(sgf.getNoOfComments()) + infoString.substring(n + 2) + "  ";
			details.put(NOOFCOMMENTS, infoString);
		}
		
		
		// The full URL is the entry's filename, which parseTomQipu uses as its stop marker on the
		// next run.
		details.put(FILENAME, url.toExternalForm());
		// New entries start with lastmove "0" and mark "n".
		details.put(LASTMOVE, Integer.toString(0));
		details.put(MARK, "n");		
		return details;
	}

	

    
}
