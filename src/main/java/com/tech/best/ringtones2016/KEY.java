/*
 * KEY gathers app-wide constants and static helpers: it sets the request endpoints, builds request
 * tokens and loads ringtone lists from preferences, assets or cached JSON files. It also copies
 * ringtone audio to storage. Audio sources are picked by path prefix: asset paths, CACHE_KEY paths
 * into the mp3 cache folder, or anything else downloaded through RURL. dirCache picks the external
 * app-data folder when storage is mounted, else the internal cache, and creates it; the txt and
 * mp3 helpers all build on it. JSON text is turned into typed lists by stringToItems with Gson.
 */
package com.tech.best.ringtones2016;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.google.gson.Gson;
import com.tech.best.request.DownService;
import com.tech.best.request.HttpRequest;
import com.tech.best.request.RURL;
import com.tech.best.ringtones2016.fragment.DetailFragment.SET_TYPE;
import com.tech.best.ringtones2016.model.Ringtone;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class KEY {

	public static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	
    public static final SimpleDateFormat inputFormatDate = new SimpleDateFormat("ddMMyyyy");
    private static final String DIR_ANDROID = "Android";
    private static final String DIR_DATA = "data";
    private static final String DIR_FILES = "files";
    private static final String DIR_MP3 = "mp3";
    private static final String DIR_TXT = "txt";
	/**
	 * Names of files kept in the txt cache folder through readFileCache and writeFileCache;
	 * CACHE_FILE is the one dataOffline reads.
	 */
	public static final String CACHE_MP3 = "data_cache.txt";
	public static final String CACHE_FILE = "data_cache.json";
	/**
	 * A Ringtone path starting with this prefix names a file in the mp3 cache folder; writeMp3file
	 * strips it before resolving the file.
	 */
	public static final String CACHE_KEY = "cache:";
	public static final String DATA_FILE = "infodata.json";
	/**
	 * Marks a path as an app asset; writeMp3file removes it to get the name passed to
	 * AssetManager.open.
	 */
	public static final String rootAssets = "file:///android_asset/";
	
	public static final int ListRingtoneFrag = 0;
	public static final int SearchFrag = 1;
	public static final int SettingFrag = 2;

	public static final String keyCurrent = "keyCurrentIndexFrag";
	public static final String keySearch = "keySeachIndexFrag";
	public static final String keyNotGetBroadCast= "keyNotGetBroadCast";
	public static final String keyFrag2Search= "keyRingFrag2SearchActivity";
	public static final String keyListSearch= "ListRingtoneSearchListener";
	public static final String keyOpenRingtone= "keyOpenRingtone";
	
	public final static int REQUEST_CODE_CHOOSE_CONTACT = 5; 

	public static class Action {
		public static final String UpdateListView = "UpdateListView";
	}
	public static class Status {
		public static final String pause = "pause";
		public static final String stop = "stop";
		public static final String playing = "playing";
        public static final String click = "click";
        public static final String noClick = "noClick";
        public static final String online = "Online";
        public static final String offline = "Offline";

	}

	// Logging is disabled in this build.
	public static void LOG(String tag, String message, Throwable tr) {
	}
	

	/**
	 * A null array logs with default tag and message, a single string becomes the message under
	 * the tag "LOG ", and with two or more strings the first is the tag and the second the
	 * message.
	 */
	public static void LOG(Throwable tr, String... s) {
		if (s == null) {
			LOG("LOG ", "error: ", tr);
		} else if (s.length == 1) {
			LOG("LOG ", s[0], tr);
		} else {
			LOG(s[0], s[1], tr);
		}
	}
	public static void LOG(String... s) {
		LOG(null, s);
	}
	/**
	 * Each object is turned into text with String.valueOf, so null elements become "null" before
	 * forwarding to the string overload.
	 */
	public static void LOG(Object... s) {
		List<String> list = new ArrayList<String>();
		for (Object object : s) {
			list.add(String.valueOf(object));
		}
		LOG(list.toArray(new String[list.size()]));
	}
	/**
	 * The stream, if given, is only drained of one line and closed. The endpoint and pattern
	 * assignments below run on every call, even with a null stream.
	 */
	public static void initPrivateKey(InputStream is){
		if(is != null){
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			try {
				// The first line is read but its content is not used.
				reader.readLine();
			} catch (IOException e) {
				KEY.LOG(e, "Exception");
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					KEY.LOG(e, "Exception");
				}
			}
			
		}
		
		//default	

		String RINGTONE_URL = "http://api.example/android/rest/";
		RURL.DEFAULT_DOMAIN = RINGTONE_URL;
		RURL.DEFAULT_STORAGE = "http://files.example/storage/";
		String appid = "YOUR_APP_ID";
		// Seven %s slots are filled in order by the caller's format call; keywordPattern takes
		// three and notifyPattern five.
		RURL.pattern = "%s?q=%s&lang=%s&offset=%s&limit=%s&mobileid=%s&token=%s&appid="+appid;
		RURL.keywordPattern = "statistic?lang=%s&type=keyword&mobileid=%s&token=%s&appid="+appid;
		RURL.notifyPattern = "notifies?lang=%s&os=android&from=%s&to=%s&mobileid=%s&token=%s&appid="+appid;
		DownService.urlCountry = "http://ipinfo.io/json";
		String urlServerInfo = "https://config.example/data.json";
		DownService.urlServerInfo = urlServerInfo;
		
	}
	
	/**
	 * Trace with GMT day 5, 09:07 and random key 12345: "050907" parses to 50907, plus 112233
	 * gives 163140; 12345 % 9 is 6, so the token is "163140123456".
	 */
	public static String getToken(InputStream is){
		if(is != null){
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			try {
				// The first line is read but its content is not used.
				reader.readLine();
			} catch (IOException e) {
				KEY.LOG(e, "Exception");
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					KEY.LOG(e, "Exception");
				}
			}
		}
		// Token: (GMT day, hour and minute as ddhhmm) + 112233, then a random key and the key modulo 9.
		int randomKey = randInt(10000, 99999);
		int checkDigit = randomKey % 9;

		Calendar calendar = KEY.getGreenwichMeanTime();
		int date = calendar.get(Calendar.DAY_OF_MONTH);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int mins = calendar.get(Calendar.MINUTE);

		String dateVal = getDValue(date, 2);
		String hoursVal = getDValue(hours, 2);
		String minsVal = getDValue(mins, 2);
		
		String num = dateVal + hoursVal + minsVal;
		int first = Integer.parseInt(String.valueOf(num));
		int token = 112233 + first;

		return token + String.valueOf(randomKey) + checkDigit;
	}
	
	/**
	 * Adds at most one leading zero, so with count 2 the values 0 to 9 become "00" to "09"; longer
	 * values pass unchanged.
	 */
	private static String getDValue(int date, int count) {
		String dateVal = date + "";
		if (dateVal.length() < count) {
			dateVal = "0" + dateVal;
		}

		return dateVal;
	}

	/**
	 * Both bounds are inclusive: nextInt(max - min + 1) yields 0..max-min, shifted by min; for
	 * 10000..99999 the key always has five digits.
	 */
	private static int randInt(int min, int max) {
		Random rand = new Random();
		int randomNum = rand.nextInt((max - min) + 1) + min;
		return randomNum;
	}
	
	/**
	 * Returns a calendar whose fields show the current GMT time.
	 * 
	 * @return Calendar
	 */
	private static Calendar getGreenwichMeanTime() {
		Calendar greenwichCal = null;
		Calendar localCal = GregorianCalendar.getInstance();
		localCal.setLenient(false);
		int gmtoffset = localCal.get(GregorianCalendar.DST_OFFSET)
				+ localCal.get(GregorianCalendar.ZONE_OFFSET);
		
		greenwichCal = localCal;
		greenwichCal.setTimeInMillis(System.currentTimeMillis() - gmtoffset);		
		return greenwichCal;
	}
	
	public static List<Ringtone> dataOffline(Context context) {
		return dataOffline(context, false);
    }
    /**
     * With isCache, data comes only when preference "setting_mp3s" is "done" or "loading",
     * otherwise the result is an empty list. In both branches the text is stored in preferences
     * once read, so later calls skip the file or asset.
     */
    public static List<Ringtone> dataOffline(Context context, boolean isCache) {
		String strData = "";
		MyPreferences preferences = MyPreferences.getSharedPreferences(context);
		if(isCache){
			String STATUS_MP3_DONE = preferences.getString("setting_mp3s", "none");
			if(STATUS_MP3_DONE.equals("done")|| STATUS_MP3_DONE.equals("loading")){
				strData = preferences.getString("RINGTONE_CACHE_DATA");
				// readFileCache gives "" for a missing file, so an empty value is stored and the
				// file is tried again on the next call.
				if(strData.length() == 0){
					try {
						strData = KEY.readFileCache(context, KEY.CACHE_FILE);
						preferences.putValue("RINGTONE_CACHE_DATA",strData);
					} catch (IOException e) {
						KEY.LOG(e,"IOException");
					}
				}
			}
		}else{
			strData = preferences.getString("RINGTONE_DATA");
			if(strData.length() == 0){
				try {
					InputStream is = context.getAssets().open(DATA_FILE);
					strData = getString(is);
					preferences.putValue("RINGTONE_DATA",strData);
				} catch (IOException e) {
					KEY.LOG(e,"IOException");
				}
			}
		}
		// A null key means the whole text must itself be a JSON array of Ringtone.
		return stringToItems(strData, null, Ringtone.getListType());
	}

	/**
	 * Every line, including the last, ends with "\n". An IOException midway returns what was read
	 * so far, and the stream is always closed.
	 */
	public static String getString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		try {
			String text = reader.readLine();
			while (text != null) {
				sb.append(text + "\n");
				text = reader.readLine();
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
	/**
	 * The name is the set-type prefix plus a tail of the path, prefixed "tp_", spaces turned to
	 * underscores and lowercased. For an online path "a/b/xyz12345", the part after the first "/"
	 * is "b/xyz12345", its last six characters "z12345", and ".mp3" is appended.
	 */
	private static String buildName(Ringtone info, SET_TYPE setType) {
		String fileName = "";
		if (setType == SET_TYPE.CONTACT) {
			fileName = SET_TYPE.CONTACT.name();
		} else {
			fileName = setType.getFolder();
		}
		// Offline ringtones keep their asset file name after the audio folder prefix is stripped.
		if (!info.isOnline()){
			fileName += info.getPath().replace("file:///android_asset/audio/","");
		} else {
			String url = info.getPath();
			if(url.indexOf("/") >= 0){
				url = url.substring(url.indexOf("/")+1);
			}
			if(url.length() > 6){
				url = url.substring(url.length() - 6);
			}
			
			if(url.indexOf(".mp3")<0){
				url += ".mp3";
			}
			fileName += url;
		}
		return "tp_" + fileName.replace(" ", "_").toLowerCase();
	}
	
	public static File copyRing(Context context, Ringtone info, SET_TYPE setType) {
		File root=null;
		
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			root = new File(
					Environment.getExternalStorageDirectory(), setType.getFolder());
		} else {
			root = context.getCacheDir();
		}
			

		if (!root.exists()) {
			root.mkdirs();
		}
		String fileName = KEY.buildName(info, setType);
		File file = new File(root, fileName);
		// The stale copy is removed because writeMp3file returns an existing file untouched, so
		// without this the old audio would be kept.
		if(file != null && file.exists()){
			file.delete();
		}
		file = writeMp3file(context, info, root, fileName);
		return file;
		
	}
	/**
	 * The URL is wrapped in a Ringtone only so writeMp3file can choose its source from the path;
	 * nothing is written if the target name already exists in the mp3 cache.
	 */
	public static void writeMp3ToCache(Context context, String urlDown, String fileName){
		Ringtone ringtone = new Ringtone();
		ringtone.setPath(urlDown);
		File mp3Cache = dirCache(context, KEY.DIR_MP3);
		KEY.writeMp3file(context, ringtone, mp3Cache, fileName);
	}
	public static File writeMp3file(Context context, Ringtone info, File root, String fileName) {
		
		File writeRing = null;
		InputStream inputStream = null;
		OutputStream output = null;
		try {
			
			String url = info.getPath();
			File file = new File(root, fileName);
			// An existing file is returned as is, with no check of its content.
			if (!file.exists()) {
				file.createNewFile();
				
				// The asset prefix may occur anywhere in the path, while CACHE_KEY must be at the
				// start.
				if (url.indexOf(KEY.rootAssets) >= 0) {
					url = url.replace(KEY.rootAssets, "");
					AssetManager assetManager = context.getAssets();
					inputStream = assetManager.open(url);
				} else if(url.indexOf(KEY.CACHE_KEY) == 0){
					url = url.replace(KEY.CACHE_KEY, "");
					File fileRead = KEY.fileMp3(context, url);
					inputStream = new FileInputStream(fileRead);
				}else {
					String urlDown = RURL.getInstance().download().with(url).url();
					inputStream = HttpRequest.sendGetInputStream(urlDown);
				}
				
				if (inputStream != null) {
					output = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int length = 0;
					// read returns -1 at end of stream, which ends the copy; the 1 KB buffer
					// bounds memory per step.
					while ((length = inputStream.read(buffer)) > 0) {
						output.write(buffer, 0, length);
					}
					output.flush();
					output.close();
					inputStream.close();
					writeRing = new File(root, fileName);
				}

			}else{
				writeRing = file;
			}

		} catch (Exception e) {
			KEY.LOG(e, KEY.class.getName() , "Error: " + e.getMessage());
			writeRing = null;
			// An empty or partial file would be taken as written by the next call.
			new File(root, fileName).delete();
		} finally {
			try {
				if (output != null) output.close();
				if (inputStream != null) inputStream.close();
			} catch (IOException e) {
				KEY.LOG(e, KEY.class.getName(), "Error: " + e.getMessage());
			}
		}
		
		return writeRing;
	}
	
	/**
	 * Each part is appended as a subfolder and created if missing, so the returned path exists
	 * when mkdirs succeeds; a null root returns null.
	 */
	public static File buildPath(File root, String... pathBuild){
		File filePath = root;
		for(String build : pathBuild){
			if(filePath == null){
				filePath = null;
				break;
			}
			filePath = new File(filePath, build);
			if(!filePath.exists()){
				filePath.mkdirs();
			}
		}
		return filePath;
	}
	public static File fileMp3(Context context, String fileName){
		File root = dirCache(context, KEY.DIR_MP3);
		return new File(root, fileName);
	}
	/**
	 * External storage gives Android/data/<package of MainActivity>/files/<dir>; otherwise the
	 * internal cache dir holds files/<dir>. Both folders are created by buildPath.
	 */
	public static File dirCache(Context context, String dir) {
		File root = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String packageName = MainActivity.class.getPackage().getName();
			root = KEY.buildPath(Environment.getExternalStorageDirectory(), KEY.DIR_ANDROID, KEY.DIR_DATA, packageName, KEY.DIR_FILES, dir);
		} else {
			root = KEY.buildPath(context.getCacheDir(), KEY.DIR_FILES, dir);
		}
		return root;
	}
	public static boolean isExistsFileCache(Context context, String pathFileName){
		File txtCache = KEY.dirCache(context, KEY.DIR_TXT);
        File fileRead = new File(txtCache, pathFileName);
        return fileRead.exists();
    }
    /**
     * Returns true whenever the file existed, without checking the result of delete.
     */
    public static boolean removeFileCache(Context context, String pathFileName) {
    	File txtCache = KEY.dirCache(context, KEY.DIR_TXT);
		File file = new File(txtCache, pathFileName);
		if(file.exists()){
			file.delete();
			return true;
		}
		return false;
    }
	/**
	 * Content read from an existing file carries a trailing newline from getString.
	 */
	public static String readFileCache(Context context, String pathFileName) throws IOException{
		File txtCache = KEY.dirCache(context, KEY.DIR_TXT);
        File fileRead = new File(txtCache, pathFileName);
        if(!fileRead.exists()){
        	return "";
        }
        InputStream inputStream = new FileInputStream(fileRead);
        return KEY.getString(inputStream);
    }
    public static boolean writeFileCache(Context context, String pathFileName, String strData) {
		FileOutputStream fOut = null; 
		BufferedWriter bw = null;

		try{
			File txtCache = KEY.dirCache(context, KEY.DIR_TXT);
			File file = new File(txtCache, pathFileName);
			
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					KEY.LOG(e, KEY.class.getName() , "WriteFileCache Error: " + e.getMessage());
					return false;
				}
			} else {
				// An existing file is deleted and recreated so the write starts from an empty
				// file.
				File dir = file.getParentFile();
				file.delete();
				file = new File(dir, pathFileName);
				file.createNewFile();
			}
			fOut = new FileOutputStream(file); 
	        bw = new BufferedWriter(new OutputStreamWriter(fOut)); 
	        bw.write(strData); 
	        // A newline is appended after the data, so a later readFileCache returns the text plus
	        // line endings.
	        bw.newLine();	        
		} catch(Exception e) {
			KEY.LOG(e, KEY.class.getName() , "WriteFileCache Error: " + e.getMessage());	        
	        return false;
		} finally {
			try {		      
		        // Closing the BufferedWriter also closes fOut beneath it; a failure here is only
		        // logged and the method still returns true.
		        if (bw != null) {
		          bw.close();
		        }
		        if (fOut != null) {
		          fOut.close();
		        }
		 
		    } catch(IOException e) {	        
		    	KEY.LOG(e, KEY.class.getName() , "WriteFileCache Close Error: " + e.getMessage());
		    }
		}
		return true;
	}
	
	/**
	 * Null or empty data gives an empty list. A non-empty json names an array inside a JSON
	 * object, which is pulled out before Gson maps it to type. Any parse error is logged and
	 * leaves the empty list.
	 */
	public static <T> List<T> stringToItems(String data, String json, Type type){
		List<T> list = new ArrayList<T>();
		if(data == null || data.isEmpty()){
			return list;
		}
		try {
			String infoRingtones = data;
			if(json != null && !json.isEmpty()){
				JSONObject object = new JSONObject(data);
				
				JSONArray dataList = object.getJSONArray(json);
				infoRingtones = dataList.toString();
			}
			Gson gson = new Gson();
			list = gson.fromJson(infoRingtones, type);
		} catch (Exception e) {
			KEY.LOG(e, KEY.class.getName() , "Exception");
		}
		return list;
	}
	
	}
