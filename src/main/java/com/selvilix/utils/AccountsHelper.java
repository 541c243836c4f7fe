/*
 * Stores account records in one file in the app's private files directory, with each record
 * written as "account,pwd/". saveAccount appends one record, modifyAccount replaces the whole file
 * with a caller-built string in the same format, and readAccount returns the full file text, which
 * parserAccounts splits into "account,pwd" entries. The fileName field, set by the constructor or
 * setter, selects the file for those three calls, while FileRead takes its own file name. Every
 * read or write failure is printed and swallowed rather than thrown.
 */
package com.selvilix.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class provides info operations for accounts.
 */
public class AccountsHelper {
	private Context context;
	/**
	 * Name of the file used by saveAccount, modifyAccount and readAccount.
	 */
	public String fileName;// File stored in /data/data/<应用包名>/files
	public String storagePath;
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * AccountsHelper constructor.
	 */
	public AccountsHelper(Context context, String fileName) {
		this.fileName = fileName;
		this.context = context;
	}

	/**
	 * Save the accounts used.
	 * 
	 * @param account
	 * @param pwd
	 */
	public void saveAccount(String account, String pwd) {
		FileOutputStream outputStream = null;
		try {
			// MODE_APPEND keeps existing records and adds the new one after them, creating the
			// file if it does not exist.
			outputStream = context.openFileOutput(fileName,
					Context.MODE_APPEND);
			// The trailing "/" ends each record so parserAccounts can split them; saving
			// ("1","111") then ("2","222") leaves "1,111/2,222/". Bytes use the platform default
			// charset.
			outputStream.write((account + "," + pwd + "/").getBytes());
			outputStream.flush();
			outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the stream again in case an exception skipped the close above; the stream is
			// null when openFileOutput itself threw.
			closeQuietly(outputStream);
		}
	}

	/**
	 * when the account be modified,which also should be modified in file.
	 * 
	 * @param accountInfos
	 *            All accounts used,for example:"1,111/2,222"
	 */
	public void modifyAccount(String accountInfos) {
		FileOutputStream outputStream = null;
		try {
			// MODE_PRIVATE truncates the file, so afterwards it holds exactly accountInfos and no
			// earlier records.
			outputStream = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			outputStream.write(accountInfos.getBytes());

			outputStream.flush();
			outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(outputStream);
		}
	}

	/**
	 * Read account from the file.
	 */
	public String readAccount() {
		// Stays "" when the file does not exist or reading fails, so callers cannot tell an empty
		// file from a missing one.
		String res = "";
		FileInputStream fins = null;
		try {
			fins = context.openFileInput(fileName);
			// Reads in 1024-byte chunks until read returns -1, so files larger than the buffer are
			// read completely.
			byte[] buffer = new byte[1024];
			int byteCount = 0;
			ByteArrayOutputStream bouts = new ByteArrayOutputStream();
			while ((byteCount = fins.read(buffer)) != -1) {
				bouts.write(buffer, 0, byteCount);
			}
			byte[] data = bouts.toByteArray();
			res = new String(data);
			fins.close();
			bouts.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fins);
		}
		return res;
	}

	/**
	 * Parser all the accounts saved for last time selecting.
	 * 
	 * @param accountInfos
	 *            All accounts used,for example:"1,111/2,222"
	 */
	public String[] parserAccounts(String accountInfos) {
		// Null or empty input gives null rather than an empty array, so callers must check for
		// null.
		if (TextUtils.isEmpty(accountInfos))
			return null;
		// split with no limit drops trailing empty strings, so "1,111/2,222/" yields ["1,111",
		// "2,222"].
		String[] res = accountInfos.split("/");
		return res;
	}

	public String FileRead(String filename) {
		// Reads a file from the app's private files directory
		 String result = "";
			FileInputStream fin = null;
			try {
				fin = context.openFileInput(filename);
				// The buffer is sized by available(); for an empty file it has length zero, read
				// returns 0, the loop ends at once and the result is "".
				byte[] buffer = new byte[fin.available()];
				ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
				int byteCount = 0;
				while ((byteCount = fin.read(buffer)) > 0) {
					arrayOutputStream.write(buffer, 0, byteCount);
				}
				byte[] data = arrayOutputStream.toByteArray();
				arrayOutputStream.close();
				fin.close();
				result = new String(data);
			} catch (FileNotFoundException e) {
				result = "";
				e.printStackTrace();
			} catch (IOException e) {
				result = "";
				e.printStackTrace();
			} finally {
				closeQuietly(fin);
			}
			return result;
		}

	/**
	 * Ignores null and logs a failing close instead of throwing, so it can run in finally blocks
	 * after the stream may already be closed.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
