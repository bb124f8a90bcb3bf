/*
 * Creates, holds and releases the GUI's fonts and textures, keyed by string names, as one
 * process-wide object reached through Instance(). InitGraphics first calls Destroy to release
 * everything already held, builds one base TextFont and wraps it in several ScaledTextFont entries
 * sized from the GUI preferences, then constructs a StaticTexture for each named drawable using
 * the supplied GL context. The numbered picture textures are not built up front: only their
 * resource ids are recorded, and GetTexture builds each one the first time it is asked for, using
 * the context from GLControl. GetFont falls back to a NullFont for unknown names, while GetTexture
 * returns null.
 */
package com.torratia.windows.graphics;

import com.torratia.awm.R;
import com.torratia.windows.Application;
import com.torratia.windows.GLControl;
import com.torratia.windows.gui.ITextFont;
import com.torratia.windows.gui.NullFont;
import com.torratia.windows.gui.ScaledTextFont;
import com.torratia.windows.gui.StaticTexture;
import com.torratia.windows.gui.TextFont;
import com.torratia.windows.gui.Texture;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class GraphicsCollection 
{
	/**
	 * Created on the first call to Instance() and never reset in this class, so every caller
	 * shares the same three maps.
	 */
	private static GraphicsCollection s_Instance = null;
	/**
	 * Every value put here by InitGraphics wraps the same TextFont, so Destroy calls Destroy once
	 * per key, including keys whose fonts share that base font.
	 */
	private HashMap<String, ITextFont> m_Fonts;
	/**
	 * Holds both the eagerly built textures and any on-demand ones that GetTexture has added since
	 * the last InitGraphics; Destroy releases every entry here with ReallyDestroy.
	 */
	private HashMap<String, Texture> m_Textures;
	/**
	 * Maps a picture name to a drawable resource id. Building the texture does not remove the id,
	 * so this map lists what may be loaded on request, not what is loaded; presence in m_Textures
	 * is what marks a built texture.
	 */
	private HashMap<String, Integer> m_LoadByRequestTextures;
	
	/**
	 * Private so instances come only from Instance(). The maps start empty, so until InitGraphics
	 * runs, GetFont yields a NullFont and GetTexture yields null for every name.
	 */
	private GraphicsCollection()
	{
		m_Fonts = new HashMap<String, ITextFont>();
		m_Textures = new HashMap<String, Texture>();
		m_LoadByRequestTextures = new HashMap<String, Integer>();
	}
	
	/**
	 * Rebuilds the whole collection against the given GL context and can be called again, for
	 * example with a new context, because it first releases all earlier objects. It reads the GUI
	 * preferences through Application.Instance(), so those must be available before the first
	 * call.
	 */
	public void InitGraphics(GL10 gl, WDesktop desktop)
	{
		// Must run before the puts: put would replace old entries without releasing their GL
		// textures, and any on-demand textures built earlier would survive. It also empties the
		// picture-id map, so the map is refilled only if the current preference asks for it.
		this.Destroy(gl);
		
		/* Font */
		TextFont tf =
			new TextFont(gl, "LiberationSerif-Regular.ttf", 24, 2, 2);
		
		/* [FONTS] */
		m_Fonts.put("FONT_TITLE",
			new ScaledTextFont(tf,
			Application.Instance().GetGuiPrefs().title_font_size.value));
		
		// Like FONT_TITLE above, this entry scales the single TextFont built once from
		// LiberationSerif-Regular.ttf, so each named font differs only in the scale taken from its
		// preference value.
		m_Fonts.put("FONT_FILENAMES",
			new ScaledTextFont(tf,
			Application.Instance().GetGuiPrefs().file_font_size.value));
		
		m_Fonts.put("FONT_MENUES",
			new ScaledTextFont(tf,
			Application.Instance().GetGuiPrefs().menu_font_size.value));
		
		// Uses menu_font_size, the same preference as FONT_MENUES, so changing the menu size also
		// changes plain text.
		m_Fonts.put("FONT_TEXT", 
			new ScaledTextFont(tf,
			Application.Instance().GetGuiPrefs().menu_font_size.value));
		
		/* [TEXTURES]*/		
		m_Textures.put("TEXTURE_BACKGROUND", 	new StaticTexture(gl, R.drawable.background1));
		// Each StaticTexture is constructed here with the gl passed in, so all of these are built
		// when InitGraphics runs, unlike the picture textures further down.
		m_Textures.put("TEXTURE_TITLE_BAR", 	new StaticTexture(gl, R.drawable.top_bar));
		m_Textures.put("TEXTURE_BTN_CLOSE_IDLE", 	new StaticTexture(gl, R.drawable.btn_close1));
		m_Textures.put("TEXTURE_BTN_CLOSE_PUSHED", 	new StaticTexture(gl, R.drawable.btn_close2));
		
		m_Textures.put("TEXTURE_FILES_BACK", 	new StaticTexture(gl, R.drawable.files_back));
		m_Textures.put("TEXTURE_MENU_BAR", 		new StaticTexture(gl, R.drawable.menu_bar));
		m_Textures.put("TEXTURE_HIGHLIGHTED_ITEM", 	new StaticTexture(gl, R.drawable.highlighted_item));
		m_Textures.put("TEXTURE_UP_DIR", new StaticTexture(gl, R.drawable.icon_up_dir));
		m_Textures.put("TEXTURE_UP_DIR2", new StaticTexture(gl, R.drawable.icon_up_dir2));
		m_Textures.put("TEXTURE_BOTTOM_BAR", 	new StaticTexture(gl, R.drawable.bottom_bar));
		m_Textures.put("TEXTURE_EXPAND_PLATE", 	new StaticTexture(gl, R.drawable.expand_plate));
		m_Textures.put("TEXTURE_START_PANEL", 	new StaticTexture(gl, R.drawable.start_panel));
		m_Textures.put("TEXTURE_START1",	 	new StaticTexture(gl, R.drawable.btn_start1));
		m_Textures.put("TEXTURE_START2", 	new StaticTexture(gl, R.drawable.btn_start2));
		m_Textures.put("TEXTURE_MENU_BACK", 	new StaticTexture(gl, R.drawable.menu_back));
		m_Textures.put("TEXTURE_BTN_MINIMIZE1", 	new StaticTexture(gl, R.drawable.btn_min1));
		m_Textures.put("TEXTURE_BTN_MINIMIZE2", 	new StaticTexture(gl, R.drawable.btn_min2));
		m_Textures.put("TEXTURE_BTN_MAXIMIZE1", 	new StaticTexture(gl, R.drawable.btn_max1));
		m_Textures.put("TEXTURE_BTN_MAXIMIZE2", 	new StaticTexture(gl, R.drawable.btn_max2));
		m_Textures.put("TEXTURE_FOLDER", 	new StaticTexture(gl, R.drawable.icon_folder));
		m_Textures.put("TEXTURE_ICON_FILE", 	new StaticTexture(gl, R.drawable.file));
		// Builds a second, separate StaticTexture from the same icon_folder drawable as
		// TEXTURE_FOLDER, so the two names refer to distinct objects, and Destroy releases each of
		// them.
		m_Textures.put("TEXTURE_ICON_DIR", 	new StaticTexture(gl, R.drawable.icon_folder));
		m_Textures.put("TEXTURE_ICON_PC", 	new StaticTexture(gl, R.drawable.icon_pc));
		m_Textures.put("TEXTURE_ARROW_RIGHT", 	new StaticTexture(gl, R.drawable.arrow_right));
		m_Textures.put("TEXTURE_ARROW_RIGHT2", 	new StaticTexture(gl, R.drawable.arrow_right2));
		m_Textures.put("TEXTURE_ARROW_LEFT", 	new StaticTexture(gl, R.drawable.arrow_left));
		m_Textures.put("TEXTURE_ARROW_LEFT2", 	new StaticTexture(gl, R.drawable.arrow_left2));
		m_Textures.put("TEXTURE_SELECTION_RECTANGLE", 	new StaticTexture(gl, R.drawable.semi_transparent));
		m_Textures.put("TEXTURE_START_MENU_BACK", 	new StaticTexture(gl, R.drawable.start_menu_back));
		m_Textures.put("TEXTURE_INFO_BACK", 	new StaticTexture(gl, R.drawable.info_back));
		m_Textures.put("TEXTURE_PROGRESS_CELL",	new StaticTexture(gl, R.drawable.progress_cell));
		m_Textures.put("TEXTURE_PROGRESS_CELL2",		new StaticTexture(gl, R.drawable.progress_cell2));
		m_Textures.put("TEXTURE_SETTINGS",		new StaticTexture(gl, R.drawable.settings));
		
		// The picture names are registered only when window_picture_index is non-zero. For
		// example, with the index at 0, GetTexture("Image 1") finds the name in neither map and
		// returns null.
		if (Application.Instance().GetGuiPrefs().window_picture_index.value != 0)
		{
			// Only resource ids are stored here and no GL work is done. The keys "Image 1" to
			// "Image 9" are the exact names callers must pass to GetTexture.
			m_LoadByRequestTextures.put("Image 1", R.drawable.tex1);
			m_LoadByRequestTextures.put("Image 2", R.drawable.tex2);
			m_LoadByRequestTextures.put("Image 3", R.drawable.tex3);
			m_LoadByRequestTextures.put("Image 4", R.drawable.tex4);
			m_LoadByRequestTextures.put("Image 5", R.drawable.tex5);
			m_LoadByRequestTextures.put("Image 6", R.drawable.tex6);
			m_LoadByRequestTextures.put("Image 7", R.drawable.tex7);
			m_LoadByRequestTextures.put("Image 8", R.drawable.tex8);
			m_LoadByRequestTextures.put("Image 9", R.drawable.tex9);
		}
		
		// The eager textures resume here, so the picture branch above does not affect anything
		// registered after it.
		m_Textures.put("TEXTURE_BTN", 	new StaticTexture(gl, R.drawable.btn));
		m_Textures.put("TEXTURE_DOT", 	new StaticTexture(gl, R.drawable.dot));
		m_Textures.put("TEXTURE_DRAG", 	new StaticTexture(gl, R.drawable.drag));
		m_Textures.put("TEXTURE_SCROLL", 	new StaticTexture(gl, R.drawable.scroll));
		m_Textures.put("TEXTURE_DOCS", 	new StaticTexture(gl, R.drawable.docs));
		m_Textures.put("TEXTURE_WINDOWS", 	new StaticTexture(gl, R.drawable.wnds));
		m_Textures.put("TEXTURE_APPS", 	new StaticTexture(gl, R.drawable.apps));
		
		// File-type icons, one per name; a caller picks an icon by building or choosing one of
		// these names and passing it to GetTexture.
		m_Textures.put("TEXTURE_TXT", 	new StaticTexture(gl, R.drawable.file_txt));
		m_Textures.put("TEXTURE_ZIP", 	new StaticTexture(gl, R.drawable.file_zip));
		m_Textures.put("TEXTURE_BMP", 	new StaticTexture(gl, R.drawable.file_bmp));
		m_Textures.put("TEXTURE_DOC", 	new StaticTexture(gl, R.drawable.file_doc));
		m_Textures.put("TEXTURE_HTML", 	new StaticTexture(gl, R.drawable.file_html));
		m_Textures.put("TEXTURE_JPG", 	new StaticTexture(gl, R.drawable.file_jpg));
		m_Textures.put("TEXTURE_MP3", 	new StaticTexture(gl, R.drawable.file_mp3));
		m_Textures.put("TEXTURE_PDF", 	new StaticTexture(gl, R.drawable.file_pdf));
		m_Textures.put("TEXTURE_PNG", 	new StaticTexture(gl, R.drawable.file_png));
		m_Textures.put("TEXTURE_PSD", 	new StaticTexture(gl, R.drawable.file_psd));
		
		m_Textures.put("TEXTURE_AVI", 	new StaticTexture(gl, R.drawable.file_avi));
		m_Textures.put("TEXTURE_MP4", 	new StaticTexture(gl, R.drawable.file_mp4));
		m_Textures.put("TEXTURE_MPEG", 	new StaticTexture(gl, R.drawable.file_mpeg));
		m_Textures.put("TEXTURE_MKV", 	new StaticTexture(gl, R.drawable.file_mkv));
		m_Textures.put("TEXTURE_WMV", 	new StaticTexture(gl, R.drawable.file_wmv));
		m_Textures.put("TEXTURE_FLV",  	new StaticTexture(gl, R.drawable.file_flv));
		m_Textures.put("TEXTURE_MOV", 	new StaticTexture(gl, R.drawable.file_mov));
		m_Textures.put("TEXTURE_MPG", 	new StaticTexture(gl, R.drawable.file_mpg));
		
		m_Textures.put("TEXTURE_TGA", 	new StaticTexture(gl, R.drawable.file_tga));
		m_Textures.put("TEXTURE_TIFF", 	new StaticTexture(gl, R.drawable.file_tiff));
		m_Textures.put("TEXTURE_GIF", 	new StaticTexture(gl, R.drawable.file_gif));
		
		m_Textures.put("TEXTURE_GZ", 	new StaticTexture(gl, R.drawable.file_gz));
		m_Textures.put("TEXTURE_TAR", 	new StaticTexture(gl, R.drawable.file_tar));
		m_Textures.put("TEXTURE_7Z", 	new StaticTexture(gl, R.drawable.file_7z));
		m_Textures.put("TEXTURE_RAR", 	new StaticTexture(gl, R.drawable.file_rar));
		
		m_Textures.put("TEXTURE_ODP", 	new StaticTexture(gl, R.drawable.file_odp));
		m_Textures.put("TEXTURE_PPT", 	new StaticTexture(gl, R.drawable.file_ppt));
		m_Textures.put("TEXTURE_RTF", 	new StaticTexture(gl, R.drawable.file_rtf));
		m_Textures.put("TEXTURE_ODS",  	new StaticTexture(gl, R.drawable.file_ods));
		m_Textures.put("TEXTURE_XLS", 	new StaticTexture(gl, R.drawable.file_xls));
		m_Textures.put("TEXTURE_ODT", 	new StaticTexture(gl, R.drawable.file_odt));
		m_Textures.put("TEXTURE_JS",  	new StaticTexture(gl, R.drawable.file_js));
		m_Textures.put("TEXTURE_HTM",  	new StaticTexture(gl, R.drawable.file_htm));
		m_Textures.put("TEXTURE_XML", 	new StaticTexture(gl, R.drawable.file_xml));
		m_Textures.put("TEXTURE_PHP", 	new StaticTexture(gl, R.drawable.file_php));
		
		m_Textures.put("TEXTURE_CSS", 	new StaticTexture(gl, R.drawable.file_css));
		m_Textures.put("TEXTURE_APK", 	new StaticTexture(gl, R.drawable.file_apk));
		m_Textures.put("TEXTURE_DJVU", 	new StaticTexture(gl, R.drawable.file_djvu));
		m_Textures.put("TEXTURE_EPUB", 	new StaticTexture(gl, R.drawable.file_epub));
		m_Textures.put("TEXTURE_FB2", 	new StaticTexture(gl, R.drawable.file_fb2));
		m_Textures.put("TEXTURE_SH",  	new StaticTexture(gl, R.drawable.file_sh));
		
		m_Textures.put("TEXTURE_MORE", 	new StaticTexture(gl, R.drawable.more));
		m_Textures.put("TEXTURE_HELP", 	new StaticTexture(gl, R.drawable.help));
		m_Textures.put("TEXTURE_ICON_NETWORK", 	new StaticTexture(gl, R.drawable.icon_network));
		m_Textures.put("TEXTURE_ADD", 	new StaticTexture(gl, R.drawable.icon_add));
		m_Textures.put("TEXTURE_SERVICES", 	new StaticTexture(gl, R.drawable.services));
		m_Textures.put("TEXTURE_BUG", 	new StaticTexture(gl, R.drawable.bug));
		
		m_Textures.put("TEXTURE_ROTATE_PLUS_90", 	new StaticTexture(gl, R.drawable.icon_plus_90));
		m_Textures.put("TEXTURE_ROTATE_MINUS_90", 	new StaticTexture(gl, R.drawable.icon_minus_90));
		m_Textures.put("TEXTURE_TRASHBOX", 	new StaticTexture(gl, R.drawable.icon_trash));
		m_Textures.put("TEXTURE_HIDEALL1", 	new StaticTexture(gl, R.drawable.icon_hideall1));
		m_Textures.put("TEXTURE_HIDEALL2", 	new StaticTexture(gl, R.drawable.icon_hideall2));
		
		m_Textures.put("TEXTURE_BTN_MORE", 	new StaticTexture(gl, R.drawable.btn_other));
		m_Textures.put("TEXTURE_CHK_SEL1", 	new StaticTexture(gl, R.drawable.chk_selection1));
		m_Textures.put("TEXTURE_CHK_SEL2", 	new StaticTexture(gl, R.drawable.chk_selection2));
		m_Textures.put("TEXTURE_CHK_SCROLL1", 	new StaticTexture(gl, R.drawable.chk_scroll1));
		m_Textures.put("TEXTURE_CHK_SCROLL2", 	new StaticTexture(gl, R.drawable.chk_scroll2));
		m_Textures.put("TEXTURE_CTRL1", 	new StaticTexture(gl, R.drawable.ctrl1));
		m_Textures.put("TEXTURE_CTRL2", 	new StaticTexture(gl, R.drawable.ctrl2));
		m_Textures.put("TEXTURE_SHOW_HIDE1", 	new StaticTexture(gl, R.drawable.plate_show_hide1));
		m_Textures.put("TEXTURE_SHOW_HIDE2", 	new StaticTexture(gl, R.drawable.plate_show_hide2));
		m_Textures.put("TEXTURE_CHECK", 	new StaticTexture(gl, R.drawable.check_icon));
		
		m_Textures.put("TEXTURE_MINE_CELL", 	new StaticTexture(gl, R.drawable.mine_cell));
		m_Textures.put("TEXTURE_MINE1", 	new StaticTexture(gl, R.drawable.mine1));
		m_Textures.put("TEXTURE_MINE2", 	new StaticTexture(gl, R.drawable.mine2));
		m_Textures.put("TEXTURE_MINE", 	new StaticTexture(gl, R.drawable.mine));
		m_Textures.put("TEXTURE_MINE_CELL_MARKED", 	new StaticTexture(gl, R.drawable.mine_cell_marked));
		
		// Digit images registered as TEXTURE_1 to TEXTURE_8, so a number n in that range can be
		// turned into a key by appending it to "TEXTURE_".
		m_Textures.put("TEXTURE_1", 	new StaticTexture(gl, R.drawable.dig1));
		m_Textures.put("TEXTURE_2", 	new StaticTexture(gl, R.drawable.dig2));
		m_Textures.put("TEXTURE_3", 	new StaticTexture(gl, R.drawable.dig3));
		m_Textures.put("TEXTURE_4", 	new StaticTexture(gl, R.drawable.dig4));
		m_Textures.put("TEXTURE_5", 	new StaticTexture(gl, R.drawable.dig5));
		m_Textures.put("TEXTURE_6", 	new StaticTexture(gl, R.drawable.dig6));
		m_Textures.put("TEXTURE_7", 	new StaticTexture(gl, R.drawable.dig7));
		m_Textures.put("TEXTURE_8", 	new StaticTexture(gl, R.drawable.dig8));
		m_Textures.put("TEXTURE_MINE_EMPTY", 	new StaticTexture(gl, R.drawable.mine_empty));
		m_Textures.put("TEXTURE_MINE_BUTTON", 	new StaticTexture(gl, R.drawable.mine_button));
		m_Textures.put("TEXTURE_MINE_BUTTON_LOST", 	new StaticTexture(gl, R.drawable.mine_button_lost));
		m_Textures.put("TEXTURE_MINE_BUTTON_PUSHED", 	new StaticTexture(gl, R.drawable.mine_button_pushed));
		
		m_Textures.put("TEXTURE_MINE_ICON", 	new StaticTexture(gl, R.drawable.mine_icon));
		
		m_Textures.put("TEXTURE_DROPBOX_ICON", new StaticTexture(gl, R.drawable.dropbox));
		m_Textures.put("TEXTURE_CLOUD", new StaticTexture(gl, R.drawable.cloud));
		
		m_Textures.put("TEXTURE_TEXT_CURSOR", new StaticTexture(gl, R.drawable.text_cursor));
		m_Textures.put("TEXTURE_TEXT_KEYBOARD", new StaticTexture(gl, R.drawable.keyboard));
		m_Textures.put("TEXTURE_TEXT_CLEAR", new StaticTexture(gl, R.drawable.icon_clear));
		m_Textures.put("TEXTURE_TEXT_SAVE", new StaticTexture(gl, R.drawable.icon_save));
		
		m_Textures.put("TEXTURE_GOOGLE_DRIVE", new StaticTexture(gl, R.drawable.icon_google_drive));
	}
	
	/**
	 * Never returns null: an unknown name, or any name before InitGraphics has run, yields a fresh
	 * NullFont on each miss, so callers can draw without a null check.
	 */
	public ITextFont GetFont(final String font_name)
	{
		ITextFont font = m_Fonts.get(font_name);
		
		if (font == null)
		{
			return new NullFont();
		}
		
		return font;
	}
		
	/**
	 * For a name missing from m_Textures but present in the picture-id map, builds the texture
	 * once and caches it. For example, with pictures enabled, a first call for "Image 3" builds a
	 * StaticTexture from tex3 and stores it, and a second call returns that same object. Unknown
	 * names return null. The build uses GLControl's current context, not the gl passed to
	 * InitGraphics.
	 */
	public Texture GetTexture(final String texture_name)
	{
		/* Check if this texture is not loaded */
		if (!m_Textures.containsKey(texture_name) && m_LoadByRequestTextures.containsKey(texture_name))
		{
			m_Textures.put(texture_name, 
				new StaticTexture(GLControl.Instance().GetGLContext(), m_LoadByRequestTextures.get(texture_name)));
		}
		
		return m_Textures.get(texture_name);
	}
	
	/**
	 * Releases every font and texture and empties all three maps, leaving the object as freshly
	 * constructed. It is called only from InitGraphics, which passes its gl for the texture
	 * release.
	 */
	private void Destroy(GL10 gl)
	{
		/* Delete fonts */
		Object[] fonts = m_Fonts.values().toArray();
		
		// Iterates over an array copy of the values taken just before, so the maps are not read
		// during the Destroy calls themselves.
		for (int i = 0; i < fonts.length; ++i)
		{
			final ITextFont font = (ITextFont)fonts[i];
			font.Destroy();
		}
		
		/* Delete textures */
		Object[] textures = m_Textures.values().toArray();
		
		// Textures are released with ReallyDestroy and the caller's gl, covering on-demand
		// pictures as well, since GetTexture stores them in the same map.
		for (int i = 0; i < textures.length; ++i)
		{
			final Texture t = (Texture)textures[i];
			t.ReallyDestroy(gl);
		}
		
		/* Clear */
		m_Fonts.clear();
		m_Textures.clear();
		// Clearing the id map means that if the picture preference is 0 on the next InitGraphics,
		// pictures stop being loadable instead of lingering from the previous setup.
		m_LoadByRequestTextures.clear();
	}
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards; this lazy
	 * creation has no locking.
	 */
	public static GraphicsCollection Instance()
	{
		if (s_Instance == null)
		{
			s_Instance = new GraphicsCollection();
		}
		
		return s_Instance;
	}
}
