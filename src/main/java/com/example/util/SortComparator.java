package com.example.util;

import com.example.file.FileShowManager;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders file-entry maps by the key that sortType picks, comparing the values as strings; child
 * counts compare by length first, so that they order as numbers.
 */
public class SortComparator    
    implements Comparator<HashMap<String, Object>> { 
	
	private FileShowManager.SORTTYPE sortType;
	
	public SortComparator(FileShowManager.SORTTYPE sortType){
		this.sortType = sortType;
	}
  
    @Override
    public int compare(HashMap<String, Object> o1,    
    		HashMap<String, Object> o2){    

    	int result = 0;
    	switch (sortType) {
		case LETTER:
			// String.valueOf turns a missing key into "null", so that entry sorts as that text
			// instead of throwing.
			result = String.valueOf(o1.get("name")).compareTo(String.valueOf(o2.get("name"))); 
			break;
			
		case DATE:
			result = String.valueOf(o1.get("date")).compareTo(String.valueOf(o2.get("date"))); 
			break;
			
		case CHILDNUMS:
			String n1 = String.valueOf(o1.get("childnums")), n2 = String.valueOf(o2.get("childnums"));
			result = n1.length() != n2.length() ? n1.length() - n2.length() : n1.compareTo(n2);
			break;

		// Any other sort type reports every pair as equal, which keeps the input order under a
		// stable sort.
		default:
			break;
		}
    	
        return result;    
    }    
}
