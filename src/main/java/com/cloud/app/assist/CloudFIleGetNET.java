/*
 * Downloads a URL into a directory and names the local file after the last path segment of the
 * URL. Both methods copy the stream the same way and return the written path, but getNETFile opens
 * the connection twice, closing the first stream unread before reopening it.
 */
package com.cloud.app.assist;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class CloudFIleGetNET {
	/**
	 * 
	 * @param urlN 网络文件地址
	 * @param isPhoto 是不是个图片文件，用来判断是否要后缀名
	 * @param fileDir 本地存储路径
	 * @return 本地文件路径
	 */
	public static String getNETFile(String urlN, boolean isPhoto, String fileDir) throws IOException {
		   URL url = new URL(urlN);
		   InputStream is = url.openStream();
		   is.close();
		   is = url.openStream();
		   OutputStream os = null;
		   try {
			   File file = new File(fileDir);
			   // mkdir creates only the last directory level, so the parent directory must already
			   // exist.
			   if (!file.exists()) {  
			      file.mkdir();
			   }
			   // Example: a URL ending in "img/a.jpg" gives "a.jpg", or "a" when isPhoto is false.
			   // A name without a dot gives lastIndexOf -1, and substring then throws
			   // StringIndexOutOfBoundsException.
			   String fileName = urlN.substring(urlN.lastIndexOf("/") + 1);
			   if(!isPhoto){
				  fileName = fileName.substring(0, fileName.lastIndexOf("."));
			   }
			   String filePath = file + "/" + fileName;
			   os = new FileOutputStream(filePath);
			   byte[] buff = new byte[1024];  
			   while (true) {  
			      int hasRead = is.read(buff);
			      // read returns -1 at end of stream; a result of 0 also ends the loop.
			      if (hasRead <= 0) {  
			         break;
			      }else{
			         os.write(buff, 0, hasRead);
			      }
			   }
			return filePath;
		   } finally {
			   is.close();
			   if (os != null) {
				   os.close();
			   }
		   }
	}
	
	/**
	 * Same download as getNETFile with a single connection, but fileDir and isPhoto come in the
	 * opposite parameter order.
	 */
	public static String getFile2NET(String urlN, String fileDir, boolean isPhoto) throws IOException {
		URL url = new URL(urlN);
		InputStream is = url.openStream();
		OutputStream os = null;
		try {
			File file = new File(fileDir);
			if (!file.exists()) {  
				file.mkdir();
			}
			String fileName = urlN.substring(urlN.lastIndexOf("/") + 1);
			if(!isPhoto){
				fileName = fileName.substring(0, fileName.lastIndexOf("."));
			}
			String filePath = file + "/" + fileName;
			os = new FileOutputStream(filePath);
			byte[] buff = new byte[1024];  
			while (true) {  
				int hasRead = is.read(buff);
				if (hasRead <= 0) {  
					break;
				}else{
					os.write(buff, 0, hasRead);
				}
			}
			return filePath;
		} finally {
			is.close();
			if (os != null) {
				os.close();
			}
		}
	}
}
