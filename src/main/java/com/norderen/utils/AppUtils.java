/*
 * Static helpers for files, app assets, JSON, package info and device identity. A read or
 * existence check uses the file system when the path contains Constant.PreloadPath and the assets
 * otherwise; isFileExistCfg picks between the two by mode. The write helpers call createFile
 * first, so parent folders exist before any stream opens. Most methods print the stack trace and
 * return null, 0, "" or false instead of throwing; the exceptions are saveFile and the unchecked
 * errors noted below.
 */
package com.norderen.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.norderen.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ——————————————————————————————————————————————————————————————<br>
 * 类描述:内部帮助类<br>
 */
public class AppUtils {

	/**
	 * Every member is static, so no instance is ever needed.
	 */
	private AppUtils() {
	}

	/**
	 * Only readFile uses this charset; readFileOrAsset and copyManifestFile decode bytes with the
	 * platform default.
	 */
	private static String codeName = "utf-8";

	// 读取非中文文件的数据(使用utf-8)
	public static String readFileOrAsset(Context pContext, String pFilePath) {
		// A path containing Constant.PreloadPath anywhere is opened from disk; any other path is
		// opened relative to the assets root.
		String retStr = null;
		InputStream in = null;

		try {
			if (pFilePath.lastIndexOf(Constant.PreloadPath) != -1) {
				in = new FileInputStream(pFilePath);
			} else {
				in = pContext.getResources().getAssets().open(pFilePath);
			}

			byte[] b = new byte[in.available()];
			in.read(b);
			retStr = new String(b);
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null when the open or the read fails.
		return retStr;
	}

	/** 复制manifest文件内容到目标路径 **/
	public static void copyManifestFile(String pSrcPath, String pTargetPath) {
		File sfile = new File(pSrcPath);
		File tfile = new File(pTargetPath);

		// Creates the target and its parent folders first, so FileWriter below has a place to
		// write.
		if (!tfile.exists()) {
			createFile(pTargetPath);
		}

		try {
			InputStream fosfrom = new FileInputStream(sfile);
			byte[] b = new byte[fosfrom.available()];
			fosfrom.read(b);
			String content = new String(b);

			// The source must be a JSON object with both "initial" and "game" arrays; if either is
			// missing, the array is null and length() throws a NullPointerException, which the
			// IOException catches do not stop.
			JSONObject rootobj = AppUtils.getJsonByStr(content);
			JSONArray gameFileArr = AppUtils.getJsonArrayData("initial",
					rootobj);
			JSONArray hotUpdateArr = AppUtils
					.getJsonArrayData("game", rootobj);

			String initiaStr = "", hotUpdateStr = "";
			// Each entry becomes a quoted path with "./" prepended and a comma after every entry
			// but the last, e.g. ["a.js","b.js"] gives "./a.js",\n"./b.js"\n.
			for (int i = 0; i < gameFileArr.length(); i++) {
				try {
					if (i == gameFileArr.length() - 1) {
						initiaStr += "\"." + "/"
								+ gameFileArr.get(i).toString() + "\"\n";
					} else
						initiaStr += "\"." + "/"
								+ gameFileArr.get(i).toString() + "\",\n";
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			for (int i = 0; i < hotUpdateArr.length(); i++) {
				try {
					if (i == hotUpdateArr.length() - 1)
						hotUpdateStr += "\"." + "/"
								+ hotUpdateArr.get(i).toString() + "\"\n";
					else
						hotUpdateStr += "\"." + "/"
								+ hotUpdateArr.get(i).toString() + "\",\n";
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Built as text, e.g. initial ["a.js"] with an empty game array yields {"initial":
			// ["./a.js"], "game": []} with line breaks.
			String tStr = "{\n" + "\"initial\": \n" + "[\n" + initiaStr + "], "
					+ "\n" + "\"game\":\n" + " [\n" + hotUpdateStr + "]\n"
					+ "}";

			Log.i("qunying  /", "target   :" + pTargetPath);
			Log.i("qunying", "tStr   :" + tStr);

			// Without the append flag, FileWriter replaces any earlier content of the target.
			FileWriter fw = new FileWriter(pTargetPath);// pTargetPath 路径
			fw.write(tStr); // 进行数据保存操作

			fosfrom.close();
			fw.flush();
			fw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 复制单个文件 **/
	public static void copyFile(String pSrcPath, String pTargetPath) {
		File sfile = new File(pSrcPath); // 源文件
		File tfile = new File(pTargetPath); // 目的文件

		// 若目的文件不存在，就创建一个新的文件
		if (!tfile.exists()) {
			createFile(pTargetPath);
		}

		// Both streams close through try-with-resources even when a read or write fails; data
		// moves in 1 KB chunks until read returns -1.
		try (InputStream fosfrom = new FileInputStream(sfile);
			 OutputStream fosto = new FileOutputStream(tfile)) {
			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 将json格式的String转化为Object对象
	public static JSONObject getJsonByStr(String pJsonStr) {
		JSONObject jo = null;
		try {
			// Null when the text is not a JSON object, so callers must check before using the
			// result.
			jo = new JSONObject(pJsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jo;
	}

	// 获取JSONObject中Int的Key值数据
	public static int getJsonIntData(String pKey, JSONObject pObj) {
		// Returns 0 both for a missing or non-numeric key and for a real 0, so the two cases look
		// the same.
		int ret = 0;
		try {
			ret = pObj.getInt(pKey);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	// 获取JSONObject中String的Key值数据
	public static String getJsonStringData(String pKey, JSONObject pObj) {
		String tStr = null;
		try {
			// Null when the key is absent.
			tStr = pObj.getString(pKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tStr;
	}

	// 获取JSONObject中Obj的Key值数据
	public static Object getJsonObjData(String pKey, JSONObject pObj) {
		Object oj = null;
		try {
			oj = pObj.get(pKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return oj;
	}

	// 根据字符串的标识将其写入文件中存储(若该对应的文件不存在)创建
	public static File saveFile(String filetotalName, byte[] fileData)
			throws Exception {
		// A null fileData writes nothing and returns null; write errors, unlike elsewhere here,
		// propagate to the caller.
		File file = null;
		if (fileData != null) {
			createFile(filetotalName);
			file = new File(filetotalName);
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(fileData, 0, fileData.length);
				out.flush();
			}
		}
		return file;
	}

	// 读取文件的数据
	public static String readFile(File file) {

		// The buffer is sized from file.length(), so the content is read in one call into an array
		// of that size.
		byte[] b = new byte[(int) file.length()];
		FileInputStream in = null;

		try {
			in = new FileInputStream(file);
			in.read(b);
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String retStr = null;
		try {
			// Decoded as UTF-8, unlike readFileOrAsset.
			retStr = new String(b, codeName);
			// Prints the whole decoded content to standard output on every call.
			System.out.println(retStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return retStr;
	}

	// 获取JSONArray中数据
	public static JSONArray getJsonArrayData(String pKey, JSONObject pObj) {
		JSONArray tJArr = null;
		try {
			// Null when the key is absent or the value is not an array.
			tJArr = pObj.getJSONArray(pKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tJArr;
	}

	// 获取JSONArray中对应索引的JSONObject数据
	public static JSONObject getJSONObjectInArray(int pIndex, JSONArray pArray) {
		JSONObject thisLevelJson = null;

		try {
			// Null when the index is out of range or the element is not an object.
			thisLevelJson = pArray.getJSONObject(pIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return thisLevelJson;
	}

	// 创建文件夹(若不存在)
	public static void mkdirs(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	// 创建文件(若不存在)
	public static void createFile(String pPath) {
		// Splits at the last '/', e.g. "/data/x/cfg.json" gives the folder "/data/x/" and the name
		// "cfg.json".
		int tmpIndex = pPath.lastIndexOf('/');
		String fileName = pPath.substring(0, tmpIndex + 1);
		String FName = pPath.substring(tmpIndex + 1);
		try {
			File file = new File(fileName);
			File tFile = new File(fileName + "/" + FName);
			if (!tFile.exists()) {
				System.out.println("not exists");
				// 创建父路径
				file.mkdirs();
				// Runs after mkdirs, because createNewFile fails when the parent folder is
				// missing.
				if (tFile.createNewFile()) {
					System.out.println("createNewFile");
				}
			} else {
				System.out.println("get file");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 将数据写入某个路径(若该文件不存在,则将创建该文件) **/
	public static void writerFile(String pStr, String pPath) {
		if (!fileIsExists(pPath)) {
			createFile(pPath);
		}

		// The false flag truncates, so the file ends up holding only pStr.
		try (FileWriter fw = new FileWriter(pPath, false)) {// pPath 路径
			fw.write(pStr); // 进行数据保存操作

			fw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 获取里面的数字信息(ClientCfg)
	public static int getVerNumCfg(String clientstr) {
		// Keeps every digit wherever it occurs, e.g. "v1.2.3" gives "123" and so 123; null, empty
		// or digit-free input gives 0, and more digits than an int holds make parseInt throw
		// NumberFormatException.
		if (clientstr != null && clientstr.length() > 0) {
			String strNeed = "";
			for (int i = 0; i < clientstr.length(); i++) {
				if (clientstr.charAt(i) >= '0' && clientstr.charAt(i) <= '9') {
					strNeed += clientstr.charAt(i);
				}
			}

			strNeed = strNeed.trim();
			if (strNeed.length() > 0) {
				return Integer.parseInt(strNeed);
			}
		}

		return 0;
	}

	/** 判断assets中game目录下的文件是否存在 **/
	public static boolean bAssetsFile(Context pCtn, String pPath) {
		// pPath must contain '/', or substring(0, -1) throws; e.g. "res/a.png" lists the asset
		// folder "game/res" and looks for "a.png".
		int tLst = pPath.lastIndexOf("/");
		String tPath = "game/" + pPath.substring(0, tLst);

		// 若该文件路径存在(并有文件存在)
		AssetManager am = pCtn.getAssets();
		String fileName = pPath.substring(tLst + 1);
		try {
			String[] dirs = am.list(tPath);
			for (int ii = 0; ii < dirs.length; ++ii) {
				// Only the wanted name is trimmed, not the listed entries.
				if (dirs[ii].equals(fileName.trim())) {
					return true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/** 文件是否存在 **/
	public static boolean fileIsExists(String strFile) {
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/** 是否存在该文件 **/
	public static boolean isFileExistCfg(Context pCtn, String pFile, Integer pSt) {
		// pSt is unboxed by the switch, so it must not be null; 0 checks disk (for preload paths)
		// then assets, 1 checks assets only, 2 checks disk only, and any other value gives false.
		boolean bFile = false;
		if (pFile == null || pFile.length() == 0)
			return false;

		switch (pSt) {
		case 0: {
			// 先从OutSide中查找再从Local中查找
			if (pFile.lastIndexOf(Constant.PreloadPath) != -1) {
				bFile = fileIsExists(pFile);
			}
			if (!bFile) {
				bFile = bAssetsFile(pCtn, pFile);
			}
			break;
		}
		// Local
		case 1: {
			bFile = bAssetsFile(pCtn, pFile);
			break;
		}
		// OutSide
		case 2: {
			bFile = fileIsExists(pFile);
			break;
		}
		}

		return bFile;
	}

	/** 删除特定目录下 **/
	public static void deleteDir(String pPath) {
		File fi = new File(pPath);
		deleteDirWihtFile(fi);
	}

	/** 删除特定目录下的所有文件 **/
	public static void deleteDirWihtFile(File dir) {
		// Children go first because File.delete removes a folder only once it is empty.
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;
		for (File file : dir.listFiles()) {
			if (file.isFile()) {
				file.delete(); // 删除所有文件
			} else if (file.isDirectory()) {
				deleteDirWihtFile(file); // 递规的方式删除文件夹
			}
		}
		dir.delete();// 删除目录本身
	}

	/** 获取该APK的版本 **/
	public static int getAPKVersion(Context pCtn) {
		try {
			PackageInfo packageInfo = pCtn.getPackageManager().getPackageInfo(
					pCtn.getPackageName(), 0);
			// versionCode; 0 when the package lookup fails.
			return packageInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** 获取该APK的版本名称 **/
	public static String getAPKVersionName(Context pCtn) {
		try {
			PackageInfo packageInfo = pCtn.getPackageManager().getPackageInfo(
					pCtn.getPackageName(), 0);
			return packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 获取MAC **/
	public static String getMAC(Context pCtn) {
		String macAddress = getMacOld(pCtn);

		// Android returns this fixed value from WifiInfo on newer releases, so the interface list
		// is tried instead; getMacAddr can return the same value when wlan0 is not found.
		if (macAddress.equals("02:00:00:00:00:00"))
			macAddress = getMacAddr();

		return macAddress;
	}

	/** 低版本获取MAC **/
	public static String getMacOld(Context pCtn) {
		String macAddress = null;
		WifiManager wifiManager = null;
		WifiInfo wifiInfo = null;
		if (null != pCtn) {
			wifiManager = (WifiManager) pCtn
					.getSystemService(Context.WIFI_SERVICE);
		}
		if (null != wifiManager) {
			wifiInfo = wifiManager.getConnectionInfo();
		}
		if (null != wifiInfo) {
			macAddress = wifiInfo.getMacAddress();
		}
		// "0" stands for no context, no Wi-Fi service, no connection info or an empty address.
		if (null == macAddress || macAddress.equals("")) {
			macAddress = "0";
		}
		return macAddress;
	}

	/** 最新获取MAC **/
	public static String getMacAddr() {
		try {
			List<NetworkInterface> all = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				// Only the interface named wlan0 is used; the first match decides the result.
				if (!nif.getName().equalsIgnoreCase("wlan0"))
					continue;

				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					return "";
				}

				StringBuilder res1 = new StringBuilder();
				for (byte b : macBytes) {
					// Each byte becomes two uppercase hex digits plus ':', e.g. {0x0A, 0x1B}
					// builds "0A:1B:" and the trailing colon is removed below.
					res1.append(String.format("%02X:", b));
				}

				if (res1.length() > 0) {
					res1.deleteCharAt(res1.length() - 1);
				}
				return res1.toString();
			}
		} catch (Exception ex) {
		}
		// Reached when no wlan0 interface exists or enumeration throws.
		return "02:00:00:00:00:00";
	}

	// 获取IMEI
	public static String getIMEI(Context pCtn) {

		String simImei = null;
		if (pCtn != null) {
			TelephonyManager telephonyManager = null;
			if (null != pCtn) {
				telephonyManager = (TelephonyManager) pCtn
						.getSystemService(Context.TELEPHONY_SERVICE);
			}
			if (null != telephonyManager) {
				simImei = telephonyManager.getDeviceId();
			}
		}
		// "0" stands for no context, no telephony service or no device id.
		if (null == simImei || simImei.equals("")) {
			simImei = "0";
		}
		return simImei;
	}

	// 计算文件的MD5(十六进制字符串)
	public static String getFileMD5(File file) {

		// Null for a path that is not a regular file; the content is hashed in 8 KB chunks.
		if (!file.isFile()) {
			return null;
		}

		MessageDigest digest = null;

		FileInputStream fi = null;

		byte[] buffer = new byte[8192];

		int len;

		try {
			digest = MessageDigest.getInstance("MD5");
			fi = new FileInputStream(file);
			while ((len = fi.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}

			// Signum 1 keeps the value positive. %032x keeps leading zeros, so the string always
			// has 32 characters.
			BigInteger bigInt = new BigInteger(1, digest.digest());

			return String.format("%032x", bigInt);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// fi is still null if getInstance or the open failed; the NullPointerException from
			// close is caught here.
			try {
				fi.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
