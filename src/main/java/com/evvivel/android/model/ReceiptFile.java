/*
 * Keeps one receipt image per expense as a file in the app's private "receipts" directory, and
 * records that file's path in the receipt content-provider row keyed by expense id. saveData
 * writes the bytes to a ".tmp" file and renames it into place. It then removes an older file left
 * under another extension, and inserts or updates the provider row depending on whether one
 * already exists. Unless the data came from the server, it also sets the state_create or
 * state_update flags. markDeleted removes the file and flags the row with state_delete, and
 * findFile locates the file by name while ignoring its extension.
 */
package com.evvivel.android.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.provider.EvvivelContract.Receipt;
import com.evvivel.android.util.FreshLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReceiptFile {
	private static final String TAG = FreshLog.tagFor(ReceiptFile.class);
	
	/**
	 * expenseId keys both the file name and the provider row that every method here queries,
	 * inserts or updates.
	 */
	private Integer receiptId, expenseId;
	
	public void setReceiptId(Integer receiptId) {
		this.receiptId = receiptId;
	}


	/**
	 * Leaves receiptId null; only the expense id is needed to find the file and the row.
	 */
	public ReceiptFile(Integer entityId) {
		this.expenseId = entityId;
	}

	public ReceiptFile(Integer expenseId, Integer receiptId) {
		this.expenseId = expenseId;
		this.receiptId = receiptId;
	}

	/**
	 * For example, expenseId 42 with extension "jpg" gives "<receipts dir>/receipt_42.jpg".
	 */
	private String buildPath(String extension) {
		String dirPath = getReceiptsDir().getAbsolutePath();
		String filePath = "receipt_" + expenseId + "." + extension; 
		return dirPath + File.separator + filePath;
	}
	
	private String pngPath() {
		return buildPath("png");
	}
	
	private File getReceiptsDir() {
		Context c = EvviVelApplication.getInstance();
		// Mode 0 is Context.MODE_PRIVATE; getDir creates the directory when it does not exist yet.
		return c.getDir("receipts", 0);
	}
	
	/**
	 * Saves the bytes as a PNG, and flags the row as a local create or update.
	 */
	public boolean save(ContentResolver cr, byte[] imageBytes) {
		return saveData(cr, imageBytes, null, false);
	}
	
	public boolean saveData(ContentResolver cr, byte[] imageBytes, String extension, boolean fromServer) {
		FileOutputStream fos = null;
		ContentValues cv = new ContentValues();
		// Decided before anything is written, so the flags chosen here and the later
		// insert-or-update both follow the same answer.
		boolean add = !hasReceipt(cr);
		// Rows saved from server data get no state flags, only the new receipt_uri.
		if(!fromServer){
			if(add){
				cv.put("state_create", 1);
			}else{
				cv.put("state_update", 1);
				cv.put("state_delete", 0);
			}
		}
		// The old file is looked up now and removed only once the new one is in place, because the
		// new extension may differ, and findFile matches names without their extension.
		File oldFile = null;
		if(!add){
			oldFile = findFile();
		}
		String filePath = null;
		if(extension == null){
			filePath = pngPath();
		}else{
			filePath = buildPath(extension);
		}
		
		// Writing to a temporary file first means a failed write leaves any existing receipt file
		// untouched.
		File tmpFile = new File(filePath + ".tmp");
		try {
			fos = new FileOutputStream(tmpFile);
		} catch (IOException e) {
			FreshLog.logError(TAG, "Error occurred while writing to file", e);
			return false;
		}

		try {
			fos.write(imageBytes);
		} catch (IOException e) {
			FreshLog.logError(TAG, "Error occurred while writing to file", e);
			tmpFile.delete();
			return false;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				FreshLog.logError(TAG, "Error occurred while closing file stream", e);
			}
		}
		
		// If the rename fails, the temporary file is removed and the provider row is not changed.
		if(!tmpFile.renameTo(new File(filePath))){
			tmpFile.delete();
			return false;
		}
		// When the old and new paths are the same, the rename has already put the new file there,
		// so deleting would remove the fresh receipt.
		if(oldFile != null && !oldFile.getAbsolutePath().equals(filePath)){
			oldFile.delete();
		}
		
		cv.put("receipt_uri", filePath);
		if(add){
			cv.put("expense_id", expenseId);
			cr.insert(Receipt.CONTENT_URI, cv);
		}else{
			cr.update(Receipt.CONTENT_URI, cv, "expense_id = ?", 
					new String[]{Integer.toString(expenseId)});
		}
		return true;
	}
	
	/**
	 * Always returns true; when no row exists yet, it inserts one holding only expense_id and
	 * state_delete.
	 */
	public boolean markDeleted(ContentResolver cr) {
		deleteFile();
		ContentValues cv = new ContentValues();
		cv.put("state_delete", 1);
		if(hasReceipt(cr)){
			cr.update(Receipt.CONTENT_URI, cv, "expense_id = ?", 
					new String[]{Integer.toString(expenseId)});
		}else{
			cv.put("expense_id", expenseId);
			cr.insert(Receipt.CONTENT_URI, cv);
		}
		
		return true;
	}
	
	private boolean deleteFile() {
		File f = findFile();
		if(f != null){
			f.delete();
			return true;
		}
		return false;
	}

	/**
	 * True when at least one provider row has this expense id.
	 */
	private boolean hasReceipt(ContentResolver cr) {
		Cursor cr2 = cr.query(Receipt.CONTENT_URI, null, "expense_id = ?", 
				new String[]{Integer.toString(expenseId)}, null);
		try{
			int rows = cr2.getCount();
			return rows > 0;
		} finally {
			if(cr2 != null){
				cr2.close();
			}
		}
	}

	/**
	 * Returns the first match in directory-listing order, or null. For example, "receipt_42.png"
	 * trims to "receipt_42" and matches, while "receipt_420.png" and "receipt_42.png.tmp" (which
	 * trims to "receipt_42.png") do not.
	 */
	public File findFile() {
		String prefix = "receipt_" + expenseId;
		for (File f : getReceiptsDir().listFiles()) {
			String fileName = f.getName();
			fileName = fileName.substring(0, fileName.lastIndexOf("."));
			if (prefix.equals(fileName)) {
				return f;
			}
		}
		return null;
	}
}
