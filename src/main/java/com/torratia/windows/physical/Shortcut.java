package com.torratia.windows.physical;

import com.torratia.windows.AppUtils;

import java.io.File;

import jcifs.smb.SmbFile;

public class Shortcut {
	public enum ShortcutType {
		Unknown, LocalFile, RemoteFile, Program
	}
	
	public ShortcutType type = ShortcutType.Unknown;	
	private String target = new String();
	
	private Shortcut() {}
	
	public Shortcut( String data ) {
		if( data == null )
			return;
		int divider_pos = data.indexOf(":");
		if( divider_pos == -1 )
			return;
		
		String type_str = data.substring( 0, divider_pos );
		String data_str = data.substring( divider_pos + 1 );
		
		if( type_str.equals("file") )
			type = ShortcutType.LocalFile;
		else if( type_str.equals("program") )
			type = ShortcutType.Program;
		else if( type_str.equals("remote") )
			type = ShortcutType.RemoteFile;
		else return;
		
		target = data_str;
	}
	
	public String GetFileName() {
		// Remote URLs are also passed through java.io.File, which simply takes the last path
		// segment as the name.
		return type == ShortcutType.LocalFile ? new File( target ).getName() :
			type == ShortcutType.Program ? AppUtils.GetAppInfo( target ).app_name :
			type == ShortcutType.RemoteFile ? new File( target ).getName() : "";
	}

	public String GetProgramPackage() {
		return type == ShortcutType.Program ? target : null;
	}

	public FileItem GetLinkedFile() {
		return type == ShortcutType.LocalFile ? new LocalFileItem( new File(target) ) :
			type == ShortcutType.RemoteFile ? new RemoteFileItem( target ) : null;
	}
	
	private static Shortcut ForFile( File file ) {
		Shortcut shortcut = new Shortcut();
		shortcut.type = ShortcutType.LocalFile;
		shortcut.target = file.getAbsolutePath();
		return shortcut;
	}
	
	private static Shortcut ForRemoteFile( SmbFile file ) {
		Shortcut shortcut = new Shortcut();
		shortcut.type = ShortcutType.RemoteFile;
		shortcut.target = file.getPath();
		return shortcut;
	}
	
	private static Shortcut ForProgram( String package_name ) {
		Shortcut shortcut = new Shortcut();
		shortcut.type = ShortcutType.Program;
		shortcut.target = package_name;
		return shortcut;
	}	
	
	/**
	 * Returns null for archive and tag-list files, for any other file location and for every item
	 * type other than File and Program.
	 */
	public static Shortcut CreateShortcut( DataItem item ) {
		Shortcut shortcut = null;
		
		switch (item.GetType()) {
			case File:
				if( ((FileItem) item).GetFileLocation() == FileItem.FileLocation.File_Local ) {
					LocalFileItem f_item = (LocalFileItem) item;
					shortcut = ForFile( f_item.GetFile() );
				}
				else if( ((FileItem) item).GetFileLocation() == FileItem.FileLocation.File_Remote ) {
					RemoteFileItem f_item = (RemoteFileItem) item;
					shortcut = ForRemoteFile( f_item.GetFile() );
				}
				else if( ((FileItem) item).GetFileLocation() == FileItem.FileLocation.File_Archive ) {
					
				}
				else if( ((FileItem) item).GetFileLocation() == FileItem.FileLocation.File_TagList ) {
					
				}
				break;
			case Program:
				ProgramItem p_item = (ProgramItem) item;
				shortcut = ForProgram( p_item.GetPackage() );
				break;
			default:				
		}
				
		return shortcut; 
	}

	public String MakeData() {
		String type_str = "";
		if( type == ShortcutType.LocalFile )
			type_str = "file";	
		else if( type == ShortcutType.Program )
			type_str = "program";
		else if( type == ShortcutType.RemoteFile )
			type_str = "remote";		
		// An Unknown shortcut writes ":" plus its target. Parsing that back finds an empty prefix
		// and again gives Unknown, with an empty target.
		return type_str + ":" + target;
	}

}
