/*
 * Shared static toolkit for the desktop-style UI: it holds layout limits, texture and font key
 * strings, colours, z-order levels and storage paths, plus helper routines built on them. The
 * helpers fall into groups: string trimming and extension parsing, file-icon lookup through a
 * fixed extension-to-texture map, byte-size formatting, external-storage and cache path building,
 * stream and file I/O, bitmap resizing, and menu placement against the desktop bounds. Menu
 * placement and message display go through the WindowsManager and GLControl singletons. Icon and
 * version lookups use the Application singleton. The class keeps a few mutable statics (a copy
 * buffer, context-menu options, the icon map) that every caller shares.
 */
package com.torratia.windows;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.torratia.awm.R;
import com.torratia.windows.graphics.GraphicsCollection;
import com.torratia.windows.graphics.WDesktop;
import com.torratia.windows.graphics.WMenu;
import com.torratia.windows.graphics.WMessageBox;
import com.torratia.windows.graphics.WWindowItem;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.Listeners;
import com.torratia.windows.gui.Texture;
import com.torratia.windows.model.WindowsManager;
import com.torratia.windows.physical.FileItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class C {
	public static final int DESKTOP_CELL_SIZE = 96;
	/**
	 * Derived from the cell size, so changing DESKTOP_CELL_SIZE rescales list icons too: 96 / 3 =
	 * 32 pixels.
	 */
	public static final int PROGRAM_LIST_ICON_SIZE = DESKTOP_CELL_SIZE / 3;
	public static final int MAX_PROGRAM_NAME_CHARS = 20;
	public static final int WINDOWS_IMAGE_MAX_SIZE = 256;
	public static final int MAX_RECENT_DOC_CHARS = 25;
	public static final int MAX_WINDOWS_TAB_CHARS = 12;
	
	public static final String SHORTCUT_EXTENSION = "lnk";
	public static final String DATABASE_NAME = "tags.db";
	public static final int DATABASE_VERSION = 1;
	/**
	 * Pairs one tag with the paths carrying it; the constructor stores the given list itself, so
	 * later changes to that list show through pathes.
	 */
	public static class TagInfo {
		public TagInfo(List<String> p, String t) {
			pathes = p;
			tag = t;
		}
		public List<String> pathes;
		public String tag;
	}
	
	public static final int WALLPAPER_PREVIEW_WIDTH = 128;
	
	public static final String TEXTURE_WINDOWS = "TEXTURE_WINDOWS";
	public static final String TEXTURE_ICON_DIR = "TEXTURE_ICON_DIR";
	public static final String TEXTURE_ICON_FILE = "TEXTURE_ICON_FILE";
	public static final String TEXTURE_ICON_PC = "TEXTURE_ICON_PC";
	public static final String TEXTURE_ICON_NETWORK = "TEXTURE_ICON_NETWORK";
	public static final String TEXTURE_MENU_BAR = "TEXTURE_MENU_BAR";
	public static final String TEXTURE_MENU_BACK = "TEXTURE_MENU_BACK";
	public static final String TEXTURE_START_PANEL = "TEXTURE_START_PANEL";
	public static final String TEXTURE_START_MENU_BACK = "TEXTURE_START_MENU_BACK";
	public static final String TEXTURE_APPS = "TEXTURE_APPS";
	public static final String TEXTURE_DOCS = "TEXTURE_DOCS";
	public static final String TEXTURE_SETTINGS = "TEXTURE_SETTINGS";
	public static final String TEXTURE_SERVICES = "TEXTURE_SERVICES";
	public static final String TEXTURE_BTN = "TEXTURE_BTN";
	public static final String TEXTURE_BTN_MORE = "TEXTURE_BTN_MORE";
	public static final String TEXTURE_BACKGROUND = "TEXTURE_BACKGROUND";
	public static final String TEXTURE_BOTTOM_BAR = "TEXTURE_BOTTOM_BAR";
	public static final String TEXTURE_TITLE_BAR = "TEXTURE_TITLE_BAR";
	public static final String TEXTURE_CLOUD = "TEXTURE_CLOUD";
	public static final String TEXTURE_SCROLL = "TEXTURE_SCROLL";
	public static final String TEXTURE_SELECTION_RECTANGLE = "TEXTURE_SELECTION_RECTANGLE";
	public static final String TEXTURE_HIGHLIGHTED_ITEM = "TEXTURE_HIGHLIGHTED_ITEM";
	public static final String TEXTURE_MORE = "TEXTURE_MORE";
	public static final String TEXTURE_ARROW_LEFT = "TEXTURE_ARROW_LEFT";
	public static final String TEXTURE_ARROW_LEFT2 = "TEXTURE_ARROW_LEFT2";
	public static final String TEXTURE_ARROW_RIGHT = "TEXTURE_ARROW_RIGHT";
	public static final String TEXTURE_ARROW_RIGHT2 = "TEXTURE_ARROW_RIGHT2";
	public static final String TEXTURE_PNG = "TEXTURE_PNG";
	public static final String TEXTURE_JPG = "TEXTURE_JPG";
	public static final String TEXTURE_BMP = "TEXTURE_BMP";
	public static final String TEXTURE_PSD = "TEXTURE_PSD";
	public static final String TEXTURE_TXT = "TEXTURE_TXT";
	public static final String TEXTURE_HTM = "TEXTURE_HTM";
	public static final String TEXTURE_HTML = "TEXTURE_HTML";
	public static final String TEXTURE_CSS = "TEXTURE_CSS";
	public static final String TEXTURE_PHP = "TEXTURE_PHP";
	public static final String TEXTURE_JS = "TEXTURE_JS";
	public static final String TEXTURE_XML = "TEXTURE_XML";
	public static final String TEXTURE_MP3 = "TEXTURE_MP3";
	public static final String TEXTURE_AVI = "TEXTURE_AVI";
	public static final String TEXTURE_MP4 = "TEXTURE_MP4";
	public static final String TEXTURE_MPEG = "TEXTURE_MPEG";
	public static final String TEXTURE_MPG = "TEXTURE_MPG";
	public static final String TEXTURE_MKV = "TEXTURE_MKV";
	public static final String TEXTURE_FLV = "TEXTURE_FLV";
	public static final String TEXTURE_WMV = "TEXTURE_WMV";
	public static final String TEXTURE_MOV = "TEXTURE_MOV";
	public static final String TEXTURE_TGA = "TEXTURE_TGA";
	public static final String TEXTURE_TIFF = "TEXTURE_TIFF";
	public static final String TEXTURE_GIF = "TEXTURE_GIF";
	public static final String TEXTURE_GZ = "TEXTURE_GZ";
	public static final String TEXTURE_TAR = "TEXTURE_TAR";
	public static final String TEXTURE_7Z = "TEXTURE_7Z";
	public static final String TEXTURE_RAR = "TEXTURE_RAR";
	public static final String TEXTURE_ZIP = "TEXTURE_ZIP";
	public static final String TEXTURE_PPT = "TEXTURE_PPT";
	public static final String TEXTURE_ODP = "TEXTURE_ODP";
	public static final String TEXTURE_ODT = "TEXTURE_ODT";
	public static final String TEXTURE_DOC = "TEXTURE_DOC";
	public static final String TEXTURE_RTF = "TEXTURE_RTF";
	public static final String TEXTURE_DOT = "TEXTURE_DOT";
	public static final String TEXTURE_ODS = "TEXTURE_ODS";
	public static final String TEXTURE_XLS = "TEXTURE_XLS";
	public static final String TEXTURE_PDF = "TEXTURE_PDF";
	public static final String TEXTURE_DJVU = "TEXTURE_DJVU";
	public static final String TEXTURE_EPUB = "TEXTURE_EPUB";
	public static final String TEXTURE_FB2 = "TEXTURE_FB2";
	public static final String TEXTURE_SH = "TEXTURE_SH";
	public static final String TEXTURE_APK = "TEXTURE_APK";
	public static final String TEXTURE_HELP = "TEXTURE_HELP";
	public static final String TEXTURE_ADD = "TEXTURE_ADD";
	public static final String TEXTURE_MINE = "TEXTURE_MINE";
	public static final String TEXTURE_MINE1 = "TEXTURE_MINE1";
	public static final String TEXTURE_MINE2 = "TEXTURE_MINE2";
	public static final String TEXTURE_TRASHBOX = "TEXTURE_TRASHBOX";
	public static final String TEXTURE_MINE_EMPTY = "TEXTURE_MINE_EMPTY";
	public static final String TEXTURE_MINE_CELL = "TEXTURE_MINE_CELL";
	public static final String TEXTURE_MINE_CELL_MARKED = "TEXTURE_MINE_CELL_MARKED";
	public static final String TEXTURE_MINE_BUTTON = "TEXTURE_MINE_BUTTON";
	public static final String TEXTURE_MINE_BUTTON_PUSHED = "TEXTURE_MINE_BUTTON_PUSHED";
	public static final String TEXTURE_MINE_BUTTON_LOST = "TEXTURE_MINE_BUTTON_LOST";
	public static final String TEXTURE_MINE_ICON = "TEXTURE_MINE_ICON";
	public static final String TEXTURE_PROGRESS_CELL = "TEXTURE_PROGRESS_CELL";
	public static final String TEXTURE_PROGRESS_CELL2 = "TEXTURE_PROGRESS_CELL2";
	public static final String TEXTURE_BTN_CLOSE_IDLE = "TEXTURE_BTN_CLOSE_IDLE";
	public static final String TEXTURE_BTN_CLOSE_PUSHED = "TEXTURE_BTN_CLOSE_PUSHED";
	public static final String TEXTURE_BTN_MAXIMIZE1 = "TEXTURE_BTN_MAXIMIZE1";
	public static final String TEXTURE_BTN_MAXIMIZE2 = "TEXTURE_BTN_MAXIMIZE2";
	public static final String TEXTURE_BTN_MINIMIZE1 = "TEXTURE_BTN_MINIMIZE1";
	public static final String TEXTURE_BTN_MINIMIZE2 = "TEXTURE_BTN_MINIMIZE2";
	public static final String TEXTURE_DRAG = "TEXTURE_DRAG";
	public static final String TEXTURE_FILES_BACK = "TEXTURE_FILES_BACK";
	public static final String TEXTURE_CTRL1 = "TEXTURE_CTRL1";
	public static final String TEXTURE_CTRL2 =  "TEXTURE_CTRL2";
	public static final String TEXTURE_INFO_BACK = "TEXTURE_INFO_BACK";
	public static final String TEXTURE_CHECK = "TEXTURE_CHECK";
	
	public static final String TEXTURE_TEXT_KEYBOARD = "TEXTURE_TEXT_KEYBOARD";
	public static final String TEXTURE_TEXT_CLEAR = "TEXTURE_TEXT_CLEAR";
	public static final String TEXTURE_TEXT_SAVE = "TEXTURE_TEXT_SAVE";
	public static final String TEXTURE_TEXT_CURSOR = "TEXTURE_TEXT_CURSOR";
	public static final String TEXTURE_SHOW_HIDE1 = "TEXTURE_SHOW_HIDE1";
	public static final String TEXTURE_SHOW_HIDE2 = "TEXTURE_SHOW_HIDE2";
	public static final String TEXTURE_START1 = "TEXTURE_START1";
	public static final String TEXTURE_START2 = "TEXTURE_START2";
	public static final String TEXTURE_CHK_SCROLL2 = "TEXTURE_CHK_SCROLL2";
	public static final String TEXTURE_CHK_SEL2 = "TEXTURE_CHK_SEL2";
	
	public static final String TEXTURE_CHK_SCROLL1 = "TEXTURE_CHK_SCROLL1";
	public static final String TEXTURE_CHK_SEL1 = "TEXTURE_CHK_SEL1";
	public static final String TEXTURE_HIDEALL2 = "TEXTURE_HIDEALL2";
	public static final String TEXTURE_HIDEALL1 = "TEXTURE_HIDEALL1";

	public static final String TEXTURE_ROTATE_MINUS_90 = "TEXTURE_ROTATE_MINUS_90";
	public static final String TEXTURE_ROTATE_PLUS_90 = "TEXTURE_ROTATE_PLUS_90";
	public static final String TEXTURE_UP_DIR = "TEXTURE_UP_DIR";
	public static final String TEXTURE_UP_DIR2 = "TEXTURE_UP_DIR2";
	public static final String TEXTURE_1 = "TEXTURE_1";
	public static final String TEXTURE_2 = "TEXTURE_2";
	public static final String TEXTURE_3 = "TEXTURE_3";
	public static final String TEXTURE_4 = "TEXTURE_4";
	public static final String TEXTURE_5 = "TEXTURE_5";
	public static final String TEXTURE_6 = "TEXTURE_6";
	public static final String TEXTURE_7 = "TEXTURE_7";
	public static final String TEXTURE_8 = "TEXTURE_8";
	/**
	 * Unlike the other texture keys, these nine values are readable names, and
	 * GetWindowImageTextures returns them as list entries.
	 */
	public static final String TEXTURE_PIC1 = "Image 1";
	public static final String TEXTURE_PIC2 = "Image 2";
	public static final String TEXTURE_PIC3 = "Image 3";
	public static final String TEXTURE_PIC4 = "Image 4";
	public static final String TEXTURE_PIC5 = "Image 5";
	public static final String TEXTURE_PIC6 = "Image 6";
	public static final String TEXTURE_PIC7 = "Image 7";
	public static final String TEXTURE_PIC8 = "Image 8";
	public static final String TEXTURE_PIC9 = "Image 9";
	
	public static final String TEXTURE_DROPBOX_ICON = "TEXTURE_DROPBOX_ICON";
	public static final String TEXTURE_BUG = "TEXTURE_BUG";
	public static final String TEXTURE_GOOGLE_DRIVE = "TEXTURE_GOOGLE_DRIVE";
	
	public static final String FONT_TITLE = "FONT_TITLE";
	public static final String FONT_TEXT = "FONT_TEXT";
	public static final String FONT_MENUES = "FONT_MENUES";
	public static final String FONT_FILENAMES = "FONT_FILENAMES";
	
	public static final String DESKTOP_DIRECTORY = "/My Desktop/";
	public static final String OLD_DESKTOP_FILE = "/AWM Data/Desktop.dat";
	
	public static final Color CLR_TITLE_TEXT = new Color(255, 255, 255);
	public static final Color CLR_FILES_TEXT = new Color(0, 0, 0);
	public static final Color CLR_WHITE = new Color(255, 255, 255);
	public static final Color CLR_BLACK = new Color(0, 0, 0);
	public static final Color CLR_PROPERTIES_TEXT = new Color(0, 0, 0);
	public static final Color CLR_MENU_LABEL_IDLE = new Color(0, 0, 0);
	public static final Color CLR_MENU_LABEL_PUSHED = new Color(127, 127, 127);
	public static final Color CLR_FRAME = new Color(47, 75, 163);
	public static final Color CLR_MENU_FRAME = new Color(113, 116, 128);
	public static final Color CLR_SELECTION_RECT = new Color(0, 0, 255);
	
	/**
	 * Sentinel for "no id"; real ids are expected to differ from -1.
	 */
	public static final long INVALID_ID = -1;
	
	/**
	 * One 8192-byte array shared by every user of C rather than allocated per copy; it is public
	 * and not final.
	 */
	public static byte[] COPY_BUFFER = new byte[8 * 1024];
	public static final int WND_MIN_WIDTH = 200;
	public static final int WND_MIN_HEIGHT = 180;
	
	public static final int SOCKET_TIMEOUT = 50;
	
	public static final int FILES_COUNT_CALCULATION_LIMIT = 9999;
	
	/**
	 * Single shared options object for context-menu items, filled once when the class loads; any
	 * caller that edits its fields changes the look of every later context menu that uses it.
	 */
	public static WWindowItem.Options context_menu_opts;
	static {
		context_menu_opts = new WWindowItem.Options();
		context_menu_opts.icon_size = 16;
		context_menu_opts.padding_horiz = 12;
		context_menu_opts.padding_vert = 12;
		context_menu_opts.text_color = CLR_FILES_TEXT;
		context_menu_opts.font = FONT_MENUES;
		context_menu_opts.placement = WWindowItem.ItemsPlacement.Horizontal_Icon_Text;
	}
	
	/**
	 * Higher values stack above lower ones: a focused window (255) sits over unfocused ones (0),
	 * menus (256) sit over windows, and message boxes (300) sit over menus.
	 */
	public static final int Z_ORDER_NO_FOCUSED = 0;
	public static final int Z_ORDER_FOCUSED = 255;
	public static final int Z_ORDER_MENU = 256;
	public static final int Z_ORDER_MESSAGE_BOX = 300;
	
	public static boolean IsFreeVersion() {
		return true;
	}
	/**
	 * Asks the telephony service for the device id and substitutes an empty string when it returns
	 * null, so callers never receive null from this method.
	 */
	public static String GetDeviceID(Context ctx) {
		TelephonyManager telephony_manager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = telephony_manager.getDeviceId();
		if(deviceID == null) {
			deviceID = new String();
		}
		return deviceID;
	}
	/**
	 * Assertion helper: returns silently when exp is true, otherwise throws a RuntimeException
	 * with no message.
	 */
	public static void Check(boolean exp) {
		if(exp) {
			return;
		}
		throw new RuntimeException();
	}
	/**
	 * Builds the path by plain concatenation with the storage root, so file_path must begin with a
	 * separator, as DESKTOP_DIRECTORY does. Returns null whenever external storage is not in the
	 * mounted state.
	 */
	public static File GetSDCardFile(String file_path) {
		File res_file;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdcard_dir = Environment.getExternalStorageDirectory();
			res_file = new File(sdcard_dir.getAbsolutePath() + file_path);
		}
		else {
			res_file = null;
		}
		return res_file;
	}
	/**
	 * Resolves the desktop folder on external storage and creates it, with parents, if missing;
	 * null means storage is not mounted. The mkdirs result is not checked, so a non-null return
	 * does not prove the folder exists.
	 */
	public static File GetDesktopDir() {
		File res_dir = GetSDCardFile(DESKTOP_DIRECTORY);
		if(res_dir == null) {
			res_dir = null;
		}
		else {
			if(!res_dir.exists()) {
				res_dir.mkdirs();
			}
		}
		return res_dir;
	}
	/**
	 * Returns null both when there is no dot and when the dot is the last character; "a.txt" gives
	 * "txt", "a." gives null. Compare GetExt, which returns "" in those cases.
	 */
	public static String GetFileExt(String file_name) {
		int dot_pos = file_name.lastIndexOf('.');
		if(dot_pos == -1 || dot_pos >= file_name.length() - 1) {
			return null;
		}
		return file_name.substring(dot_pos + 1);
	}
	/**
	 * Keeps the first max_chars characters and appends "...", so a cut result is max_chars + 3
	 * long: ("Documents", 4) gives "Docu...".
	 */
	public static String CutString(String src, int max_chars) {
		String res;
		if(src.length() > max_chars) {
			res = src.substring(0, max_chars) + "...";
		}
		else {
			res = src;
		}
		return res;
	}
	/**
	 * Mirror of CutString that keeps the tail, which suits paths: ("/sdcard/files", 5) gives
	 * "...files".
	 */
	public static String ReverseCutString(String src, int max_chars) {
		String res;
		if(src.length() > max_chars) {
			res = "..." + src.substring(src.length() - max_chars, src.length());
		}
		else {
			res = src;
		}
		return res;
	}

	/**
	 * Does not build the box on the calling thread; it queues a GLControl task that creates a
	 * WMessageBox on the current desktop with one "Ok" button whose click listener does nothing.
	 */
	public static void ShowMessage(final String title, final String text) {
		GLControl.Instance().AddTask(new GLControl.GLTask() {
			public void Run() {
				WMessageBox msg_box = new WMessageBox(WindowsManager.Instance().GetDesktop(), title, text, "Ok", new Listeners.OnClickListener() {
					public void OnClick(GraphicView view) {
					}
					}, null, null);
			}
		});
	}

	/**
	 * Takes the text after the last dot, so "archive.tar.gz" gives "gz"; with no dot or a trailing
	 * dot it returns "" rather than null, which lets callers chain string methods on the result.
	 */
	public static String GetExt(String filename) {
		int pos = filename.lastIndexOf('.');
		String ext;
		if(pos != -1 && pos != filename.length() - 1) {
			ext = filename.substring(pos + 1);
		}
		else {
			ext = "";
		}
		return ext;
	}

	/**
	 * Only icons delivered as BitmapDrawable are scaled to w by h with filtering; any other
	 * drawable type, or an unknown package name, yields null.
	 */
	public static Bitmap GetAppIcon(String package_name, int w, int h) {
		Bitmap icon_bitmap = null;
		try {
			Drawable icon = Application.Instance().getPackageManager().getApplicationIcon(package_name);
			if(icon instanceof BitmapDrawable) {
				BitmapDrawable b = (BitmapDrawable)icon;
				icon_bitmap = Bitmap.createScaledBitmap(b.getBitmap(), w, h, true);
			}
			else {
				icon_bitmap = null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			icon_bitmap = null;
		}
		return icon_bitmap;
	}
	/**
	 * Exact, case-sensitive comparison with "lnk", so "link.LNK" is not treated as a shortcut,
	 * unlike GetFileIcon, which lower-cases the extension.
	 */
	public static boolean FileIsShortcut(String file_path) {
		return C.GetExt(file_path).equals(C.SHORTCUT_EXTENSION);
	}
	public static List<Integer> MakeIntArray(int... ints) {
		List<Integer> res = new ArrayList<Integer>();
		for(int i : ints) {
			res.add(i);
		}
		return res;
	}
	public static List<Float> MakeFloatArray(float... floats) {
		List<Float> res = new ArrayList<Float>();
		for(float i : floats) {
			res.add(i);
		}
		return res;
	}
	/**
	 * Entries line up index by index with GetWindowImageRes: index 0 is the "No image" choice and
	 * indices 1 to 9 are the nine images. Both lists must keep the same order and length (10).
	 */
	public static List<String> GetWindowImageTextures() {
		List<String> res = new ArrayList<String>();
		res.add("No image");
		res.add(TEXTURE_PIC1);
		res.add(TEXTURE_PIC2);
		res.add(TEXTURE_PIC3);
		res.add(TEXTURE_PIC4);
		res.add(TEXTURE_PIC5);
		res.add(TEXTURE_PIC6);
		res.add(TEXTURE_PIC7);
		res.add(TEXTURE_PIC8);
		res.add(TEXTURE_PIC9);
		return res;
	}

	/**
	 * Index 0 holds 0 as the resource id for the "No image" entry; indices 1 to 9 are the
	 * drawables for Image 1 to Image 9.
	 */
	public static List<Integer> GetWindowImageRes() {
		List<Integer> res = new ArrayList<Integer>();
		res.add(0);
		res.add(R.drawable.tex1);
		res.add(R.drawable.tex2);
		res.add(R.drawable.tex3);
		res.add(R.drawable.tex4);
		res.add(R.drawable.tex5);
		res.add(R.drawable.tex6);
		res.add(R.drawable.tex7);
		res.add(R.drawable.tex8);
		res.add(R.drawable.tex9);

		return res;
	}
	/**
	 * Divides by 1024 step by step and stops at the first unit whose value is at least 1. For
	 * example, 1536 bytes gives size_kb 1.5, so the result is "1.5 kb", plus "  (1536 ...)" with
	 * the raw byte string when full_info is set. Values under 1024 bytes return only the byte
	 * string, and full_info has no effect on them.
	 */
	public static String PrintSize(long size_bytes, boolean full_info) {
		// "#.##" keeps at most two decimals and drops trailing zeros, so 2.50 prints as "2.5" and
		// 1.0 as "1".
		DecimalFormat format = new DecimalFormat("#.##");
		String str_size_bytes = size_bytes + " " + L._Bytes.s();
		float size_kb = size_bytes / 1024.0f;
		if(size_kb < 1) {
			return str_size_bytes;
		}
		float size_mb = size_kb / 1024.0f;
		if(size_mb < 1) {
			return format.format(size_kb) + " kb" + (full_info ? "  (" + str_size_bytes + ")" : "");
		}
		float size_gb = size_mb / 1024.0f;
		if(size_gb < 1) {
			return format.format(size_mb) + " mb" + (full_info ? "  (" + str_size_bytes + ")" : "");
		}
		return format.format(size_gb) + " gb" + (full_info ? "  (" + str_size_bytes + ")" : "");
	}
	/**
	 * Null-tolerant close: a null stream is ignored and a failing close is only logged, so this
	 * can run in cleanup paths without throwing.
	 */
	public static void CloseStream(InputStream is) {
		if(is == null) {
			return;
		}
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static void CloseStream(OutputStream os) {
		if(os == null) {
			return;
		}
		try {
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keys are lower-case extensions without the dot; several keys share a texture, for example
	 * "jpg"/"jpeg", "doc"/"docx" and "htm"/"html", the last pair both mapping to TEXTURE_HTML.
	 */
	private static HashMap<String, String> s_FileIconTextures = new HashMap<String, String>();
	static {
		s_FileIconTextures.put("txt", TEXTURE_TXT);
		s_FileIconTextures.put("zip", TEXTURE_ZIP);
		s_FileIconTextures.put("bmp", TEXTURE_BMP);
		s_FileIconTextures.put("doc", TEXTURE_DOC);
		s_FileIconTextures.put("docx", TEXTURE_DOC);
		s_FileIconTextures.put("htm", TEXTURE_HTML);
		s_FileIconTextures.put("html", TEXTURE_HTML);
		s_FileIconTextures.put("jpg", TEXTURE_JPG);
		s_FileIconTextures.put("jpeg", TEXTURE_JPG);
		s_FileIconTextures.put("mp3", TEXTURE_MP3);
		s_FileIconTextures.put("pdf", TEXTURE_PDF);
		s_FileIconTextures.put("png", TEXTURE_PNG);
		s_FileIconTextures.put("psd", TEXTURE_PSD);
		s_FileIconTextures.put("avi", TEXTURE_AVI);
		s_FileIconTextures.put("mp4", TEXTURE_MP4);
		s_FileIconTextures.put("mpeg", TEXTURE_MPEG);
		s_FileIconTextures.put("mkv", TEXTURE_MKV);
		s_FileIconTextures.put("wmv", TEXTURE_WMV);
		s_FileIconTextures.put("flv", TEXTURE_FLV);
		s_FileIconTextures.put("mov", TEXTURE_MOV);
		s_FileIconTextures.put("mpg", TEXTURE_MPG);
		s_FileIconTextures.put("tga", TEXTURE_TGA);
		s_FileIconTextures.put("tiff", TEXTURE_TIFF);
		s_FileIconTextures.put("gif", TEXTURE_GIF);
		s_FileIconTextures.put("gz", TEXTURE_GZ);
		s_FileIconTextures.put("tar", TEXTURE_TAR);
		s_FileIconTextures.put("7z", TEXTURE_7Z);
		s_FileIconTextures.put("rar", TEXTURE_RAR);
		s_FileIconTextures.put("odp", TEXTURE_ODP);
		s_FileIconTextures.put("rtf", TEXTURE_RTF);
		s_FileIconTextures.put("ppt", TEXTURE_PPT);
		s_FileIconTextures.put("ods", TEXTURE_ODS);
		s_FileIconTextures.put("xls", TEXTURE_XLS);
		s_FileIconTextures.put("odt", TEXTURE_ODT);
		s_FileIconTextures.put("js", TEXTURE_JS);
		s_FileIconTextures.put("php", TEXTURE_PHP);
		s_FileIconTextures.put("css", TEXTURE_CSS);
		s_FileIconTextures.put("xml", TEXTURE_XML);
		s_FileIconTextures.put("apk", TEXTURE_APK);
		s_FileIconTextures.put("djvu", TEXTURE_DJVU);
		s_FileIconTextures.put("epub", TEXTURE_EPUB);
		s_FileIconTextures.put("fb2", TEXTURE_FB2);
		s_FileIconTextures.put("sh", TEXTURE_SH);
	}
	/**
	 * Lower-cases the extension before the map lookup, so "PHOTO.JPG" finds TEXTURE_JPG. A name
	 * with no extension yields "", which is not a key, so it falls back to the generic
	 * TEXTURE_ICON_FILE.
	 */
	public static Texture GetFileIcon(String filename) {
		String ext = GetExt(filename).toLowerCase();
		GraphicsCollection c = GraphicsCollection.Instance();
		String tex_name = s_FileIconTextures.get(ext);
		Texture tex = null;
		if(tex_name == null) {
			tex = c.GetTexture(TEXTURE_ICON_FILE);
		}
			else {
				tex = c.GetTexture(tex_name);
			}
		return tex;
	}
	/**
	 * Draws the source centred on a new canvas of the requested size in the source's pixel config.
	 * When the target is larger the border stays blank. When it is smaller the offsets go negative
	 * and the edges are cropped.
	 */
	public static Bitmap CreateExpandedBitmap(Bitmap bmp, int new_width, int new_height) {
		Bitmap new_bitmap = Bitmap.createBitmap(new_width, new_height, bmp.getConfig());
		
		int bmp_width = bmp.getWidth();
		int bmp_height = bmp.getHeight();
		Canvas c = new Canvas(new_bitmap);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// Integer division truncates toward zero: shrinking by one pixel gives (99 - 100) / 2 = 0,
		// so the image is drawn at the origin and only the last column is lost.
		int left = (new_width - bmp_width) / 2;
		int top = (new_height - bmp_height) / 2;
		c.drawBitmap(bmp, left, top, paint);
		return new_bitmap;
	}
	/**
	 * Compares the installed versionCode with the one stored in the "updater" preferences and
	 * records the new value. First run (stored 0): stores the current code and returns false.
	 * Stored 5, installed 6: stores 6 and returns true. Equal or lower installed codes: nothing is
	 * written and false is returned, so it reports true only once per upgrade.
	 */
	public static boolean UpdateOccurred() {
		boolean updated = false;
		SharedPreferences prefs = Application.Instance().getSharedPreferences("updater", Context.MODE_PRIVATE);
		String version_str = "version";
		int cur_version = 0;
		try {
			// If the package lookup fails, cur_version stays 0. On a first run that 0 is what gets
			// stored, so the next call again takes the first-run branch.
			PackageInfo pInfo = Application.Instance().getPackageManager().getPackageInfo(Application.Instance().getPackageName(), 0);
			cur_version = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int last_version = prefs.getInt(version_str, 0);
		SharedPreferences.Editor editor = prefs.edit();
		if(last_version == 0) {
			editor.putInt(version_str, cur_version);
			editor.commit();
		 }
			else {
				if(cur_version > last_version) {
				editor.putInt(version_str, cur_version);
				editor.commit();
				updated = true;
				}
			}
		return updated;
	}
	public static boolean SDCardMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}
	/**
	 * Places a submenu beside its parent: to the right by default, flipped to the left when it
	 * would pass the desktop's right edge, and moved upward from abs_y when it would pass the
	 * bottom. Then each coordinate is clamped at 0. For example, parent at x 500 with width 200,
	 * menu width 300, desktop width 900: x = 700 overflows, so x = 500 - 300 = 200.
	 */
	public static void AlignSubmenu(WMenu parent, WMenu menu, int abs_y) {
		WDesktop d = WindowsManager.Instance().GetDesktop();
		// Update runs first so that GetWidth and GetHeight report the menu's current size before
		// any placement maths.
		menu.Update();
		
		int x = parent.GetAbsX() + parent.GetWidth();
		int m_w = menu.GetWidth();
		int m_h = menu.GetHeight();
		if(x + m_w > d.GetWidth()) {
			x = parent.GetAbsX() - m_w;
		}
		if(x < 0) {
			x = 0;
		}
		int y = abs_y;
		if(y + m_h > d.GetHeight()) {
			y = abs_y - m_h;
		}
		if(y < 0) {
			y = 0;
		}
		menu.MoveTo(x, y);
	}
	/**
	 * Centres the menu horizontally on the touch point and hangs it downward from y: x 100 with
	 * width 300 gives left -50, clamped to 0. The right and bottom clamps run after the zero
	 * clamp, so they take effect when both apply.
	 */
	public static void MoveContextMenuTo(WMenu menu, int x, int y) {
		WDesktop d = WindowsManager.Instance().GetDesktop();
		menu.Update();
		
		int menu_w = menu.GetWidth();
		
		int left = x - menu_w / 2;
		if(left < 0) {
			left = 0;
		}
		int top = y;
		
		left = left + menu.GetWidth() > d.GetWidth() ? d.GetWidth() - menu.GetWidth() : left;
		top = top + menu.GetHeight() > d.GetHeight() ? d.GetHeight() - menu.GetHeight() : top;
		
		menu.MoveTo(left, top);
	}
	
	/**
	 * Returns true at once when the file already exists. Otherwise it creates an empty file by
	 * opening the item's output stream and closing it straight away, and returns false if no
	 * stream is returned or the close fails.
	 */
	public static boolean MkFile(FileItem file) {
		boolean ok = true;
		if(!file.Exists()) {
			OutputStream os = file.GetOutputStream();
			if(os == null) {
				ok = false;
			}
			else {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
					ok = false;
				}
			}
		}
		return ok;
	}
	/**
	 * Same test as GetExt without building a string: "a." is false, and ".bashrc" is true because
	 * its dot sits at index 0, not at the end.
	 */
	public static boolean HasExt(String file_name) {
		int dot_pos = file_name.lastIndexOf('.');
		return dot_pos != -1 && dot_pos != file_name.length() - 1;
	}
	/**
	 * Returns null when the file is missing or reading throws, including an unsupported encoding
	 * name, since that is an IOException. A null encoding decodes with the platform default
	 * charset.
	 */
	public static String ReadFile(FileItem file, String encoding) {
		String result;
		if(!file.Exists()) {
			result = null;
		}
		else {
			// The whole content is gathered into one buffer sized from the reported length, cast
			// to int, and then read in 1024-byte chunks.
			int file_size = (int)file.Length(false);
			InputStream is = file.GetInputStream();
			ByteBuffer buffer = ByteBuffer.allocate(file_size);
			int read;
			byte buf[] = new byte[1024];
			try {
				while((read = is.read(buf)) != -1) {
					buffer.put(buf, 0, read);
				}
				if(encoding != null) {
					result = new String(buffer.array(), encoding);
				}
				else {
					result = new String(buffer.array());
				}
			} catch (FileNotFoundException e) {
				result = null;
			} catch (IOException e) {
				result = null;
			}
			finally {
				if(is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the CACHE folder under the app's external cache directory, creating it when absent;
	 * null when the platform reports no external cache directory.
	 */
	public static File GetCacheDir(Context ctx) {
		File app_cache_dir = ctx.getExternalCacheDir();
		File cache_dir;
		if(app_cache_dir == null) {
			cache_dir = null;
		}
		else {
			cache_dir = new File(app_cache_dir.getAbsolutePath() + "/CACHE");
			if(!cache_dir.exists()) {
				cache_dir.mkdirs();
			}
		}
		return cache_dir;
	}
	/**
	 * Only builds the path under CACHE and creates no folder, so call GetCacheDir first if the
	 * folder may not exist yet.
	 */
	public static File GetCacheFile(Context ctx, String file_name) {
		File res;
		File app_cache_dir = ctx.getExternalCacheDir();
		if(app_cache_dir == null) {
			res = null;
		}
		else {
			res = new File(app_cache_dir.getAbsolutePath() + "/CACHE/" + file_name);
		}
		return res;
	}
	/**
	 * Same pattern as GetCacheDir but for a TEMP sibling folder, created on demand.
	 */
	public static File GetTempDir(Context ctx) {
		File temp_dir;
		File app_cache_dir = ctx.getExternalCacheDir();
		if(app_cache_dir == null) {
			temp_dir = null;
		}
		else {
			temp_dir = new File(app_cache_dir.getAbsolutePath() + "/TEMP");
			if(!temp_dir.exists()) {
				temp_dir.mkdirs();
			}
		}
		return temp_dir;
	}
	/**
	 * The file sits directly in the external cache directory, not inside CACHE or TEMP; the path
	 * is returned without creating anything.
	 */
	public static File GetDesktopFile(Context ctx) {
		File res;
		File app_cache_dir = ctx.getExternalCacheDir();
		if(app_cache_dir == null) {
			res = null;
		}
		else {
			res = new File(app_cache_dir.getAbsolutePath() + "/Desktop.dat");
		}
		return res;
	}
	/**
	 * Trims each odd dimension by one pixel through CreateExpandedBitmap, so 101x80 becomes 100x80
	 * with the last column dropped. Even-sized input is returned as the same instance, and null
	 * input returns null.
	 */
	public static Bitmap AlignBy2(Bitmap image) {
		Bitmap res_image = null;
		if(image == null) {
			res_image = null;
		}
		else {
			int real_width = image.getWidth();
			int real_height = image.getHeight();
			if(real_width % 2 != 0 || real_height % 2 != 0) {
				if(real_width % 2 != 0) {
					real_width--;
				}
				if(real_height % 2 != 0) {
					real_height--;
				}
				res_image = CreateExpandedBitmap(image, real_width, real_height);				
			}
			else {
				res_image = image;
			}
		}
		return res_image;
	}
}
