/*
 * Sorts a file list in place by one of the four sort types, using a comparator built for that
 * call. By_Name ranks directories ahead of files and then compares names ignoring case. The other
 * types each compare one attribute in ascending order.
 */
package com.torratia.windows.model;

import com.torratia.windows.C;
import com.torratia.windows.model.WindowOperator.SortType;
import com.torratia.windows.physical.FileItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileItemSorter {
	public static void SortFiles(List<FileItem> unsorted, SortType type) {
		class FileComparator implements Comparator<FileItem> {
			SortType type;
			FileComparator(SortType type) {
				this.type = type;
			}
			public int compare(FileItem file0, FileItem file1) {
				int result = 0;
				// Example: a directory "zeta" against a file "Alpha" gives -1, so the directory
				// sorts first despite its name.
				if(type == SortType.By_Name) {
					boolean dir0 = file0.IsDir();
					boolean dir1 = file1.IsDir();
						
					// directories come before files
					if(!dir0 && dir1) {
					    result = 1;
					} else if(dir0 && !dir1){
					    result = -1;
					} else {
					    result = file0.GetName().compareToIgnoreCase(file1.GetName());
					}
				}
				else if(type == SortType.BySize) {
					long sz0 = file0.Length(false);
					long sz1 = file1.Length(false);					
					// Comparing with explicit tests yields -1, 0 or 1 in ascending order; for
					// example, sizes 10 and 20 give -1.
					result = sz0 > sz1?1:(sz0 < sz1?-1:0);
				}
				else if(type == SortType.ByType) {
					String ext0 = C.GetExt(file0.GetName());
					String ext1 = C.GetExt(file1.GetName());
					result = ext0.compareTo(ext1);
				}
				else if(type == SortType.ByChangeTime) {
					long time0 = file0.LastModified();
					long time1 = file1.LastModified();
					result = time0 > time1?1:(time0 < time1?-1:0);
				}
				return result;
			}
		}
		// Collections.sort is stable, so entries that compare equal keep their incoming order.
		Collections.sort(unsorted, new FileComparator(type));		
	}
}
