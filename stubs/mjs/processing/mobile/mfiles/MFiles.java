/*
 * Stand-in for the mfiles library, mjs.processing.mobile.mfiles.MFiles, which no registry serves:
 * files written through JSR-75's FileConnection.
 */
package mjs.processing.mobile.mfiles;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class MFiles{
	/** Writes bytes to a file:/// URL, making the file or replacing what it held. */
	public static void saveBytes(String url, byte[] bytes){
		try{
			FileConnection file=(FileConnection)Connector.open(url);
			if(file.exists()){ file.truncate(0); }
			else{ file.create(); }
			OutputStream out=file.openOutputStream();
			out.write(bytes);
			out.close();
			file.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	/** Saves the lines, one a line, through saveBytes. */
	public static void saveStrings(String name, String[] lines){
		StringBuffer text=new StringBuffer();
		for(int i=0; i<lines.length; i++){ text.append(lines[i]).append('\n'); }
		saveBytes(name, text.toString().getBytes());
	}
}
