/*
 * Flips a progress bar between shown and removed from layout.
 */
package com.gartedex.streetlamp.util;

import android.view.View;
import android.widget.ProgressBar;

public class ProgressUtil {
	
	public static void  toggleProgressbarVisibility(ProgressBar pb ){
		// An INVISIBLE bar counts as shown and becomes GONE.
		if (pb.getVisibility()==View.GONE){
			pb.setVisibility(View.VISIBLE);
		}else{
			pb.setVisibility(View.GONE);
		}
	}

}
