/*
 * A Swing window downloads go game records. For each numbered index page in a range, it fetches
 * the page, finds every marked link, and saves the matching record as a local .sgf file. The
 * constructor finds the directory of the class file or jar, and may override the default base URLs
 * and link marker from sihuobase.txt in that directory. The button handler builds each page URL
 * and scans the page line by line. For every link whose local file is missing, it hands writeSGF a
 * game URL and target file. Errors go to error.log in that same directory through a logger shared
 * by all instances. The whole download runs inside the button handler, on the event thread, until
 * the last page is done.
 */
package com.ralvenex.tomsihuo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class TomSiHuo extends JFrame {

    /**
     * Shared by page scanning and writeSGF: the same name decodes both the index pages and the
     * game files, and encodes the saved files.
     */
    String charset = "EUC_CN";
    
    /**
     * Directory holding the class file or jar. It is the root for sihuobase.txt, error.log and the
     * sihuo and shoujin output folders.
     */
    String basePath;
    String urlSiHuoString;
    String urlShouJinString;
    String searchSGFString;
    /** Creates new form TomSiHuo */
    public TomSiHuo() {

        initComponents();
        
        // Must be set before the first getLogger call, because the log file path is built from
        // basePath.
        basePath = getPathForObject(this);
        
        urlSiHuoString = "http://weiqi.sports.tom.com/hubo/sihuoying_";
        urlShouJinString = "http://weiqi.sports.tom.com/shoujin/shoujin_";
        searchSGFString   = "javascript:newwindow2('";
        
        String baseTxtFile = basePath + File.separator + "sihuobase.txt";
        if (new File(baseTxtFile).exists()) {
            try {
                // Reads with the platform default charset. Line one overrides the sihuo base, line
                // two the shoujin base, line three the link marker. A shorter file keeps the
                // defaults for the missing lines.
                BufferedReader base = new BufferedReader(new InputStreamReader(new FileInputStream(baseTxtFile))); 
                String value = base.readLine();
                if (value != null) {
                    urlSiHuoString = value;
                }
				value = base.readLine();
                if (value != null) {
                    urlShouJinString = value;
                }
                value = base.readLine();
                if (value != null) {
                    searchSGFString = value;
                }
                base.close();
            } catch (IOException ioe) {}
        }
        
        // The sihuo radio button starts selected, so the address field starts with its base URL.
        jtf_address.setText(urlSiHuoString);
    }
    
	/**
	 * Copies the remote game file line by line into localFile, decoding and re-encoding with the
	 * same charset, and ends every line with '\n'. At the "page not found" text, or on an IO
	 * error, the error is logged and localFile is deleted.
	 */
	private void writeSGF(File localFile, URL sgf) {
		HttpURLConnection connection = null;
		BufferedReader in = null;
		OutputStreamWriter osw = null;
		boolean found = true;
		try {
			connection =
	            (HttpURLConnection) sgf.openConnection();

	        // 打开一个输入流
	        in = new BufferedReader(new InputStreamReader(
	            connection .getInputStream(), charset));
	        String inputLine;
	        FileOutputStream fos = new FileOutputStream(localFile);
	        osw = new OutputStreamWriter(fos, charset);

	        // Each line is checked for the not-found text before it is written. Lines copied
	        // before a match are discarded when the file is deleted below.
	        while ((inputLine = in.readLine()) != null) {
	        	int pos = inputLine.indexOf("页面没有找到");
	            if (pos > 0) {
	                getLogger().error("sgf file not found: " + localFile.getName());
	                found = false;
	                break;
	            }
            	osw.write(inputLine, 0, inputLine.length());
            	osw.write('\n');
	        }
	        osw.flush();
        	osw.close();

	        // 关闭资源
	        connection.disconnect();
	        in.close();
	        // A game that is not there leaves no file, so a later run fetches it again.
	        if (!found) {
	        	localFile.delete();
	        }
		} catch (MalformedURLException e) {
			return;
		} catch (IOException e) {
			getLogger().error("Error in writing: " + sgf.toString());
			// The streams are released and the partial file goes, so a later run fetches it again.
			try {
				if (osw != null) osw.close();
				if (in != null) in.close();
			} catch (IOException ioe) {
			}
			if (connection != null) connection.disconnect();
			localFile.delete();
		}
	}
    
    private static Logger logger = null;
    /**
     * Creates the logger once per JVM, so the log file goes in the basePath of the first instance
     * that asks. Any failure to attach the file appender is swallowed, and the logger is returned
     * without it.
     */
    public synchronized Logger getLogger() {
        if (logger != null) {
            return logger;        
        }
        logger = Logger.getLogger("TomQipu");
		try {
			// Layout "%m%n" writes only the message and a line break, with no time or level.
			logger.addAppender(new FileAppender(new PatternLayout("%m%n"), (new File(basePath, "error.log")).getAbsolutePath()));
		} catch (Throwable t) {}
		return logger;
    }
    
    private static URL getURLForObject(Object obj) {
        String name = obj.getClass().getName();
		// Only the simple class name is kept. getResource then resolves "TomSiHuo.class"
		// relative to the class's own package.
		int index = name.lastIndexOf('.');
		if (index != -1) {
			name = name.substring(index + 1);
		}
        name = name + ".class";
        return obj.getClass().getResource(name);
    }

    /**
     * Returns the directory that holds the class file or the jar archive
     * from which the given object, `obj', was loaded.
     */
    static String getPathForObject(Object obj) {
        URL url = getURLForObject(obj);

        // For a class loaded from a jar, the connection yields the jar file's own URL in place of
        // the entry inside it.
        if (url.getProtocol().equals("jar")) {
            try {
                JarURLConnection jarCon = (JarURLConnection) url.openConnection();
                url = jarCon.getJarFileURL();
            } catch (IOException e) {
                /* FALL THROUGH */
            }
        }

        try {
        	// Percent escapes are decoded, so "%20" in a path becomes a space. For a loose class
        	// file the parent is the package directory; for a jar it is the directory holding the
        	// jar.
        	File file = new File(URLDecoder.decode(url.getPath(), "UTF-8"));
        	if (file.isFile()) {
        		return file.getParent();
        	} else {
            	return file.getPath();             		
        	}
        	
        } catch (UnsupportedEncodingException e) {
            System.out.println("Urldecoding error: " + e.getMessage());
            return "";
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        buttonGroup_topic = new javax.swing.ButtonGroup();
        jTextField2 = new javax.swing.JTextField();
        jtf_address = new javax.swing.JTextField();
        jPanel1 = new javax.swing.JPanel();
        jl_start = new javax.swing.JLabel();
        jtf_start = new javax.swing.JTextField();
        jl_end = new javax.swing.JLabel();
        jtf_end = new javax.swing.JTextField();
        jPanel2 = new javax.swing.JPanel();
        jButton_start = new javax.swing.JButton();
        jrb_sihuo = new javax.swing.JRadioButton();
        jrb_shoujin = new javax.swing.JRadioButton();

        jTextField2.setText("jTextField2");

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Tom 死活");
        setMinimumSize(new java.awt.Dimension(129, 69));
        // Three rows: the address field, the start/end panel and the button panel.
        getContentPane().setLayout(new java.awt.GridLayout(3, 0));

        jtf_address.setPreferredSize(new java.awt.Dimension(300, 21));
        getContentPane().add(jtf_address);

        jPanel1.setMinimumSize(new java.awt.Dimension(92, 100));
        jPanel1.setLayout(new java.awt.GridBagLayout());

        jl_start.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jl_start.setText("开始期数：");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        jPanel1.add(jl_start, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(jtf_start, gridBagConstraints);

        jl_end.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jl_end.setText("结束期数：");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        jPanel1.add(jl_end, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(jtf_end, gridBagConstraints);

        getContentPane().add(jPanel1);

        jPanel2.setLayout(new java.awt.GridBagLayout());

        jButton_start.setText("开始下载");
        jButton_start.setMaximumSize(new java.awt.Dimension(161, 23));
        jButton_start.setMinimumSize(new java.awt.Dimension(100, 23));
        jButton_start.setPreferredSize(new java.awt.Dimension(161, 23));
        jButton_start.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_startActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanel2.add(jButton_start, gridBagConstraints);

        buttonGroup_topic.add(jrb_sihuo);
        jrb_sihuo.setSelected(true);
        jrb_sihuo.setText("死活");
        jrb_sihuo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jrb_sihuoItemStateChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        jPanel2.add(jrb_sihuo, gridBagConstraints);

        buttonGroup_topic.add(jrb_shoujin);
        jrb_shoujin.setText("手筋");
        jrb_shoujin.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jrb_shoujinItemStateChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        jPanel2.add(jrb_shoujin, gridBagConstraints);

        getContentPane().add(jPanel2);

        pack();
    }//GEN-END:initComponents

    private void jButton_startActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton_startActionPerformed
        // The base URL is used exactly as typed, so an edited address applies to this run.
        String baseUrlString = jtf_address.getText();
        
        String outputBaseDir;
        if (jrb_sihuo.isSelected()) {
			// 死活
        	outputBaseDir = basePath + File.separator + "sihuo" + File.separator;
        } else {
        	// 手筋
        	outputBaseDir = basePath + File.separator + "shoujin" + File.separator;
        }
        
        try {
            // Both fields are parsed before any download begins, so bad text in either one stops
            // everything and shows the dialog.
            int startPage = Integer.parseInt(jtf_start.getText());
			// 题号1-3为一页
			startPage = ((startPage - 1) / 3) + 1;
            int endPage = Integer.parseInt(jtf_end.getText());
			endPage = ((endPage - 1) / 3) + 1;
            
            // If the start page is after the end page, nothing is fetched.
            for (int i = startPage; i <= endPage; i++) {
                String urlString;
                if (jrb_sihuo.isSelected()) {
        			// 死活
                	urlString = baseUrlString + i + ".htm";                    
                } else {
                	// 手筋
                	urlString = baseUrlString + String.format("%1$03d", i) + ".htm";                                       
                }
                try {
                	URL baseURL = new URL(urlString);
                	HttpURLConnection connection =
                        (HttpURLConnection) baseURL.openConnection();

                    // 打开一个输入流
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                        connection .getInputStream(), charset));
                    String inputLine;

                    while ((inputLine = in.readLine()) != null) {
                        // On the not-found text the rest of this page is skipped, and the loop
                        // goes on to the next page number.
                        int pos = inputLine.indexOf("页面没有找到");
                        if (pos > 0) {
                            getLogger().error("page not found: " + urlString);
                            break;
                        }
                        // One line may hold several marked links. Each pass of the inner loop
                        // handles one link, then searches again after the current marker.
                        pos = inputLine.indexOf(searchSGFString);
                        while (pos >= 0) {
                        	int pos1 = inputLine.indexOf(".htm", pos);
                        	// Setting pos to -1 ends the inner loop, so the rest of this line is
                        	// dropped when no ".htm" follows the marker.
                        	if (pos1 < 0) {
                        		pos = -1;
                        		continue;
                        	}
                        	// The link path lies between the marker and the next ".htm". For
                        	// example, "ab/cd12.htm" after the marker gives str "ab/cd12" and pos2
                        	// = 2.
                        	String str = inputLine.substring(pos + searchSGFString.length(), pos1);
                        	int pos2 = str.lastIndexOf("/");
                        	String parentDir= outputBaseDir;
                            if (jrb_sihuo.isSelected()) {
                            	// Only in the sihuo topic, the letters after the last slash, up to
                            	// the first digit, name a subfolder. For "cd12" the scan stops at
                            	// index 2, so the folder is "cd".
                            	int z = pos2 + 1;
                            	while (z < str.length() && (str.charAt(z) < '0' || str.charAt(z) > '9')) {
                            		z++;
                            	}
                            	parentDir += str.substring(pos2 + 1, z) + File.separator;
                            }
                            // With str "ab/cd12", the file is sihuo/cd/cd12.sgf, or
                            // shoujin/cd12.sgf when the shoujin topic is selected.
                            String localFilename = parentDir + str.substring(pos2 + 1) + ".sgf";
                        	File localFile = new File(localFilename);
                        	// A record already on disk is not fetched again. writeSGF deletes
                        	// files it could not complete, so those are retried on the next run.
                        	if (!localFile.exists()) {
                        		URL sgfURL;
								// The game URL is resolved against the page URL by putting "game"
								// before the last path part and "sgf.htm" after it. "cd12" becomes
								// "game/cd12sgf.htm", and "ab/cd12" becomes "ab/game/cd12sgf.htm".
								if (pos2 < 0) {
									sgfURL = new URL(baseURL, "game/" + str + "sgf.htm");
								} else {
									sgfURL = new URL(baseURL, str.substring(0, pos2) + "/game" + str.substring(pos2) + "sgf.htm");
								}
								File parent = new File(parentDir);
								// The loop ends when the folder exists, when mkdirs succeeds, after
								// four failed attempts, or when the thread is interrupted. Between
								// failed attempts it waits 500 ms. A folder that can't be made
								// fails createNewFile, and the page's error is logged.
								for (int attempts = 0; !parent.exists() && attempts < 4; attempts++) {
									if (parent.mkdirs()) break;
									try {
										Thread.sleep(500);
									} catch (InterruptedException ie) {
										break;
									}
								}
								// The empty file is created first; writeSGF then overwrites it, or
								// deletes it on failure.
								localFile.createNewFile();
								writeSGF(localFile, sgfURL);
                                		
                        	}
                            pos = inputLine.indexOf(searchSGFString, pos + searchSGFString.length());

                        }
                    }

                    // 关闭资源
                    in.close();
                    connection.disconnect();
                } catch (MalformedURLException e) {
                    // A page URL that cannot be formed is skipped without logging.
                    continue;
                } catch (IOException e) {
                    // The error is logged and the loop goes on to the next page number.
                    getLogger().error("Error in loading page: " + urlString);
                }
            }
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(
                null, "Please enter numbers in the Start and End fields.", 
                getTitle(), 
                JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_jButton_startActionPerformed

    /**
     * Neither handler checks whether its button was selected or deselected. ButtonGroup deselects
     * the old button before the new one reports, so the field ends with the newly chosen topic's
     * base, replacing any edited address.
     */
    private void jrb_sihuoItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jrb_sihuoItemStateChanged
        jtf_address.setText(urlSiHuoString);
    }//GEN-LAST:event_jrb_sihuoItemStateChanged

    private void jrb_shoujinItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jrb_shoujinItemStateChanged
        jtf_address.setText(urlShouJinString);
    }//GEN-LAST:event_jrb_shoujinItemStateChanged
    
    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        // The window is built and shown on the event thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new TomSiHuo().setVisible(true);
            }
        });
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup_topic;
    private javax.swing.JButton jButton_start;
    private javax.swing.JLabel jl_end;
    private javax.swing.JLabel jl_start;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JRadioButton jrb_shoujin;
    private javax.swing.JRadioButton jrb_sihuo;
    private javax.swing.JTextField jTextField2;
    private javax.swing.JTextField jtf_address;
    private javax.swing.JTextField jtf_end;
    private javax.swing.JTextField jtf_start;
    // End of variables declaration//GEN-END:variables
    
}
