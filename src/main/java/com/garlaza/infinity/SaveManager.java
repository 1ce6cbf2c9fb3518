/*
 * Keeps game settings as Integer fields saved as one semicolon-separated line in settings.jjj in
 * app-private storage, and saves or loads boards through SaveCodec either in numbered private slot
 * files or in .jjj files in a folder on external storage. The constructor loads settings at once,
 * so fields keep the defaults below when the file is missing or malformed. Read failures are only
 * logged and give an empty string, which then fails decoding and clears the board.
 */
package com.garlaza.infinity;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveManager {
	public Integer currentSlot = 0;
	public Integer silence = 0;
	
	public Integer scratch = 1;
	public Integer plops = 1;
	/**
	 * plopLevel, tingLevel and vibrateLevel are set by the sound listeners to seek bar progress
	 * plus 2.
	 */
	public Integer plopLevel = 2;
	public Integer tingLevel = 11;
	/**
	 * The sensitivity listeners keep tapLength no greater than swipeLength and set cubeSize to
	 * progress plus 900.
	 */
	public Integer swipeLength = 90;
	public Integer tapLength = 50;
	public Integer swipeGap = 2;
	public Integer cubeSize = 1000;	
	public Integer vibrateLevel = 17;
	public Integer sync = 1;
	public Integer flags = 0;
	public Integer savedDate = 19000101;
	public Integer unlocked = 0;
	public Integer wiggle = 1;
	
	private SaveCodec codec = new SaveCodec();
	
	Context context;
	
	public SaveManager(Context contextObj){
		context = contextObj;
		
		loadSettings();
	}
	
	private String fileNameFor(Integer slot){
		if (slot == -1){
			return "settings.jjj";
		}
		
		// Slot 5 becomes 105, then 05 after dropping the first digit, naming 2048-3D-05.jjj; slots
		// 0-99 always get two digits.
		Integer slotName = slot + 100;
		 
		return "2048-3D-" + slotName.toString().substring(1) + ".jjj";
	}
	
	private String dateFileName(Integer recpos){
		
		Integer slotName = recpos + 100;
		
		Date date = new Date();
		SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy.MM.dd");
		
		// The name uses today's date, so a record of 7 gives yyyy.MM.dd-07.jjj.
		return dateFmt.format(date) + "-" + slotName.toString().substring(1) + ".jjj";
	}
	
	private void logError(String message){
		Log.e("SaveManager", message);
	}
	
	/**
	 * Same folder the external read, write, list, delete and exists methods build, but this one
	 * does not create it.
	 */
	public String getSaveFolderPath(){
		String dir = Environment.getExternalStorageDirectory().toString();
		File saveDir = new File( dir + "/2048-3D-Infinity");
		return saveDir.getPath();
	}
	
	public String getSaveDate(Integer slot){
		// getFilesDir is the directory openFileInput and openFileOutput use, so this reports the
		// last-modified day of the slot file they write.
		File file = new File(context.getFilesDir().getAbsolutePath(), fileNameFor(slot));
		if (file.exists()){
			Date date = new Date(file.lastModified());
			SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy.MM.dd");
			return dateFmt.format(date);
		} else {
			return "NEW GAME";
		}
	}
	
	public String readInternalFile(String file){
		StringBuilder data = new StringBuilder("");
		
		try (FileInputStream in = context.openFileInput(file)) {
					
			InputStreamReader tmp = new InputStreamReader( in );
			BufferedReader reader = new BufferedReader(tmp);
			// Lines are joined without separators; a missing file throws FileNotFoundException,
			// which is logged and leaves the result empty.
			String str = reader.readLine();
			
			while ( str != null ) {
				data.append(str);
				str = reader.readLine();
			}
							
			tmp.close();
		} catch (IOException e) {
			logError("Read : " + e.getMessage());
		}
		
		return data.toString();
	}
	
	public String exportState(Cell[][][] values){
		String data = codec.encode(values);
		Integer valueRecord = CubeRenderer.maxCellValue(values);
		// Returns the saved file's absolute path, or an empty string if writing failed.
		return writeExternalFile(data, dateFileName(valueRecord));
	}
		
	public void writeInternalFile(String data, String file){
		
		try (OutputStreamWriter out = new OutputStreamWriter(
					context.openFileOutput(file, Context.MODE_PRIVATE))) {
			out.write(data);
			out.flush();
			out.close();
		} catch (Exception e) {
			logError("Write : " + e.getMessage());
		}
	}
	
	public void saveToSlot(Cell[][][] values, Integer slot){
		// Slots 100 and above are ignored without any message.
		if (slot < 100){
			saveToInternalFile(values, fileNameFor(slot));
		}
	}
	
	public void saveToInternalFile(Cell[][][] values, String file){
		String data = codec.encode(values);
		writeInternalFile(data, file);
	}

	public String readExternalFile(String externalFile){
		StringBuilder data = new StringBuilder("");
		
		try {
			String dir = Environment.getExternalStorageDirectory().toString();
			File saveDir = new File( dir + "/2048-3D-Infinity");

			// mkdirs runs before each access so a fresh folder exists; it does nothing when the
			// folder is already there.
			saveDir.mkdirs();
			
			File file = new File(saveDir, externalFile);
			
			try (FileInputStream in = new FileInputStream(file)) {
				InputStreamReader tmp = new InputStreamReader( in );
				BufferedReader reader = new BufferedReader(tmp);
				String str = reader.readLine();

				while ( str != null ) {
					data.append(str);
					str = reader.readLine();
				}

				tmp.close();
			}
		} catch (IOException e) {
			logError("Import : " + e.getMessage());
		}
		
		return data.toString();
	}
	
	public String writeExternalFile(String data, String externalFile){ //returns the path of the saved file
		String ret = "";
		try {
			String dir = Environment.getExternalStorageDirectory().toString();
			File saveDir = new File( dir + "/2048-3D-Infinity");

			saveDir.mkdirs();
			
			File file = new File(saveDir, externalFile);
			
			try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file))) {
				out.write(data);
				out.flush();
				out.close();
			}
			
			// Only reached when writing succeeded, so an empty return means failure.
			ret = file.getAbsolutePath();
		} catch (Exception e) {
			logError("Export : " + e.getMessage());
		}
		return ret;
	}
	
	public String getExportName(Cell[][][] values){
		// Same name exportState would use when called on the same day.
		Integer valueRecord = CubeRenderer.maxCellValue(values);
		return dateFileName(valueRecord);
	}
	
	public void loadFromSlot(Cell[][][] values, Integer slot){
		if (slot < 100){
			loadFromInternalFile(values, fileNameFor(slot));
		}
	}
	
	public void loadFromInternalFile(Cell[][][] values, String file){
		String data = readInternalFile(file);
		// The success flag is dropped; a failed decode still overwrites values with zeros.
		codec.decode(data, values);		
	}
	
	public File[] listSaveFiles(){
		String dir = Environment.getExternalStorageDirectory().toString();
		File saveDir = new File( dir + "/2048-3D-Infinity");
		saveDir.mkdirs();
		
		// listFiles returns null if the folder cannot be listed.
		return saveDir.listFiles(new SaveFileFilter(this));
	}
	
	public String serializeSettings(){
		String out = "";
		// Field order here must match the indexes in parseSettings; the defaults give
		// 0;1;2;11;1;90;2;1000;50;0;17;1;0;19000101;0;1; with a trailing separator.
		out += currentSlot.toString() + ";";
		out += scratch.toString() + ";";
		out += plopLevel.toString() + ";";
		out += tingLevel.toString() + ";";
		out += plops.toString() + ";";
		out += swipeLength.toString() + ";";
		out += swipeGap.toString() + ";";
		out += cubeSize.toString() + ";";
		out += tapLength.toString() + ";";
		out += silence.toString() + ";";
		out += vibrateLevel.toString() + ";";
		out += sync.toString() + ";";
		out += flags.toString() + ";";
		out += savedDate.toString() + ";";
		out += unlocked.toString() + ";";
		out += wiggle.toString() + ";";
		
		return out;
	}
	
	public void parseSettings(String data){
		String[] parts = data.split(";");
		// split drops the trailing empty part, so a full record has 16 parts; anything else,
		// including the empty string from a missing file, leaves every field unchanged. A
		// non-numeric part throws NumberFormatException after earlier fields were already
		// assigned.
		if (parts.length == 16){
			currentSlot = Integer.parseInt(parts[0]);
			scratch = Integer.parseInt(parts[1]);
			plopLevel = Integer.parseInt(parts[2]);
			tingLevel = Integer.parseInt(parts[3]);
			plops = Integer.parseInt(parts[4]);
			swipeLength = Integer.parseInt(parts[5]);
			swipeGap = Integer.parseInt(parts[6]);
			cubeSize = Integer.parseInt(parts[7]);
			tapLength = Integer.parseInt(parts[8]);
			silence = Integer.parseInt(parts[9]);
			vibrateLevel = Integer.parseInt(parts[10]);
			sync = Integer.parseInt(parts[11]);
			flags = Integer.parseInt(parts[12]);
			savedDate = Integer.parseInt(parts[13]);
			unlocked = Integer.parseInt(parts[14]);
			wiggle = Integer.parseInt(parts[15]);			
		}
	}

	public boolean loadFromExternalFile(Cell[][][] values, String file){
		String data = readExternalFile(file);
		// Unlike the slot loader, this returns whether the code decoded and passed its copy
		// checks.
		return codec.decode(data, values);
	}
	
	public void saveSettings(){
		String data = serializeSettings();
		String file = fileNameFor(-1);
		writeInternalFile(data, file);
	}

	public boolean deleteExternalFile(String file){
		String dir = Environment.getExternalStorageDirectory().toString();
		File saveDir = new File( dir + "/2048-3D-Infinity");
		saveDir.mkdirs();
		
		File delFile = new File(saveDir, file);
		// delete returns false when the file is missing or cannot be removed.
		return delFile.delete();		
	}

	public void loadSettings(){
		String data = readInternalFile(fileNameFor(-1));
		parseSettings(data);		
	}

	public boolean externalFileExists(String file){
		String dir = Environment.getExternalStorageDirectory().toString();
		File saveDir = new File( dir + "/2048-3D-Infinity");
		saveDir.mkdirs();
		
		File filePath = new File(saveDir, file);
		return filePath.exists();
	}

}
