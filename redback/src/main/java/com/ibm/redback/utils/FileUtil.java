package com.ibm.redback.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtil {

  // Open a file for reading.
  public static BufferedReader openReadFile(String path) throws IOException {
    return new BufferedReader(new InputStreamReader(
               new BufferedInputStream(new FileInputStream(path))));
  }

  /**
   * Each line is followed by a line break, so a file holding "a" and "b" on two lines returns "a\nb\n".
   */
  public static String readFile (String path) throws IOException {
	BufferedReader br = openReadFile(path);
	StringBuffer strFile = new StringBuffer();
	String strLine = null;

    try {
    while ((strLine = br.readLine()) != null) {
    	strFile.append(strLine).append('\n');
    }
    } finally {
    br.close();
    }
    return strFile.toString();
  }

  // Open a file for writing, appending if requested.
  public static BufferedWriter openWriteFile(String path, boolean append) 
                                                   throws IOException {
    return new BufferedWriter(new OutputStreamWriter(
                 new BufferedOutputStream(new FileOutputStream(path, append))));
  }

  // Write a line to a file.
  public static void WriteLine (String path, String line, boolean append) 
                                                   throws IOException {
    // Opens and closes the file on every call. With append false the file is truncated first.
    BufferedWriter bw = null;

    bw = openWriteFile(path, append);
    try {
    bw.write(line);
    bw.newLine();
    } finally {
    bw.close();
    }
  }

}
