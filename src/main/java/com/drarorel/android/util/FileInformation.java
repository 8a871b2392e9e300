/*
 * Static file helpers for an Android app: reading files into strings or byte arrays, writing byte
 * arrays out, hex-encoding a file's first bytes, MD5 and CRC32 checksums, existence and size
 * checks, recursive deletion and a background directory copy. Many methods catch their own
 * exceptions, print the stack trace and return null, false or -1. readSDFile and
 * readSDFileToByteArray instead let IOException reach the caller. DirMove starts MoveFileThread
 * and reports the outcome later through an Android Handler message rather than a return value.
 */
package com.drarorel.android.util;

import android.os.Handler;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.apache.http.util.EncodingUtils;

public class FileInformation {
	/**
	 * Reads at most num bytes and turns each into two lowercase hex characters, so the string is
	 * at most 2*num long, or 2 per byte read for a shorter file. For the byte 0xAB (ch 171):
	 * 171/16 = 10 gives 'a' and 171%16 = 11 gives 'b'. Returns null when opening or reading
	 * throws.
	 */
	public static String getFileSummary(String filename, int num) {
		FileInputStream fileInputStream = null;
		String str = null;
		try {
			try {
				fileInputStream = new FileInputStream(filename);
				byte[] bytes = new byte[num];
				byte[] newbytes = new byte[num * 2];
				int ch = fileInputStream.read();

				int i = 0;
				while ((ch != -1) && (i < num)) {
					bytes[i] = (byte) ch;
					newbytes[(i * 2)] = intdexTobyte((byte) (ch / 16));
					newbytes[(i * 2 + 1)] = intdexTobyte((byte) (ch % 16));
					i++;
					ch = fileInputStream.read();
				}
				str = new String(newbytes, 0, i * 2);
			} finally {
				try {
					fileInputStream.close();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Maps 0..15 to an ASCII hex digit: 0..9 plus 48 gives '0'..'9', and 10..15 plus 87 gives
	 * 'a'..'f' (10 + 87 = 97, 'a').
	 */
	static byte intdexTobyte(byte index) {
		byte content;
		if (index <= 9) {
			content = (byte) (index + 48);
		} else {
			content = (byte) (index + 87);
		}
		return content;
	}

	// 读取文件操作
	@SuppressWarnings("resource")
	public static String readSDFile(String fileName) throws IOException {
		// The buffer is sized from available() and filled by one read before UTF-8 decoding; an
		// IOException from opening or reading goes to the caller.
		File file = new File(fileName);
		// 获取FileInputStream对象
		FileInputStream fis = new FileInputStream(file);
		// 定义byte数组
		byte[] buffer = new byte[fis.available()];
		// 将文件内容写入到数组
		fis.read(buffer);
		// 再将字节数组转换为字符串
		String res = EncodingUtils.getString(buffer, "UTF-8");
		// 关闭文件输入流
		fis.close();
		return res;
	}

	public static byte[] readSDFileToByteArray(String fileName) throws IOException {
		File file = new File(fileName);
		FileInputStream fis = new FileInputStream(file);
		byte[] buf = new byte[(int) file.length()];
		fis.read(buf);
		fis.close();
		return buf;
	}

	public static boolean saveSDFileFromByteArray(String fileName,
			byte[] buffer) {
		File file = new File(fileName);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			fos.write(buffer);
			fos.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	// 创建文件夹
	public static void doMakeDir(String dirName) {
		// mkdir creates only the last path element, so nothing is created when the parent is
		// missing.
		File file = new File(dirName);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	public static String getFileMd5(String path) {
		return getFileMd5(new File(path));
	}

	public static String getFileMd5(File f) {
		try {
			FileInputStream fis = new FileInputStream(f);

			// The file is mapped in windows of at most 5 MiB and each window is fed to the digest
			// in order. A 12 MiB file is hashed as 5, 5 and 2 MiB, which gives the same MD5 as a
			// single pass.
			final int BUFFER = 5 * 1024 * 1024;
			long len = f.length();
			long offset = 0;
			MappedByteBuffer buffer = null;// MappedByteBuffer 只能在 FileChannel 中进行创建
			FileChannel channel = fis.getChannel();
			MessageDigest crypt = MessageDigest.getInstance("MD5");
			while (offset < len) {
				long bufferSize = (len - offset) > BUFFER ? BUFFER : (len - offset);
				buffer = channel.map(FileChannel.MapMode.READ_ONLY, offset, bufferSize);
				crypt.update(buffer);
				offset = offset + BUFFER;
			}
			fis.close();

			Formatter formatter = new Formatter();

			// Each byte is masked to 0..255 and printed as two lowercase hex digits, giving 32
			// characters.
			for (byte b : crypt.digest()) {
				formatter.format("%02x", b & 0xFF);
			}

			String retString = formatter.toString();
			formatter.close();
			return retString;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return getFileMd5(f, 0.5F);
		}
		return null;
	}

	/**
	 * Hashes only the first (long)(len * rate) bytes in one mapping: len 100 with rate 0.5 covers
	 * bytes 0..49.
	 */
	public static String getFileMd5(File f, float rate) {
		try {

			FileInputStream fis = new FileInputStream(f);
			long len = f.length();
			MappedByteBuffer buffer = null;// MappedByteBuffer 只能在 FileChannel 中进行创建
			FileChannel channel = fis.getChannel();
			buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, (long) (len * rate));
			MessageDigest crypt = MessageDigest.getInstance("MD5");
			crypt.update(buffer);

			fis.close();

			Formatter formatter = new Formatter();

			for (byte b : crypt.digest()) {
				formatter.format("%02x", b & 0xFF);
			}

			String retString = formatter.toString();
			formatter.close();
			return retString;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// Each memory failure retries with half the rate, hashing a shorter lead.
			return getFileMd5(f, rate / 2);
		}
		return null;

	}

	// 递归删除文件及目录
	public static void RecursionDeleteFile(File file) {
		// Directories are emptied depth-first before they are deleted, because File.delete fails
		// on a non-empty directory. A null from listFiles, on an I/O error, is handled like an
		// empty directory.
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}
			for (File childFile : childFiles) {
				RecursionDeleteFile(childFile);
			}
			file.delete();
		}
	}

	// 判断文件是否存在
	public static boolean IsFileExist(String strFile) {
		File f = new File(strFile);
		if (f.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * readLine drops line terminators, so lines are joined with no separator: "a\nb" becomes "ab".
	 * The reader uses the platform default charset. The passed stream is closed in every case, and
	 * a read error returns the text gathered so far.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public static long FileSize(String strFile) {
		File f = new File(strFile);
		// -1 also covers a missing file, which keeps it apart from an empty file of length 0.
		if (f.canRead()) {
			return f.length();
		} else {
			return -1;
		}
	}

	/**
	 * Long.toHexString drops leading zeros before upper-casing, so a CRC of 0x00ABCDEF gives
	 * "ABCDEF". Returns null when the file cannot be opened or read.
	 */
	public static String getCRC32(String filePath) {
		CRC32 crc = new CRC32();
		File f = new File(filePath);
		FileInputStream fs = null;
		CheckedInputStream cs = null;
		String crcValue = null;
		try {
			fs = new FileInputStream(f);
			cs = new CheckedInputStream(fs, crc);
			while (cs.read() != -1)
				;
			crcValue = Long.toHexString(crc.getValue());
			crcValue = crcValue.toUpperCase();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (cs != null) {
				try {
					cs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return crcValue;
	}

	/**
	 * Computes the same checksum as the path overload but leaves it lowercase, so equal data gives
	 * strings that differ in case.
	 */
	public static String getCRC32(byte[] file) {
		CRC32 crc = new CRC32();
		ByteArrayInputStream byxs = null;
		byxs = new ByteArrayInputStream(file);
		CheckedInputStream cs = new CheckedInputStream(byxs, crc);
		try {
			while (cs.read() != -1)
				;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				byxs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				cs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Long.toHexString(crc.getValue());
	}

	public static byte[] getBytes(String filePath) {
		File file = null;
		FileInputStream fis = null;

		try {
			file = new File(filePath);
			fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();

			return bos.toByteArray();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * mkdirs creates filepath and any missing parents; an existing file is replaced. Failures are
	 * only logged. The buffered stream is closed first so that its contents are flushed before the
	 * file stream closes.
	 */
	public static void getFile(byte[] data, String filepath, String filename) {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;

		File file = null;
		try {
			File dir = new File(filepath);
			if (!dir.exists()) { // 判断文件目录是否存在
				dir.mkdirs();
			}
			file = new File(filepath, filename);
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Copies a directory tree on its own thread and reports to the Handler with arg1 1 on success
	 * and 0 on IOException. Source files are never deleted.
	 */
	private static class MoveFileThread extends Thread {
		private Handler handler;
		private int backMsg;
		private String src;
		private String dest;

		public MoveFileThread(Handler h, int backMsg, String src, String dest) {
			handler = h;
			this.backMsg = backMsg;
			this.src = src;
			this.dest = dest;
		}

		/**
		 * Subdirectories recurse with matching destination paths, and files are copied in 1 KiB
		 * chunks, overwriting same-named targets. mkdir's single level is enough for nested
		 * folders because the level above created each parent. The top destination's parent must
		 * already exist. An unlistable source throws, which run turns into the failure message.
		 */
		private void moveFiles(String src, String dest) throws IOException {
			File sourceDir = new File(src);
			File destDir = new File(dest);
			// 如果目标目录不存在，则创建一个目录
			if (!destDir.exists())
				destDir.mkdir();

			if (sourceDir.listFiles() == null)
				throw new IOException("cannot list " + src);
			for (File sourceFile : sourceDir.listFiles()) {
				if (sourceFile.isDirectory()) {
					String sourceDirPath = sourceFile.getAbsolutePath();
					String destDirPath = new File(destDir, sourceFile.getName()).getAbsolutePath();
					moveFiles(sourceDirPath, destDirPath);
				} else if (sourceFile.isFile()) {
					FileOutputStream out;
					FileInputStream in;
					byte[] buf = new byte[1024];
					in = new FileInputStream(sourceFile);
					out = new FileOutputStream(new File(destDir, sourceFile.getName()));
					int l = 0;
					while ((l = in.read(buf)) != -1) {
						out.write(buf, 0, l);
					}
					out.flush();
					out.close();
					in.close();
				}
			}
		}

		@Override
		public void run() {
			try {
				moveFiles(src, dest);
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(backMsg, 1, 0));
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(backMsg, 0, 0));
				}
			}
		}
	}

	/**
	 * Returns at once; completion arrives later as message backMsg on h, and with a null h nothing
	 * is reported.
	 */
	public static void DirMove(String src, String dest, Handler h, int backMsg) {
		MoveFileThread moveFileThread = new MoveFileThread(h, backMsg, src, dest);
		moveFileThread.start();
	}
}
