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
	/**
	 * serializeSettings writes these fields in a fixed order and parseSettings reads them back by
	 * index. A new field needs the same position in both methods and a new count in place of 16.
	 */
	public Integer gameMode = 0;
	public Integer undoCount = 0;
	
	public Integer boardSize = 1;
	public Integer animationSpeed = 1;
	public Integer effectsVolume = 2;
	public Integer musicVolume = 11;
	public Integer sensitivityMax = 90;
	public Integer sensitivityMin = 50;
	public Integer sensitivityX = 2;
	public Integer sensitivityOffset = 1000;	
	public Integer voiceVolume = 17;
	public Integer version = 1;
	public Integer flags = 0;
	public Integer savedDate = 19000101;
	public Integer unlocked = 0;
	public Integer tutorialShown = 1;
	
	private SaveCodec codec = new SaveCodec();
	
	Context context;
	
	/**
	 * Loads settings at once; if there is no settings file, the defaults below stay.
	 */
	public SaveManager(Context contextObj){
		context = contextObj;
		
		loadSettings();
	}
	
	private String fileNameFor(Integer slot){
		// Slot -1 is the settings file.
		if (slot == -1){
			return "settings.jjj";
		}
		
		// Adding 100 and dropping the first digit pads to two digits, so slot 7 gives
		// "2048-3D-07.jjj". This holds only for slots 0..99.
		Integer slotName = slot + 100;
		 
		return "2048-3D-" + slotName.toString().substring(1) + ".jjj";
	}
	
	private String dateFileName(Integer recpos){
		
		// Uses the same two-digit padding as fileNameFor, after the current date.
		Integer slotName = recpos + 100;
		
		Date date = new Date();
		SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy.MM.dd");
		
		return dateFmt.format(date) + "-" + slotName.toString().substring(1) + ".jjj";
	}
	
	private void logError(String message){
		Log.e("SaveManager", message);
	}
	
	public String getSaveFolderPath(){
		String dir = Environment.getExternalStorageDirectory().toString();
		File saveDir = new File( dir + "/2048-3D-Infinity");
		return saveDir.getPath();
	}
	
	/**
	 * The date is the file's last-modified time; a missing file gives "NEW GAME".
	 */
	public String getSaveDate(Integer slot){
		File file = new File(context.getFilesDir().getAbsolutePath(), fileNameFor(slot));
		if (file.exists()){
			Long ld = file.lastModified();
			Date date = new Date(ld);
			SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy.MM.dd");
			return dateFmt.format(date);
		} else {
			return "NEW GAME";
		}
	}
	
	/**
	 * Joins lines with no separator. A missing or unreadable file gives an empty string, not an
	 * exception.
	 */
	public String readInternalFile(String file){
		String ret = "";
		 
		StringBuilder data = new StringBuilder("");
		
		try (FileInputStream in = context.openFileInput(file)) {
					
			InputStreamReader tmp = new InputStreamReader( in );
			BufferedReader reader = new BufferedReader(tmp);
			String str = "";
			str = reader.readLine();
			
			while ( str != null ) {
				data.append(str);
				str = reader.readLine();
			}
							
			tmp.close();
		} catch (IOException e) {
			logError("Read : " + e.getMessage());
		}
		
		ret = data.toString();
		
		return ret;
	}
	
	/**
	 * Returns the absolute path of the written file, or an empty string if writing failed.
	 */
	public String exportState(Cell[][][] values){
		String data = codec.encode(values);
		Integer valueRecord = CubeRenderer.maxCellValue(values);
		return writeExternalFile(data, dateFileName(valueRecord));
	}
		
	public void writeInternalFile(String data, String file){
		
		try (OutputStreamWriter out = new OutputStreamWriter(
					context.openFileOutput(file, 0))) {
			out.write(data);
			out.flush();
			out.close();
		} catch (Exception e) {
			logError("Write : " + e.getMessage());
		}
	}
	
	public void saveToSlot(Cell[][][] values, Integer slot){
		// Slots 100 and above are ignored.
		if (slot < 100){
			saveToInternalFile(values, fileNameFor(slot));
		}
	}
	
	public void saveToInternalFile(Cell[][][] values, String file){
		String data = codec.encode(values);
		writeInternalFile(data, file);
	}

	public String readExternalFile(String externalFile){
		String ret = "";
		
		StringBuilder data = new StringBuilder("");
		
		try {
			String dir = Environment.getExternalStorageDirectory().toString();
			File saveDir = new File( dir + "/2048-3D-Infinity");

			saveDir.mkdirs();
			
			File file = new File(saveDir, externalFile);
			
			try (FileInputStream in = new FileInputStream(file)) {
				InputStreamReader tmp = new InputStreamReader( in );
				BufferedReader reader = new BufferedReader(tmp);
				String str = "";
				str = reader.readLine();

				while ( str != null ) {
					data.append(str);
					str = reader.readLine();
				}

				tmp.close();
			}
		} catch (IOException e) {
			logError("Import : " + e.getMessage());
		}
		
		ret = data.toString();
		
		return ret;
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
			
			ret = file.getAbsolutePath();
		} catch (Exception e) {
			logError("Export : " + e.getMessage());
		}
		return ret;
	}
	
	public String getExportName(Cell[][][] values){
		Integer valueRecord = CubeRenderer.maxCellValue(values);
		return dateFileName(valueRecord);
	}
	
	/**
	 * Reads the slot into values. A missing file decodes as invalid and sets every phase to 0, and
	 * the result is not returned.
	 */
	public void autoSaveSlot(Cell[][][] values, Integer slot){
		if (slot < 100){
			loadFromInternalFile(values, fileNameFor(slot));
		}
	}
	
	public void loadFromInternalFile(Cell[][][] values, String file){
		String data = readInternalFile(file);
		codec.decode(data, values);		
	}
	
	public File[] listSaveFiles(){
		String dir = Environment.getExternalStorageDirectory().toString();
		File saveDir = new File( dir + "/2048-3D-Infinity");
		saveDir.mkdirs();
		
		// The result can be null if the folder cannot be listed.
		return saveDir.listFiles(new SaveFileFilter(this));
	}
	
	public String serializeSettings(){
		String out = "";
		out += gameMode.toString() + ";";
		out += boardSize.toString() + ";";
		out += effectsVolume.toString() + ";";
		out += musicVolume.toString() + ";";
		out += animationSpeed.toString() + ";";
		out += sensitivityMax.toString() + ";";
		out += sensitivityX.toString() + ";";
		out += sensitivityOffset.toString() + ";";
		out += sensitivityMin.toString() + ";";
		out += undoCount.toString() + ";";
		out += voiceVolume.toString() + ";";
		out += version.toString() + ";";
		out += flags.toString() + ";";
		out += savedDate.toString() + ";";
		out += unlocked.toString() + ";";
		out += tutorialShown.toString() + ";";
		
		return out;
	}
	
	public void parseSettings(String data){
		// split drops the trailing empty field, so serialized output still gives 16 parts. Any
		// other count, such as from an empty file, leaves every field unchanged. A non-number
		// throws after the earlier fields are already set.
		String[] parts = data.split(";");
		if (parts.length == 16){
			gameMode = Integer.parseInt(parts[0]);
			boardSize = Integer.parseInt(parts[1]);
			effectsVolume = Integer.parseInt(parts[2]);
			musicVolume = Integer.parseInt(parts[3]);
			animationSpeed = Integer.parseInt(parts[4]);
			sensitivityMax = Integer.parseInt(parts[5]);
			sensitivityX = Integer.parseInt(parts[6]);
			sensitivityOffset = Integer.parseInt(parts[7]);
			sensitivityMin = Integer.parseInt(parts[8]);
			undoCount = Integer.parseInt(parts[9]);
			voiceVolume = Integer.parseInt(parts[10]);
			version = Integer.parseInt(parts[11]);
			flags = Integer.parseInt(parts[12]);
			savedDate = Integer.parseInt(parts[13]);
			unlocked = Integer.parseInt(parts[14]);
			tutorialShown = Integer.parseInt(parts[15]);			
		}
	}

	/**
	 * Returns false if the file is missing or fails the check; values then hold all zeros.
	 */
	public boolean loadFromExternalFile(Cell[][][] values, String file){
		String data = readExternalFile(file);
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
		// Creates the save folder as a side effect, just as the other external-file methods do.
		saveDir.mkdirs();
		
		File delFile = new File(saveDir, file);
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
