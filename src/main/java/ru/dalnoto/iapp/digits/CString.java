/*
 * Turns a coordinate string such as "center+10, top-20" into a CPoint, resolving the words center,
 * top, bottom, left and right against a CPoint stored under "Size" by setParam, which must be set
 * before center, top or right is used.
 */
package ru.dalnoto.iapp.digits;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CString {

	public CString(){

	}

	public Hashtable ht = new Hashtable();

	public void setParam(Object key, Object obj){
		ht.put(key, obj);

	}


	public CPoint CalcCoord(String str){

		CPoint res = new CPoint(0, 0);

		int i, znakPlus, k = 0;

		String[] arr = str.trim().split(",");

		for(i=0;i<arr.length;i++){
			
			arr[i] = arr[i].trim(); // delete spaces on str
			
			if(arr[i].matches("^[^\\-0-9].*")){

				// Groups are the word, the sign and the offset; with Size (800,600), "center+10"
				// gives 400 + 10 = 410 for x and "top-20" gives 600 - 20 = 580 for y.
				String rexp = "([^\\+|-]*)(\\+|\\-+)*(.*)";
				Pattern p = Pattern.compile(rexp);  
				Matcher m = p.matcher(arr[i]);  
				znakPlus = 1;
				while(m.find()) {

					if(m.group(1).equalsIgnoreCase("center")) {
						if( i == 0 )
							k = ((CPoint) ht.get("Size")).x / 2;
						else 
							k = ((CPoint) ht.get("Size")).y / 2;
					}

					if(m.group(1).equalsIgnoreCase("top")) {
						k = ((CPoint) ht.get("Size")).y;
					}

					if(m.group(1).equalsIgnoreCase("bottom")) {
						k = 0; 
					}

					if(m.group(1).equalsIgnoreCase("left")) {
						k = 0;
					}

					if(m.group(1).equalsIgnoreCase("right")) {
						k = ((CPoint) ht.get("Size")).x;
					}

					if(m.group(2)!=null) {

						if(m.group(2).equals("-")) znakPlus = -1;

						k = k + Integer.parseInt(m.group(3)) * znakPlus;
					}

					if(i == 0)
						res.x = k;
					else
						res.y = k; 

				}				
			}
			else {
				// A plain number goes to y only at index 1; any other index sets x.
				try{
					if(i == 1){
						res.y = Integer.parseInt(arr[i]);
					}
					else
					{
						res.x = Integer.parseInt(arr[i]);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}

			}
		}


		return res;
	}


}
