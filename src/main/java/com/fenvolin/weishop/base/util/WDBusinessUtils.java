/*
 * Static helpers for the shop app, grouped by concern: account logout and crash metadata, a GUID
 * kept in memory, preferences and a common-directory file, page navigation through the boostbus
 * service, share-text filtering by regexes from preferences, temp-file creation and cleanup,
 * per-shop goods flags, version comparison, navigation-bar detection, zip extraction and a gray
 * home filter. GUID and LAST_LOAD_GUID are shared state between loadGuid and saveGuid. A
 * preference counter read by getTempFileIndex is shared by both temp-file creators. Most methods
 * catch failures and pass them to dealWithException, which only logs at warn level and returns
 * false, so errors rarely reach callers.
 */
package com.fenvolin.weishop.base.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.android.lib.wdutils.WDDeviceUtils;
import com.fenvolin.android.lib.wdutils.WDFileUtils;
import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.android.lib.wdutils.WDToastUtils;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.mvp.R;
import com.fenvolin.weishop.boostbus.api.IBoostbusService;
import com.fenvolin.weishop.build.WDBuild;
import com.fenvolin.weishop.framework.SharedStorage;
import com.fenvolin.weishop.network.ApiExecManager;
import com.fenvolin.weishop.network.Callback;
import com.fenvolin.weishop.network.api.IAccount;
import com.fenvolin.weishop.network.api.IRequestError;
import com.qualator.boostbus.routecenter.IActivityMsgCallback;
import com.qualator.framework.Framework;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class WDBusinessUtils {

	/**
	 * Root folder name; each get*Dir method joins it with one subfolder, e.g. getCommonDir gives
	 * kd_weishop_ext + separator + common, which callers then prefix with a storage base path.
	 */
	public static final String WD_ROOT_DIR = "kd_weishop_ext";

	private static Logger logger = LoggerFactory.getLogger("WDBusinessUtils");

	/**
	 * Not final, so any caller can reassign these values at runtime.
	 */
	public static String KID_REQUEST = "1.1.0"; //请求数据的kid
	public static String KID_COMMON = "3.0.1"; //共用的kid

	/**
	 * In-memory GUID cache: loadGuid fills it after a storage read and saveGuid overwrites it, so
	 * later loads skip preferences and the file.
	 */
	private static String GUID = "";				//guid
	/**
	 * Last value loadGuid returned; the format check in loadGuid runs only when the returned GUID
	 * differs from this.
	 */
	private static String LAST_LOAD_GUID = "";

	private final static String WD_DIR_TEMP_PIC = "tmpPic";
	private final static String WD_DIR_QRCODE = "QrCode";
	private final static String WD_DIR_COMMON = "common";
	private final static String WD_DIR_IMAGES = "images";
	private final static String WD_DIR_FILTER_TEMP = "filter_temp";
	private final static String WD_DIR_FILTER = "filter";
    private final static String WD_DIR_SPLASH= "splash";

	/**
	 * Bean serialized by convertFilestoStr; that method sets only id, name, url and is_new,
	 * leaving the other fields null, which fastjson's default serialization omits from the output.
	 */
	public static class ImgsChangeToStrModel{
		private String id;
		private String name;
		private String w;
		private String h;
		private String url;
		private String extension;
		private String content;
		private String serial;
		private String is_new;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getW() {
			return w;
		}

		public void setW(String w) {
			this.w = w;
		}

		public String getH() {
			return h;
		}

		public void setH(String h) {
			this.h = h;
		}

		public String getExtension() {
            return extension;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

		public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

		public void setSerial(String serial){
			this.serial=serial;
		}

		public String getSerial(){
			return this.serial;
		}

		public String getUrl(){ return this.url;}

		public void setUrl(String url){this.url = url;}

		public String getIs_new(){return  this.is_new;}

		public void setIs_new(String is_new){this.is_new = is_new;}

    }

	/**
	 * 退出账号
	 */
	public static void showLogoutDialog() {
		// Any exception from the service lookup, the cast or logout itself is only logged, so
		// callers never see a failure.
		try {
			logger.e("start logout.....");
			IAccount account = (IAccount) Framework.service("i_account");
			account.logout();
		} catch (Exception e) {
			dealWithException(e);
		}
	}

	/**
	 * 设置crash统计界面附加的userData数据
	 */
	public static void setCrashUserData() {
		// Each value is added only when non-empty, and Throwable is caught so collecting crash
		// metadata never propagates an error.
		try {
			String shopId = SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT)
					.getString("sp_key_unit_account_shopId", "");
			if(!TextUtils.isEmpty(shopId)){
				WDBuild.putCrashUserData("WDsellerId", shopId);
			}
			String env =WDBuild.getEnv();
			if(!TextUtils.isEmpty(env)){
				WDBuild.putCrashUserData("WDEnv", env);
			}
			String debugPort = WDBuild.getDebugPort();
			// The debug port is recorded only when the environment is not the online environment.
			if(!env.equals(WDBuild.WD_ONLINE_ENV)&&!TextUtils.isEmpty(debugPort)){
				WDBuild.putCrashUserData("WDDebugPort", debugPort);
			}
			String wifiSSID = WDDeviceUtils.getWifiSSID(Framework.appContext());
			if(!TextUtils.isEmpty(wifiSSID)){
				WDBuild.putCrashUserData("WDWifiName", wifiSSID);
			}
		}catch (Throwable throwable){
			dealWithException(throwable);
		}
	}

	/***
	 * 拦截并且报告异常
	 * @param throwable
	 */
	public  static boolean dealWithException( Throwable throwable){
		// Logs at warn level and always returns false; callers in this class ignore the return
		// value.
		logger.w("catch exception",throwable);
		return false;
	}

	/***
	 * 加载GUID
	 * @return guid
	 */
	public static String loadGuid(){

		// Lookup order is memory, then the sp_key_guid preference, then guid.qualator in the
		// common directory; a value found in the file is copied back into preferences so the next
		// cold start finds it there.
		String guid = null;
		try{
			if(!TextUtils.isEmpty(GUID)){	//先从内存里取
				guid = GUID;
			}else{
				guid = WDPreferenceUtils.loadString(Framework.appContext(), "sp_key_guid", "");
				if(TextUtils.isEmpty(guid)){
					guid = WDFileUtils.readStringFromFile(getCommonFilePath() + File.separator + "guid.qualator");
					WDPreferenceUtils.saveString(Framework.appContext(), "sp_key_guid", guid);
				}
				// An empty result leaves the cache empty, so the next call reads storage again.
				GUID = guid;
			}
		}catch(Throwable t){
			t.printStackTrace();
			dealWithException(t);
		}

		// guid is still null only when no value was obtained; an empty string is returned and
		// LAST_LOAD_GUID stays unchanged.
		if(guid == null){
			guid = "";
		}else{
			// The format check runs once per distinct value; when a two-part value has a
			// non-numeric part, the parse exception is logged through dealWithException.
			if(!guid.equals(LAST_LOAD_GUID)){
				guidIsok(guid);
			}
			LAST_LOAD_GUID = guid;

		}
		return guid;

	}

	/**
	 * Writes memory, preferences and the guid file so all three sources read by loadGuid agree.
	 * With a null guid, the memory and preference writes happen, then getBytes throws, the file is
	 * not written, and the exception is logged.
	 */
	public static void saveGuid(String guid){
		try{
			if(!TextUtils.isEmpty(guid)){
				if(!guidIsok(guid)){
					String oldGuid = loadGuid();
					oldGuid.equals(guid);
				}
			}
			GUID = guid;
			WDPreferenceUtils.saveString(Framework.appContext(), "sp_key_guid", guid);
			WDFileUtils.writeFile(getCommonFilePath() + File.separator + "guid.qualator", guid.getBytes());
		}catch(Exception e){
			e.printStackTrace();
			dealWithException(e);
		}
	}

	/***
	 * 判断guid是否正确
	 * @return guid格式是否正确
	 */
	private static boolean guidIsok(String guid){
		// Accepts exactly two underscore-separated parts that both parse as long. "123_456" gives
		// true and "123" or "1_2_3" gives false. "a_456" throws NumberFormatException, which is
		// logged, and gives false. split drops trailing empties, so "123_" is one part and false.
		if(!TextUtils.isEmpty(guid)){
			try{
				String[] guidStrArr = guid.split("_");
				if(guidStrArr != null && guidStrArr.length == 2){
					long guidLong = Long.parseLong(guidStrArr[0]);
					long guidTime = Long.parseLong(guidStrArr[1]);
					return true;
				}
			}catch (Throwable e){
				dealWithException(e);
			}
		}
		return false;
	}

	/**
	 * 获取当前app name 名称
	 * @return
	 */
	public static String getAppName() {
		return Framework.appContext().getString(R.string.app_name);
	}

	/**
	 * 获取当前app 全局icon图标
	 * @return
	 */
	public static int getAppIconId() {
		return com.fenvolin.weishop.R.drawable.ic_kdwd_launcher;
	}

	/***
	 * 将图片文件数组转换为json字符串
	 * @param imgsPath 文件路径数组
	 * @return json字符串
	 */
	public static String convertFilestoStr(List<String> imgsPath){
		// Empty paths are skipped, but the list index still becomes id and name, so ids follow
		// original positions: ["a", "", "b"] yields ids "0" and "2". Returns "" for a null list, a
		// list of only empty paths or a serialization failure.
		String jsonStr = "";
		if(imgsPath != null){
			try{
				List<ImgsChangeToStrModel> imgsChangeToStrModels = new ArrayList<ImgsChangeToStrModel>();
				for(int i=0;i<imgsPath.size();i++){
					String path = imgsPath.get(i);
					if(!TextUtils.isEmpty(path)){
						ImgsChangeToStrModel imgsChangeToStrModel = new ImgsChangeToStrModel();
						imgsChangeToStrModel.setId(Integer.toString(i));
						imgsChangeToStrModel.setName(Integer.toString(i));
						imgsChangeToStrModel.setUrl(path);
						imgsChangeToStrModel.setIs_new(String.valueOf(0));
						imgsChangeToStrModels.add(imgsChangeToStrModel);
					}

				}
				if(!imgsChangeToStrModels.isEmpty()){
					jsonStr = JSON.toJSONString(imgsChangeToStrModels);
				}
			}
			catch (Exception e){
				logger.d("e="+e+":message="+e.getMessage());
			}
		}
		return jsonStr;
	}



	@SuppressWarnings("unchecked")
	public static void disableScrollMode(View view) {
		try {

			// getField finds the public constant OVER_SCROLL_NEVER inherited from View, whatever
			// the view's concrete class is.
			Class clz = view.getClass();

			Field overScrollModeField = clz.getField("OVER_SCROLL_NEVER");
			int mode = (Integer)overScrollModeField.get(view);

			Class<?> absListViewClz = AbsListView.class;

			// The method is taken from AbsListView, so invoking it on a view that is not an
			// AbsListView throws IllegalArgumentException, which is logged and the call does
			// nothing.
			Method overScrollMode = absListViewClz.getMethod("setOverScrollMode", int.class);
			overScrollMode.invoke(view, mode);
		} catch (Exception e) {
			logger.d("e="+e+":message="+e.getMessage());
		}
	}

	/**
	 * 打开页面并附带参数
	 * @param pageUrl 页面url
	 * @param params 附加参数
	 */
	public static boolean openPageWithParam(String pageUrl, Object params){
		// Only Map params are copied into the bundle, and each value is cast to String. A
		// non-String key or value throws ClassCastException, which returns false without opening
		// the page. Empty or null keys are skipped. Non-Map params are ignored and the page opens
		// with an empty bundle.
		if(TextUtils.isEmpty(pageUrl)){
			return false;
		}
		Bundle bundle = new Bundle();
		if(params != null){
			try{
				if(params instanceof Map<?,?>){
					Map<?,?> dataMap = (Map<?,?>)params;
					Set<String> keys = (Set<String>) dataMap.keySet();
					for(String key : keys){
						String value = (String)dataMap.get(key);
						if(!TextUtils.isEmpty(key)){
							bundle.putString(key, value);
						}

					}
				}
			}catch(Exception e) {
				logger.d("e=" + e + ":" + e.getMessage());
				return false;
			}
		}
		((IBoostbusService)Framework.service("boostbus_service")).openPage(Framework.appContext(),pageUrl,bundle);
		return true;
	}

	/**
	 * 关闭所有界面
	 */
	public static void closeAllWeishopAppPage(){
		// Sends an empty intent with a null target; the callback finishes each activity in the
		// list the service passes back.
		Intent intent = new Intent();
		((IBoostbusService)Framework.service("boostbus_service")).sendMessageToPage(intent,null, new IActivityMsgCallback() {
			@Override
			public void onReceiveMessage(List<Activity> list, Intent intent) {
				for (Activity activity : list) {
					activity.finish();
				}
			}
		});
	}

	/**
	 * 获取要过滤的字符串的正则表达式（reg是存放在SharedPreference里）
	 * @return filter_reg数组
	 */
	private static String[] getShareReg() {
		// Reads a JSON object from preferences, e.g. {"filter_reg":["\\d+"," "]} yields two
		// patterns. A missing config, an unparsable string, a missing key or an empty array each
		// yield an empty array.
		String config = WDPreferenceUtils.loadString(Framework.appContext(),
				"sp_key_share_config_str", "");
		if (TextUtils.isEmpty(config)) {
			return new String[0];
		}
		String[] filter_reg = {};
		try {
			JSONObject jsonObject = JSON.parseObject(config);
			if (jsonObject.containsKey("filter_reg")) {
				JSONArray jsonArray = jsonObject.getJSONArray("filter_reg");
				if (jsonArray != null && jsonArray.size() > 0) {
					filter_reg = new String[jsonArray.size()];
					for (int i = 0; i < jsonArray.size(); i++) {
						filter_reg[i] = jsonArray.getString(i);
					}
				}
			}
		} catch (Exception e) {
			logger.d("e=" + e + ":message=" + e.getMessage());
		}
		return filter_reg;
	}
	//分享时候处理过滤字符串
	public static String getShareFilterString(String src){
		// Applies each regex in order to the output of the previous one, removing matches. With
		// src "buy 123 now" and patterns ["\\d+", " "], the steps give "buy  now", then "buynow".
		// An invalid pattern is logged and skipped, and the loop stops once nothing is left.
		if (TextUtils.isEmpty(src)){
			return "";
		}

		String filter_reg[] = getShareReg();
		String filter_str = "";
		// Both branches start from src; with no patterns the text is returned unchanged.
		if(filter_reg.length == 0){
			filter_str = src;
		}
		else {
			filter_str = src;
			for(int i=0;i<filter_reg.length;i++){
				try {
					String reg = filter_reg[i];
					if(!TextUtils.isEmpty(reg)){
						Matcher m = Pattern.compile(reg).matcher(filter_str);
						filter_str = m.replaceAll("");
						if (TextUtils.isEmpty(filter_str)){
							break;
						}
					}
				} catch (Exception e) {
					logger.d("e=" + e + ":message=" + e.getMessage());
				}

			}
		}
		// When filtering removed everything, the all-illegal resource string is returned instead
		// of an empty share text.
		if (TextUtils.isEmpty(filter_str) && (!TextUtils.isEmpty(src))){
			filter_str = Framework.appContext()
					.getString(com.fenvolin.weishop.library.base.R.string.WDSTR_COM_SHEAR_CONTENT_ALL_ILLEAGLE);
		}
		return filter_str;
	}

	/**
	 * 从common目录下的文件读出通用数据
	 * @param key key
	 * @return 文件数据
	 */
	public static String getStrFromCommonFile(String key) {
		String value = "";
		InputStream inputStream = null;
		try {
		    // key is used as a file name inside the common directory; a missing file leaves the
		    // result as "".
		    File commonFile = new File(WDBusinessUtils.getCommonFilePath(), key);
			if (commonFile.exists()) {
				inputStream = new FileInputStream(commonFile);
				value = WDFileUtils.readStringFromIS(inputStream);
			}
		} catch (Exception e) {
			logger.e("get value from common file error", e);
			dealWithException(e);
		} finally {
			// Closed in finally so the stream is released even when the read fails.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					dealWithException(e);
				}
			}
		}
		return value;
	}

	/**
	 * 获取文件保存根目录
	 */
	public static String getCommonFilePath() {
		// Returns the storage root + separator + kd_weishop_ext/common. Returns "" when the root
		// is empty or the lookup throws. The directory is not created here.
		String path = "";
		try {
			String sdcardPath = WDDeviceUtils.getVShopRootDir(Framework.appContext());
			if (!TextUtils.isEmpty(sdcardPath)) {
				path = sdcardPath + File.separator + WDBusinessUtils.getCommonDir();
			}
		} catch (Exception e) {
			dealWithException(e);
		}
		return path;
	}


	/**
	 * 获取当前全局tempfileIndex
	 * @return
	 */
	public static int getTempFileIndex(){
	    // The stored counter starts at 100; each call returns the current value and stores value +
	    // 1. Stored 99999 returns 99999 and stores 100000; the next call sees 100000, resets to
	    // 100, returns 100 and stores 101.
	    int tempFileIndex =  WDPreferenceUtils.loadInt(Framework.appContext(), "sp_key_temp_file_index", 100);
		if(tempFileIndex>= 100000){
			tempFileIndex =100;
		}
		WDPreferenceUtils.saveInt(Framework.appContext(), "sp_key_temp_file_index",tempFileIndex+1);
		return tempFileIndex;
	}
	/**
	 * 创建临时文件
	 */
	public static File createTempFile() {
		return createTempFile(".jpg");
	}

	/**
	 * 根据文件后缀创建临时文件
	 * @param suffix 后缀
	 * @return 入参对应构成的文件
	 */
	public static File createTempFile(String suffix) {
		// An empty or null suffix falls back to ".jpg". The suffix should include its dot, since
		// it is appended directly after "t".
		if (TextUtils.isEmpty(suffix)) {
			suffix = ".jpg";
		}
		File returnFile = null;

		try {

			String sdcardPath = WDDeviceUtils.getVShopRootDir(Framework.appContext());
			if (!TextUtils.isEmpty(sdcardPath)) {
				// The root is an external storage path; the temp folder and .nomedia marker are
				// created on demand before the file name is built.
				sdcardPath += File.separator + WDBusinessUtils.getTempPicDir();

				File dir = new File(sdcardPath);

				if(!dir.exists()){
					dir.mkdirs();
				}

				// 防止扫描sd卡
				File nm_file = new File(dir, ".nomedia");

				if(!nm_file.exists()){
					// If this createNewFile throws, the outer catch logs it and the method returns
					// null.
					nm_file.createNewFile();
				}
				// Name is kdwd_ + millis + counter + "t" + suffix, e.g. millis 5000 and counter
				// 105 give kdwd_5000105t.png.
				String newPath = sdcardPath + File.separator + "kdwd_" + System.currentTimeMillis() + getTempFileIndex()  + "t" + suffix;
				
				returnFile = new File(newPath);
				// Deleting first means an existing file with the same name is replaced by an empty
				// one. A failed createNewFile is logged, but the File object is still returned.
				returnFile.delete();

				if (!returnFile.exists()) {
					try {
						returnFile.createNewFile();
					} catch (IOException e) {
						WDBusinessUtils.dealWithException(e);
					}
				}
			}
		}catch (Exception e) {
			WDBusinessUtils.dealWithException(e);
		} catch (Error e) {
			WDBusinessUtils.dealWithException(e);
			WDToastUtils.show(Framework.appContext(), com.fenvolin.weishop.library.base.R.string.WDSTR_WARN_ARRANGE_MEMORY);
		}

		return returnFile;
	}

	/**
	 * 创建临时文件
	 */
	public static File createTempInnerFile() {
		// Uses the app-private files directory without a .nomedia marker. The name holds only the
		// counter, e.g. kdwd_105t.jpg, so after the counter wraps, names repeat and the delete
		// below empties any older file with that name. Returns null on failure.
		File returnFile = null;

		try {
			String filesDirPath = Framework.appContext().getFilesDir().getAbsolutePath();
			if (!TextUtils.isEmpty(filesDirPath)) {
				filesDirPath += File.separator + WDBusinessUtils.getTempPicDir();

				File dir = new File(filesDirPath);

				if(!dir.exists()){
					dir.mkdirs();
				}

				String newPath = filesDirPath + File.separator + "kdwd_" + getTempFileIndex() + "t.jpg";

				returnFile = new File(newPath);
				returnFile.delete();

				if (!returnFile.exists()) {
					try {
						returnFile.createNewFile();
					} catch (IOException e) {
						WDBusinessUtils.dealWithException(e);
					}
				}
			}
		}catch (Exception e) {
			WDBusinessUtils.dealWithException(e);
		} catch (Error e) {
			e.printStackTrace();
			WDBusinessUtils.dealWithException(e);
			WDToastUtils.show(Framework.appContext(), com.fenvolin.weishop.library.base.R.string.WDSTR_WARN_ARRANGE_MEMORY);
		}

		return returnFile;
	}

	/**
	 * 删除file
	 * @param file 待删除的file
	 */
	public static void deleteFile(File file) {
		// Removes files depth-first, then the directory itself. A missing file returns at once.
		// delete results are ignored, so failures are silent.
		if (!file.exists()) {
			return;
		}

		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File files[] = file.listFiles();
			// A null listing or an empty directory falls through to deleting the directory itself,
			// which only succeeds if it is empty.
			if (files == null || files.length == 0) {
				file.delete();
				return;
			}
			for (File f : files) {
				deleteFile(f);
			}
			file.delete();
		}
	}

	/**
	 * Deletes only the direct files of a directory; subdirectories and their contents stay. A
	 * non-directory argument does nothing.
	 */
	public static void deleteFileSurface(File file) {
		try {
			if (file.isDirectory()) {
				File files[] = file.listFiles();
				if (files != null) {
					for (File f : files) {
						if (f.isFile()) {
							f.delete();
						}
					}
				}
			}
		}catch (Exception e) {
			dealWithException(e);
		}
	}
	/**
	 * 删除temp文件
	 * @param dirName 要删除的目录
	 */
	public static void deleteDir(String dirName) {
		// Runs twice: first under the external storage root + dirName, then under the app files
		// directory + dirName. Each directory is created if absent with mkdir, which needs its
		// parent to exist, then emptied of top-level files.
		File dir = null;
		try {
			// The literal equals Environment.MEDIA_MOUNTED, so the external pass runs only when
			// storage is mounted.
			if ("mounted".equals(Environment.getExternalStorageState())) {
				String sdcardPath = PrivacyProxyCall.Proxy.getExternalStorageDirectory().getAbsolutePath();
				if (!TextUtils.isEmpty(sdcardPath)) {
					String temp_dir_path = sdcardPath + File.separator + dirName;
					dir = new File(temp_dir_path);
					if (!dir.exists()) {
						dir.mkdir();
					}
					deleteFileSurface(dir);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			WDBusinessUtils.dealWithException(e);
		} catch (Error e) {
			e.printStackTrace();
			WDBusinessUtils.dealWithException(e);
			// An Error in the external pass skips the internal pass, while an Exception lets it
			// continue.
			return;
		}

		try {
			String filesDirPath = Framework.appContext().getFilesDir().getAbsolutePath();

			if (!TextUtils.isEmpty(filesDirPath)) {
				String temp_dir_path = filesDirPath + File.separator + dirName;

				dir = new File(temp_dir_path);
				if (!dir.exists()) {
					dir.mkdir();
				}

				deleteFileSurface(dir);
			}

		}catch (Exception e) {
			WDBusinessUtils.dealWithException(e);
		} catch (Error e) {
			e.printStackTrace();
			WDBusinessUtils.dealWithException(e);
		}
	}

	/**
	 * These getters return paths relative to a base directory that callers prepend, e.g. the
	 * storage root or the files directory.
	 */
	public static String getTempPicDir(){
		return WD_ROOT_DIR + File.separator + WD_DIR_TEMP_PIC;
	}

	public static String getQRCodeDir(){
		return WD_ROOT_DIR + File.separator + WD_DIR_QRCODE;
	}

	public static String getCommonDir(){
		return WD_ROOT_DIR + File.separator + WD_DIR_COMMON;
	}

	public static String getImagesDir(){
		return WD_ROOT_DIR + File.separator + WD_DIR_IMAGES;
	}

    public static String getFilterTempDir(){
        return WD_ROOT_DIR + File.separator + WD_DIR_FILTER_TEMP;
    }

    public static String getFilterImgDir(){
        return WD_ROOT_DIR + File.separator + WD_DIR_FILTER;
    }

	public static void saveCrashLog(String crashStr){
		try{
			File logFile = new File(WDBusinessUtils.getCommonFilePath(), "crash.log");
			// A log already over 1,000,000 bytes is deleted first, so a 1,200,000-byte file is
			// dropped before the new text is written. A null crashStr throws on getBytes and is
			// logged.
			if(logFile.exists()&&logFile.length()>1000*1000&&!logFile.delete()){
				logger.d("delete log file error");
			}
			WDFileUtils.writeFile(getCommonFilePath() + File.separator + "crash.log", crashStr.getBytes(),true);
		}catch (Exception e){
			WDBusinessUtils.dealWithException(e);
		}
	}


	/**
	 * toast请求错误信息
	 * @param context
	 * @param error
	 */
	public static void showRequestErrorByToast(Context context,IRequestError error){
		// The server message is shown only for API errors. A null error, a non-API error or an
		// empty message shows the generic network-failure string.
		if(context==null){
			return;
		}
		String errorStr = null;
		if(error!=null&&error.isApiError()){
			errorStr = error.getErrorMsg();
		}
		WDToastUtils.show(context,
				TextUtils.isEmpty(errorStr) ? context.getString(com.fenvolin.weishop.library.base.R.string.WDSTR_ERROR_NET_FAIL) : errorStr);
	}



	/**
	 * 获取当前 店铺 是否有商品
	 * @param shopId
	 * @return
	 * 	true ：有商品
	 * 	false: 无商品
	 */
	public static boolean loadShopHasGoodsStatus(String shopId){
		// Key is the prefix plus shopId, e.g. shopId "42" reads sp_key_unit_shop_has_goods42. An
		// empty shopId or a key never saved yields true.
		if(TextUtils.isEmpty(shopId)){
			return true;
		}
		SharedPreferences sharedPreferences =  SharedStorage.getSharedStorage(SharedStorage.ModuleName.SHOPMANAGEMENT);
		return sharedPreferences.getBoolean("sp_key_unit_shop_has_goods"+shopId, true);
	}

	/**
	 * 保存是否有商品的状态
	 * @param hasGoods
	 */
	public static void saveShopHasGoodsStatus(String shopId,boolean hasGoods){
		if(TextUtils.isEmpty(shopId)){
			return;
		}
		// commit writes synchronously, so a load right after sees the new value.
		SharedPreferences.Editor editor =  SharedStorage.getSharedStorage(SharedStorage.ModuleName.SHOPMANAGEMENT).edit();
		editor.putBoolean("sp_key_unit_shop_has_goods"+shopId,hasGoods);
		editor.commit();
	}

	public static boolean loadAddGoodsHintShow(String shopId){
		// An empty shopId returns true, while a never-saved key defaults to false.
		if(TextUtils.isEmpty(shopId)){
			return true;
		}
		SharedPreferences sharedPreferences =  SharedStorage.getSharedStorage(SharedStorage.ModuleName.SHOPMANAGEMENT);
		return sharedPreferences.getBoolean("sp_key_unit_no_goods_hint"+shopId, false);
	}

	public static void saveAddGoodsHintShow(String shopId,boolean hasGoods){
		if(TextUtils.isEmpty(shopId)){
			return;
		}
		SharedPreferences.Editor editor =  SharedStorage.getSharedStorage(SharedStorage.ModuleName.SHOPMANAGEMENT).edit();
		// The hasGoods argument is stored under the hint key, despite its name.
		editor.putBoolean("sp_key_unit_no_goods_hint"+shopId,hasGoods);
		editor.commit();
	}

	/**
	 * 跳转主页（app入口界面） 清除微店页面任务栈顶所有界面
	 */
	public static void jumpHomePage(){
		// Delegates with no runnable; the overload opens LAHomePage with NEW_TASK and CLEAR_TOP
		// through the boostbus service. NEW_TASK is needed because the page is started from the
		// application context rather than an activity.
		jumpHomePage(null);
	}

	/**
	 * 跳转主页（app入口界面） 清除微店页面任务栈顶所有界面
	 */
	public static void jumpHomePage(Runnable runnable){

		((IBoostbusService)Framework.service("boostbus_service")).openPage(Framework.appContext(),
				"LAHomePage", null,
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, runnable);
	}

	/***
	 * 检查店铺是否有商品，并记录状态
	 * @param callback
	 */
	public static void checkShopHashGoods(Callback.CommonCallback callback) {
		// Requests item.getItemCountInfo version 1.0 with include_fx=1 and stores whether the
		// current account's shop has any goods.
		Map<String, String> params = new HashMap<String, String>();
		params.put("include_fx", "1");
		ApiExecManager.getInstance().asyncThorRequest("wditem", "item.getItemCountInfo", "1.0", params, new Callback.DefaultTypedCommonCallback<String>(callback){
			@Override
			public void onSuccess(String s) {
				// The wrapper's default success handling runs before the flag is stored.
				super.onSuccess(s);
				JSONObject shopGoodsCount = JSON.parseObject(s);
				int offShelf = shopGoodsCount.getIntValue("off_shelf");
				int onShelf = shopGoodsCount.getIntValue("on_shelf");
				int fxTotal = shopGoodsCount.getIntValue("fx_total");
				String shopId = SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT)
						.getString("sp_key_unit_account_shopId", "");
				// Missing counts read as 0 through getIntValue. Only off_shelf, on_shelf and
				// fx_total all being zero marks the shop as having no goods. An empty stored
				// shopId makes the save a no-op.
				if (offShelf == 0 && onShelf == 0 && fxTotal == 0) {
					saveShopHasGoodsStatus(shopId,false);
				}else{
					saveShopHasGoodsStatus(shopId,true);
				}
			}

			@Override
			public void onFail(IRequestError iRequestError) {
				super.onFail(iRequestError);
			}
		});
	}


	/**
	 * 比较版本号的大小
	 * @param version1 第一个版本
	 * @param version2 第二个版本
	 * @return 版本号比较
	 */
	public static boolean versionStrCompare(String version1, String version2) {
		// Returns true only when version1 is strictly greater. It skips equal segments, then
		// compares the first differing pair as integers. If one version runs out, the longer one
		// wins: "1.2.10" vs "1.2.9" gives true, and "1.2" vs "1.2.0" gives false.
		if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) {
			return false;
		}
		String[] v1s = version1.split("\\.");
		String[] v2s = version2.split("\\.");
		int index = 0;
		while (index < v1s.length && index < v2s.length && v1s[index].equals(v2s[index])) {
			index++;
		}
		if (index >= v1s.length || index >= v2s.length) {
			return v1s.length > v2s.length;
		}
		// Segments differing only by text count as equal numbers: "1.02" vs "1.2" compares 2 with
		// 2 and gives false. A non-numeric segment throws NumberFormatException to the caller.
		return (Integer.valueOf(v1s[index])).compareTo(Integer.valueOf(v2s[index])) > 0;
	}


	/*
 * 将时间戳转换为时间
 */
	public static String timeStamp2Date(long millis,String format) {
		if(format == null || format.isEmpty()){
			format = "yyyy-MM-dd";
		}
		// A new SimpleDateFormat is created on every call because that class is not thread-safe.
		// It uses the default locale and time zone. An invalid pattern throws
		// IllegalArgumentException.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(millis));
	}

	/**
	 * 判断应用是否在后台运行
	 * @return
	 */
	public static boolean isAppBackGroud(){
		try{
			Context context = Framework.appContext();
			ActivityManager am = (ActivityManager)Framework.appContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the most recent task is requested; the app counts as foreground only when that
			// task's top activity belongs to this package. Any exception, such as an empty list,
			// yields true.
			List<ActivityManager.RunningTaskInfo> list = PrivacyProxyCall.Proxy.getRunningTasks(am,1);
			ActivityManager.RunningTaskInfo info = list.get(0);
			ComponentName component = info.topActivity;
			if(component.getPackageName().equals(context.getPackageName())){
				return false;
			}
		}catch (Exception e){

		}
		return true;
	}

    public static final int getRealHeight(Context context) {
        int realHeight = 0;
        try{
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Display display = windowManager.getDefaultDisplay();
            // getRealMetrics includes system decorations such as the navigation bar, unlike
            // getMetrics; the result is 0 on failure.
            display.getRealMetrics(displayMetrics);
            realHeight = displayMetrics.heightPixels;
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }

        return realHeight;
    }


    /**
     * 检查设备是否有底部导航栏
     * @param activity
     * @return
     */
    public static boolean checkDeviceHasNavigationBar(Activity activity) {
        if (activity == null) {
            return false;
        }
        boolean hasNavigationBar = false;
        try {
            Resources rs = activity.getResources();
            // First reads the framework boolean config_showNavigationBar; a missing resource id
            // leaves the result false.
            int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                hasNavigationBar = rs.getBoolean(id);
            }
        } catch (Throwable ignored) {
            return false;
        }
        try {
            // The hidden SystemProperties class is reached by reflection. qemu.hw.mainkeys "1"
            // means no bar and "0" means a bar; any other value, or a reflection failure, keeps
            // the resource result.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Throwable ignored) {
        }
        return hasNavigationBar;
    }

    /**
     * 获取底部导航栏高度
     * @param activity
     * @return
     */
    public static int getNavigationBarHeight(Activity activity) {
        int height = 0;
        if (activity == null) {
            return height;
        }
        if (!checkDeviceHasNavigationBar(activity)) {
            return height;
        }
        try {
            Resources resources = activity.getResources();
            // getIdentifier returns 0 when the dimension is missing; getDimensionPixelSize then
            // throws, and the catch returns 0.
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            height = resources.getDimensionPixelSize(resourceId);
            logger.d("getNavigationBarHeight:height-" + height);
        } catch (Throwable e) {
            height = 0;
        }
        return height;
    }


	public static void unzip(String zipFile, String targetDir) {
		int BUFFER = 4096; //这里缓冲区我们使用4KB，
		String strEntry; //保存每个zip的条目名称

		BufferedOutputStream dest = null; //缓冲输出流
		InputStream is = null;
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(zipFile);
			Enumeration entries = zipfile.entries();

			if(null != entries){
				// The canonical target plus a trailing separator, so a sibling such as targetDir2
				// does not pass the prefix check below.
				String targetPath = new File(targetDir).getCanonicalPath() + File.separator;
				while (entries.hasMoreElements()){
					ZipEntry entry = (ZipEntry) entries.nextElement();
					strEntry  = entry.getName();
					File entryFile = new File(targetDir + File.separator + strEntry);
					// 跳过会解压到目标目录之外的条目
					if(!entryFile.getCanonicalPath().startsWith(targetPath)){
						continue;
					}
					// getSize is -1 when unknown, so such entries and zero-length files are not
					// written; only directory entries get created without content.
					if(entry.getSize() > 0){
						// The parent folders of entryFile are created first, so the entry's folder
						// need not appear earlier in the archive.
						entryFile.getParentFile().mkdirs();
						dest = new BufferedOutputStream(new FileOutputStream(entryFile));

						is = zipfile.getInputStream(entry);
						int count;
						byte data[] = new byte[BUFFER];
						// read returns -1 at the end of an entry; each chunk is flushed as
						// written.
						while ((count = is.read(data, 0, BUFFER)) >= 0) {
							dest.write(data, 0, count);
							dest.flush();
						}
						// Streams are closed per entry. The finally block closes the last ones
						// again if an exception stopped the loop, and that exception also skips
						// the remaining entries.
						is.close();
						dest.close();
					}
					if(entry.isDirectory()){
						entryFile.mkdirs();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if (zipfile != null) {
					zipfile.close();
				}

				if (is != null) {
					is.close();
				}

				if (dest != null) {
					dest.close();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	public static boolean isHomeGray(){

		// Gray mode is on only when the config lookup for home/home_gray returns exactly "1".
		return "1".equals(AppConfigAgent.getConfigParamsByDefault(Framework.appContext(), "0", "home",
				"home_gray"));
	}

	/**
	 * view灰色化
	 * @param view
	 */
	public static void performViewGray(View view){
		if(!isHomeGray()){
			return;
		}
		if(view==null){
			return;
		}
		// A zero-saturation color matrix on the layer paint draws the view and its children in
		// grayscale. Nothing here resets the layer type, so the view stays gray until a caller
		// changes it.
		Paint grayPaint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		grayPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		view.setLayerType(View.LAYER_TYPE_HARDWARE, grayPaint);
	}

	public static void sendBadgerToDeskIcon(int noticeSize) {

	}

}
