/*
 * Builds an in-memory folder tree of a zip archive's entries from one sequential read of the
 * archive. ConstructTree reads each entry and hands its name to ProcessPath, which takes one path
 * segment per recursion, finding or creating a folder node for each segment. Nodes with true_node
 * set hold the archive's real ZipEntry. Folder nodes hold a made-up entry named by that single
 * segment.
 */
package com.torratia.windows.physical;

import com.torratia.windows.C;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class ZNode {
	public ZNode parent;
	public boolean true_node;
	public long offset;
	public ZipEntry entry;
	public List<ZNode> children = new ArrayList<ZNode>();
	
	public ZNode( ZipEntry entry, boolean true_node, ZNode parent ) {
		this.entry = entry;
		this.true_node = true_node;
		this.parent = parent;
	}
	
	private static void ProcessPath( String path, ZipEntry real_entry, ZNode node ) {
		int slash_pos = path.indexOf('/');
		// A leading slash stays part of the first folder name, so "/x/y" makes a folder node named
		// "/x".
		if( slash_pos == 0 )
			slash_pos = path.indexOf('/', 1);
		
		ZNode current_node = null;
		String folder_name;
		int i;
		
		if( slash_pos != -1 ) {
			folder_name = path.substring( 0, slash_pos );
			ZipEntry false_entry = new ZipEntry( folder_name );
			
			boolean node_found = false;
			// Folders are matched by name among the current node's children, so entries under the
			// same folder share one node. Files are added without such a check.
			for( i = 0; i < node.children.size(); ++i )
				if( node.children.get(i).entry.getName().equals( folder_name ) ) {
					current_node = node.children.get(i);
					node_found = true;
					break;
				}
			
			if( !node_found ) {
				current_node = new ZNode( false_entry, false, node );
				node.children.add( current_node );
			}
			
			String path_remaining = path.substring( slash_pos + 1 );
			// Trace for "docs/a/b.txt": folder "docs", then folder "a", then a real node for
			// "b.txt" under "a".
			ProcessPath( path_remaining, real_entry, current_node );
		} else if( !path.isEmpty() ) {
			// Real file; a directory entry ("docs/") leaves nothing after its folder node.
			ZNode n = new ZNode( real_entry, true, node );
			node.children.add( n );
		}
	}
	
	public static ZNode ConstructTree( FileItem file ) {
		// The root is a placeholder named "/" and holds no archive entry.
		ZNode root = new ZNode( new ZipEntry("/"), false, null );
		ZipInputStream stream = RandomAccessEntry.GetStream( file, 0 );
		ZipEntry zipEntry = null;		
		try {
			while( (zipEntry = stream.getNextEntry()) != null ) {				
				String path = zipEntry.getName();				
				ProcessPath( path, zipEntry, root );			
			}
			stream.close();
		} catch (IOException e) {
			// An entry that fails to read closes the archive too; the partly built tree is still
			// returned.
			e.printStackTrace();
			C.CloseStream(stream);
		}
		
		return root;
	}
}
